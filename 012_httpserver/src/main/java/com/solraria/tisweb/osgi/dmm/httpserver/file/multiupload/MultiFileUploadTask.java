/*
 * Uploads one package on an executor thread and reports the outcome for each file. It stores the
 * package's token through the security context service before calling the sender. It then passes
 * the package's file names to the response handler as the correlation list, which is used when the
 * whole package fails.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.file.multiupload;

import com.solraria.tisweb.osgi.dmm.httpserver.authenication.SecurityContextService;
import com.solraria.tisweb.osgi.dmm.httpserver.file.dto.MultiFileUploadDto;
import com.solraria.tisweb.osgi.dmm.httpserver.restclient.MultiFileSender;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.response.Response;

import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.time.StopWatch;

@AllArgsConstructor
@Slf4j
public class MultiFileUploadTask implements Runnable {

    private final MultiFileUploadDto multiFileUploadDto;
    private final MultiFileSender fileSender;
    private final SecurityContextService securityContextService;
    private final MultiFileUploadResponseHandler responseHandler;

    @Override
    public void run() {
        StopWatch sw = StopWatch.createStarted();
        // This must come before uploadMultiFile so the token is in place when the sender runs on
        // this pool thread.
        securityContextService.saveAuthorizationToken(multiFileUploadDto.getToken());
        Response response = fileSender.uploadMultiFile(multiFileUploadDto);
        // The time covers only sending and waiting for the response, not the web socket reporting
        // that follows.
        long time = sw.getTime(TimeUnit.MILLISECONDS);
        log.info("Getting response for {} files in {} ms", multiFileUploadDto.getFileDataList().size(), time);
        responseHandler.handleResponseToWebSocket(response, multiFileUploadDto.getFileDataList()
                .stream()
                .map(MultiFileUploadDto.FileDto::getFileName)
                .collect(Collectors.toList()));
    }
}
