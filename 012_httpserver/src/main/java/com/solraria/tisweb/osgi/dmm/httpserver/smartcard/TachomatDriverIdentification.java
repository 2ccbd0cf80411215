/*
 * Web socket message holding a connected driver's card identity and first activity time, usually
 * made through the Lombok builder; only id is final.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.smartcard;

import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.websocket.DefaultWebSocketMessage;

import java.time.Instant;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

@Getter
@Builder
@ToString
@AllArgsConstructor
public class TachomatDriverIdentification extends DefaultWebSocketMessage {

    private final String id;
    private String driverCardIssuer;
    private String driverCardDriverId;
    private String firstName;
    private String lastName;
    private Instant firstActivityTime;

}
