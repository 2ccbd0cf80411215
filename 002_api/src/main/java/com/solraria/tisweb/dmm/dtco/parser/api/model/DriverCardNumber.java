/*
 * Holds a driver card number as identification plus replacement and renewal indexes, and joins
 * them into one card id.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class DriverCardNumber implements CardNumber, Serializable {
    private String identification;

    private CardReplacementIndex cardReplacementIndex;

    private CardRenewalIndex cardRenewalIndex;

    @Override
    public String getCardId() {
        // Joins the three parts with no separator, so both index objects must be non-null.
        return String.format("%s%s%s", getIdentification(), getCardReplacementIndex().getIndex(), getCardRenewalIndex().getIndex());
    }
}
