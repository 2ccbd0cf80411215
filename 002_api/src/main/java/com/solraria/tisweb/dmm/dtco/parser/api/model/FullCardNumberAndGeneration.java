/*
 * Pairs a FullCardNumber with an explicit Generation. The three identifier getters delegate to the
 * wrapped number, so the card identity lives in a single place.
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
public class FullCardNumberAndGeneration implements Serializable, CardIdentifier {
    private FullCardNumber fullCardNumber;
    private Generation generation;

    @Override
    public EquipmentType getCardType() {
        // Each delegating getter dereferences fullCardNumber, so calling it on an instance whose
        // fullCardNumber is null throws NullPointerException.
        return fullCardNumber.getCardType();
    }

    @Override
    public NationNumeric getCardIssuingMemberState() {
        return fullCardNumber.getCardIssuingMemberState();
    }

    @Override
    public DriverCardNumber getCardNumber() {
        return fullCardNumber.getCardNumber();
    }
}
