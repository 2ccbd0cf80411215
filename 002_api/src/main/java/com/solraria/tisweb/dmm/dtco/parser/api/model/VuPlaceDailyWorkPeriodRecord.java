/*
 * Pairs a place record with its card identifier, as a serializable Lombok bean.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class VuPlaceDailyWorkPeriodRecord implements Serializable {
    private CardIdentifier fullCardNumber;
    private PlaceRecord placeRecord;
}
