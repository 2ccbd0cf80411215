/*
 * Records which kind of card sits in the driver slot and the co-driver slot, using a nested enum
 * whose keys 0 to 4 cover no card and four card types.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.Getter;

@Data
public class CardSlotsStatus implements Serializable {
    private CardSlotStatusIdentification coDriverSlotStatus;
    private CardSlotStatusIdentification driverSlotStatus;

    @AllArgsConstructor
    public enum CardSlotStatusIdentification {
        NO_CARD_INSERTED(0, "No card is inserted"),
        DRIVER_CARD_INSERTED(1, "A driver card is inserted"),
        WORKSHOP_CARD_INSERTED(2, "A workshop card is inserted"),
        CONTROL_CARD_INSERTED(3, "A control card is inserted"),
        COMPANY_CARD_INSERTED(4, "A company card is inserted");

        @Getter
        private int key;
        @Getter
        private String description;

        /**
         * Scans the five constants linearly: getByKey(3) returns CONTROL_CARD_INSERTED, and a key
         * outside 0 to 4, for example 5 or -1, throws IllegalArgumentException rather than
         * yielding null.
         */
        public static CardSlotStatusIdentification getByKey(int value) {      //NOSONAR
            for (CardSlotStatusIdentification element : CardSlotStatusIdentification.values()) {
                if (element.key == value) {
                    return element;
                }
            }
            throw new IllegalArgumentException("There is no CardSlotStatusIdentification for value: " + value);
        }
    }
}
