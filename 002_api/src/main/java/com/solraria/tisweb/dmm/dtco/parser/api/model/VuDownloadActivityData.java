/*
 * Serializable Lombok data holder for one download: time, card identifier and company or workshop
 * name; the time getter returns an Optional.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.time.Instant;
import java.util.Optional;

import lombok.Data;

@Data
public class VuDownloadActivityData implements Serializable {
    private Instant downloadingTime;
    private CardIdentifier fullCardNumber;
    private Name companyOrWorkshopName;


    public Optional<Instant> getDownloadingTime() {
        return Optional.ofNullable(downloadingTime);
    }
}
