/*
 * Sends card data to backend services in two ways: as a multipart batch of files, or as raw bytes
 * for quick view analysis. Each call returns a Response.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.restclient;

import com.solraria.tisweb.osgi.dmm.httpserver.file.dto.MultiFileUploadDto;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.response.Response;

public interface MultiFileSender {
    Response uploadMultiFile(MultiFileUploadDto multiFileUploadDto);

    Response uploadCardFileForQuickViewAnalysis(byte[] multiParts);
}
