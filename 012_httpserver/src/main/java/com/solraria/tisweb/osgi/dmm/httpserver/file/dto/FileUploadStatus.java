/*
 * Carries one file's upload outcome as a websocket message, pairing the client's own file
 * identifier with the response for that file.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.file.dto;

import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.response.Response;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.websocket.DefaultWebSocketMessage;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@Getter
public class FileUploadStatus extends DefaultWebSocketMessage {
  private final String clientSideFileId;
  private final Response response;
}
