package com.solraria.tisweb.osgi.rtm.lisle.model;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Modeling data nodes in Response APDU
 * APDU response has 2 byte.
 * <br />[SW1]  [SW2]
 * SW1 (Status Word byte 1) and SW2 (Status Word byte 2) define different error conditions
 * returned while trying to communicate Response APDU from the card to the terminal.
 */
@Getter
@Setter
@ToString
public class ApduResponse implements Serializable {

    /**
     * Changing this value breaks deserialization of instances written with the current one.
     */
    private static final long serialVersionUID = -4256263234730366501L;

    private byte responseByteSW1;
    private byte responseByteSW2;

    /**
     * SW1 and SW2 are stored as given; no status word is checked or interpreted here.
     */
    public ApduResponse(byte responseByteSW1, byte responseByteSW2) {
        this.responseByteSW1 = responseByteSW1;
        this.responseByteSW2 = responseByteSW2;
    }
}
