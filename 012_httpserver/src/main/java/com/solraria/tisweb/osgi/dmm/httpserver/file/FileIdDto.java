package com.solraria.tisweb.osgi.dmm.httpserver.file;

import lombok.Data;

/**
 * DTO representing a reference to a downloaded file.
 * Id the unique file id.
 * Uploadpackage id is the transfer package the file belongs to.
 */
@Data
public class FileIdDto {

	/**
	 * Parsed by FileUploadEvent as a TachographFileId; a value that fails to parse becomes
	 * InvalidFileIdException.
	 */
	private String id;
	private String uploadPackageId;

}
