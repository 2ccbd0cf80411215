/*
 * Immutable pair of serial port name and slot number, compared by value.
 */
package com.solraria.tisweb.osgi.rtm.lisle.model;

import lombok.Value;

@Value
public class CardPosition {

    String portName;
    int slot;

}
