/*
 * Builds one Runnable upload task per upload package and gives each task the sender, security
 * context service and response handler this factory was built with, so MultiFileUploadEventService
 * can queue tasks without holding those collaborators.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.file.multiupload;

import com.solraria.tisweb.osgi.dmm.httpserver.authenication.SecurityContextService;
import com.solraria.tisweb.osgi.dmm.httpserver.file.dto.MultiFileUploadDto;
import com.solraria.tisweb.osgi.dmm.httpserver.restclient.MultiFileSender;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@AllArgsConstructor
@Slf4j
public class MultiFileUploadEventConsumerFactory {

    private MultiFileSender fileSender;
    private SecurityContextService securityContextService;
    private MultiFileUploadResponseHandler multiFileUploadResponseHandler;

    public Runnable getUploadTask(MultiFileUploadDto multiFileUploadDto) {
        return new MultiFileUploadTask(multiFileUploadDto, fileSender, securityContextService, multiFileUploadResponseHandler);
    }

}
