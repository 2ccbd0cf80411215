/*
 * Holds the shared collaborators (file sender, websocket controller and security context service)
 * and wraps each upload event in a new FileUploadTask. Every task reuses the same three instances,
 * and only the event differs.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.file.upload;

import com.solraria.tisweb.osgi.dmm.httpserver.authenication.SecurityContextService;
import com.solraria.tisweb.osgi.dmm.httpserver.restclient.FileSender;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileUploadEventConsumerFactory {

    private static final Logger log = LoggerFactory.getLogger(FileUploadEventConsumerFactory.class);
    private FileSender fileSender;
    private FileUploadWebSocketController controller;
    private SecurityContextService securityContextService;

    /**
     * Only creates the task; FileUploadEventService hands it to its executor to run.
     */
    public Runnable getUploadTask(final FileUploadEvent event) {
        return new FileUploadTask(event, fileSender,controller, securityContextService);
    }

    public FileUploadEventConsumerFactory(final FileSender fileSender,final FileUploadWebSocketController controller,final SecurityContextService securityContextService) {
        this.fileSender = fileSender;
        this.controller = controller;
        this.securityContextService = securityContextService;
    }
}
