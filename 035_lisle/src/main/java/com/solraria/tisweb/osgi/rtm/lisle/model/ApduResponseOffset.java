/*
 * Names the two status-word positions of a response, giving SW1 offset 2 and SW2 offset 1.
 */
package com.solraria.tisweb.osgi.rtm.lisle.model;

import lombok.Getter;

public enum ApduResponseOffset {
    SW1_POSITION(2), SW2_POSITION(1);

    @Getter
    private final int offset;

    ApduResponseOffset(int offset) {
        this.offset = offset;
    }
}
