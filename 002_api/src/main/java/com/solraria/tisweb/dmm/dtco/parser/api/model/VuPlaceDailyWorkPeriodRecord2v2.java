/*
 * Pairs a PlaceAuthRecord with a FullCardNumberAndGeneration, where the other place record class
 * uses a PlaceRecord and a CardIdentifier.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class VuPlaceDailyWorkPeriodRecord2v2 implements Serializable {
    private FullCardNumberAndGeneration fullCardNumberAndGeneration;
    private PlaceAuthRecord placeAuthRecord;
}
