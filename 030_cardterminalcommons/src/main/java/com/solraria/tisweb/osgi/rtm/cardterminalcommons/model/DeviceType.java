/*
 * Kinds of card device, each with an integer code: LISLE_DEVICE is 1 and CARD_READER is 2.
 */
package com.solraria.tisweb.osgi.rtm.cardterminalcommons.model;

import lombok.Getter;

@Getter
public enum DeviceType {

    LISLE_DEVICE(1),
    CARD_READER(2);

    private final int type;

    DeviceType(int type) {
        this.type = type;
    }
}
