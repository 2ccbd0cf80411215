/*
 * Holds one device message as five single-byte header and checksum fields plus a data byte array,
 * all final and set together by the generated constructor.
 */
package com.solraria.tisweb.osgi.rtm.lisle.model;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
@AllArgsConstructor
public final class Message {

    private final byte sync;
    private final byte address;
    private final byte length;
    private final byte instruction;
    private final byte checksum;
    private final byte[] data;

}
