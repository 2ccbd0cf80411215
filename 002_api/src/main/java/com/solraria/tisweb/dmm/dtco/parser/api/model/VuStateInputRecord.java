/*
 * Serializable holder for an input state string and the instant it was recorded; Lombok supplies
 * accessors.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.time.Instant;

import lombok.Data;

@Data
public class VuStateInputRecord implements Serializable {
        private String inputState;
        private Instant inputStateRecordTime;
}
