/*
 * Forwards each download key REST operation (status, file listing, upload, delete) straight to the
 * shared FileService and returns its Response unchanged, adding no logic of its own.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.downloadkey;

import com.solraria.tisweb.osgi.dmm.device.api.hdd.ExtensionDetails;
import com.solraria.tisweb.osgi.dmm.httpserver.file.FileService;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.response.Response;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class DownloadKeyReaderImpl implements DownloadKeyReader {

    /**
     * Injected through the Lombok-generated constructor; every method depends on it, so it must be
     * non-null.
     */
    private final FileService fileService;

    @Override
    public Response getStatus() {
        return fileService.getDlkStatus();
    }

    @Override
    public Response getFilesList(List<ExtensionDetails> fileExtensions) {
        return fileService.getFileListFromDlk(fileExtensions);
    }

    @Override
    public Response uploadFiles(List<String> fileIds, String uploadPackageId) {
        return fileService.uploadFileFromDlk(fileIds, uploadPackageId);
    }

    @Override
    public Response deleteFile(String fileId) {
        return fileService.deleteFileFromDlk(fileId);
    }

}
