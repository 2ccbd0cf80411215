/*
 * Request body holding the upload package id that is sent with a download key upload.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.downloadkey;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class UploadPackageDto {

    private String uploadPackageId;
}
