package com.solraria.tisweb.osgi.dmm.httpserver.downloadkey;

import com.solraria.tisweb.osgi.dmm.device.api.hdd.ExtensionDetails;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.response.Response;

import java.io.IOException;
import java.util.List;

/**
 * Download Key Rest API
 *
 */
public interface DownloadKeyReader {

    /**
     * Base path of the download key API; each sub-path below is appended to it, so "/v1/dlk" +
     * "/files" gives "/v1/dlk/files".
     */
    String PATH = "/v1/dlk";
    String STATUS_SUB_PATH = "/status";
    String FILES_SUB_PATH = "/files";
    String UPLOAD_SUB_PATH = "/upload";
    String DELETE_SUB_PATH = "/delete";

    /**
     * {@code /v1/dlk/status}
     *
     * @return {@link Response}
     */
    Response getStatus();

    /**
     * {@code /v1/dlk/files}
     *
     * @return {@link Response}
     */
    Response getFilesList(List<ExtensionDetails> fileExtensions);

    /**
     * {@code /v1/dlk/upload}
     *
     * @return {@link Response}
     */
    Response uploadFiles(List<String> fileIds, String uploadPackageId) throws IOException;

    /**
     * {@code /v1/dlk/delete}
     *
     * @return {@link Response}
     */
    Response deleteFile(String fileId);

}
