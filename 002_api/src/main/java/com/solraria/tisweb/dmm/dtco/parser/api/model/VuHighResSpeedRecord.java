package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.time.Instant;
import java.util.List;
import java.util.Optional;

import lombok.Data;

/**
 * Single speed record, a block of high resolution vehicle speed
 */
@Data
public class VuHighResSpeedRecord implements Serializable {
    private int highResTriggerType; // type of the trigger
    private Instant highResTriggerTime; // time when this trigger occurred
    private List<Integer> highResSpeedRecords; // list of highres records

    /**
     * Wraps highResTriggerTime under another name; Lombok still generates getHighResTriggerTime,
     * which returns the raw value and may be null.
     */
    public Optional<Instant> getSpeedBlockBeginDate() {
        return Optional.ofNullable(this.highResTriggerTime);
    }
}
