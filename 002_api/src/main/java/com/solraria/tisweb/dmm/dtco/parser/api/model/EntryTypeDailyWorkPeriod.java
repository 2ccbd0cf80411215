/*
 * Maps the numeric entry type of a daily work period record to a constant with a readable
 * description. In the descriptions, even values 0, 2, 4 and 6 mark a begin and odd values 1, 3, 5
 * and 7 mark an end. Both lookups fall back to the value-0 constant instead of failing.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import lombok.Getter;

@Getter
public enum EntryTypeDailyWorkPeriod {
    CARD_INSERTION_OR_ENTRY_BEGIN(0, "related time = card insertion time or time of entry [Begin]"),
    CARD_WITHDRAWAL_OR_ENTRY_END(1, "related time = card withdrawal time or time of entry [End]"),
    MANUAL_ENTRY_BEGIN(2, "related time manually entered (start time) [Begin]"),
    MANUAL_ENTRY_END(3, "related time manually entered (end of work period) [End]"),
    VU_ASSUMED_BEGIN(4, "related time assumed by VU [Begin]"),
    VU_ASSUMED_END(5, "related time assumed by VU [End]"),
    GNSS_BEGIN(6, "related time based on GNSS data [Begin]"),
    GNSS_END(7, "related time based on GNSS data [End]");

    private final int value;
    private String description;

    EntryTypeDailyWorkPeriod(int value, String description) {
        this.value = value;
        this.description = description;
    }

    /**
     * Scans the eight constants in turn; any other number, such as 8 or -1, yields
     * CARD_INSERTION_OR_ENTRY_BEGIN and so cannot be told apart from a real 0.
     */
    public static EntryTypeDailyWorkPeriod getByValue(int value) {
        for (EntryTypeDailyWorkPeriod entryTypeDailyWorkPeriod : EntryTypeDailyWorkPeriod.values()) {
            if (entryTypeDailyWorkPeriod.value == value) {
                return entryTypeDailyWorkPeriod;
            }
        }
        // default not found
        return CARD_INSERTION_OR_ENTRY_BEGIN;
    }

    /**
     * Matches the constant name ignoring case, so "gnss_end" finds GNSS_END; unknown names and
     * null get the same default as above.
     */
    public static EntryTypeDailyWorkPeriod getByName(String nameValue) {
        for (EntryTypeDailyWorkPeriod entryTypeDailyWorkPeriod : EntryTypeDailyWorkPeriod.values()) {
            if (entryTypeDailyWorkPeriod.name().equalsIgnoreCase(nameValue)) {
                return entryTypeDailyWorkPeriod;
            }
        }
        // default not found
        return CARD_INSERTION_OR_ENTRY_BEGIN;
    }

}
