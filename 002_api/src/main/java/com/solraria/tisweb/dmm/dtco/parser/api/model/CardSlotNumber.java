/*
 * Enumerates the two card slots, each tied to a numeric value, a label and the matching
 * ActivityChangeInfo.Slot; getByValue maps a raw number back to a constant.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
public enum CardSlotNumber {
    DRIVER_SLOT(0, "DriverSlot", ActivityChangeInfo.Slot.DRIVER),
    CO_DRIVER_SLOT(1, "Co-DriverSlot", ActivityChangeInfo.Slot.CO_DRIVER);

    @Getter
    private int value;
    @Getter
    private String description;
    @Getter
    private ActivityChangeInfo.Slot slot;

    /**
     * Scans values() linearly, so getByValue(1) yields CO_DRIVER_SLOT, while any other number than
     * 0 or 1, such as 2, throws IllegalArgumentException instead of returning null.
     */
    public static CardSlotNumber getByValue(int value) {      //NOSONAR
        for (CardSlotNumber slot : CardSlotNumber.values()) {
            if (slot.value == value) {
                return slot;
            }
        }
        throw new IllegalArgumentException("There is no CardSlotNumber for:" + value);
    }
}
