package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.time.Instant;

import lombok.Data;

/**
 * One record of the additional IMS data: when it happened and its raw content.
 */
@Data
public class AdditionalDataToIMSRecord implements Serializable {
    /**
     * Both fields stay null until set; Lombok setters add no null checks.
     */
    private Instant recordTime;
    private String recordData;
}
