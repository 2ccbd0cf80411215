/*
 * Declares three blocking calls to backend services: uploading a file, getting a new upload
 * package, and uploading card data for quick-view analysis.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.restclient;

import com.solraria.tisweb.osgi.dmm.httpserver.downloadkey.UploadPackageDto;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.response.Response;

public interface FileSender {

    Response uploadFile(FileUploadRequest request);

    UploadPackageDto getNewUploadPackage() throws DataReceiverClientTimeoutException;

    Response uploadCardFileForQuickViewAnalysis(byte[] fileDataRaw);
}
