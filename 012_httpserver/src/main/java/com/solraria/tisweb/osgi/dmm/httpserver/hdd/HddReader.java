/*
 * Declares the hard-disk file operations: list files matching extensions, upload a FilesDto, and
 * delete by id, each answering with a Response. PATH and the three sub-path constants hold the
 * route fragments for these operations.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.hdd;

import com.solraria.tisweb.osgi.dmm.device.api.hdd.ExtensionDetails;
import com.solraria.tisweb.osgi.dmm.httpserver.file.dto.FilesDto;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.response.Response;

import java.io.IOException;
import java.util.List;

public interface HddReader {
    static final String PATH = "/v1/hdd";
    static final String FILES_SUB_PATH = "/files";
    static final String UPLOAD_SUB_PATH = "/upload";
    static final String DELETE_SUB_PATH = "/delete";

    Response getFilesList(List<ExtensionDetails> fileExtension, boolean useDefaultPath);
    Response uploadFiles(FilesDto filesDto) throws IOException;
    Response deleteFile(String fileId);
}
