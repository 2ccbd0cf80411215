/*
 * Gives the byte offset of each header field in a raw message, with data starting at index 4 and a
 * minimum message length of 5.
 */
package com.solraria.tisweb.osgi.rtm.lisle.model;

import lombok.Getter;

public enum MessagePartOffset {

    SYNC(0), ADDRESS(1), PAYLOAD_LENGTH(2), INSTRUCTION(3), DATA_START(4);

    public static final int MINIMAL_MESSAGE_LENGTH = 5;

    @Getter
    private final int offset;

    MessagePartOffset(int offset) {
        this.offset = offset;
    }

}
