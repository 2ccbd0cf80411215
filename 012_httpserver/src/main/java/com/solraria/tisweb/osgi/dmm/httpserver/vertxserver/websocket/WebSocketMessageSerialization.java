/*
 * Turns a DefaultWebSocketMessage into a Vert.x JsonObject: a "type" field naming the message
 * kind, followed by the object's own properties mapped through Jackson.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.websocket;

import com.solraria.tisweb.osgi.dmm.httpserver.downloadkey.DownloadKeyStateData;
import com.solraria.tisweb.osgi.dmm.httpserver.file.dto.FileUploadStatus;
import com.solraria.tisweb.osgi.dmm.httpserver.smartcard.CardStateData;
import com.solraria.tisweb.osgi.dmm.httpserver.smartcard.TachomatDriverIdentification;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.websocket.api.MessageSerialization;

import io.vertx.core.json.JsonObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@NoArgsConstructor
public class WebSocketMessageSerialization implements MessageSerialization<DefaultWebSocketMessage>{

    /**
     * The keys are fully qualified class names, so only the exact classes listed match, and the
     * map cannot be modified after it is built.
     */
    static final Map<String, String> CLASS_NAME_TO_TYPE_MAP = prepareTypeMappings();

    private static Map<String, String> prepareTypeMappings(){
        Map<String, String> mapping = new HashMap<>();
        mapping.put(CardStateData.class.getName(), "card-status");
        mapping.put(TachomatDriverIdentification.class.getName(), "driver-info");
        mapping.put(FileUploadStatus.class.getName(), "file-upload-status");
        mapping.put(DownloadKeyStateData.class.getName(), "dlk-status");

        return Collections.unmodifiableMap(mapping);
    }

    @Override
    public JsonObject prepareJsonDataToSend(DefaultWebSocketMessage inputObject) {
        JsonObject jsonObject = new JsonObject();
        // The lookup uses the runtime class, so a CardStateData instance gets card-status, while
        // an unlisted class, including a subclass of a listed one, gets a null type.
        jsonObject.put("type", CLASS_NAME_TO_TYPE_MAP.get(inputObject.getClass().getName()));
        // The merge runs after the tag is set, so a property named type on the object would
        // overwrite the tag.
        jsonObject.mergeIn(JsonObject.mapFrom(inputObject));
        return jsonObject;
    }
}
