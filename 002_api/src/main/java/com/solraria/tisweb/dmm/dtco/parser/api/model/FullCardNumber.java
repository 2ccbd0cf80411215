/*
 * Identifies a card by its equipment type, issuing member state and driver card number, and
 * implements CardIdentifier with a fixed generation.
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
public class FullCardNumber implements Serializable, CardIdentifier {
    private EquipmentType cardType;
    private NationNumeric cardIssuingMemberState;
    private DriverCardNumber cardNumber;

    @Override
    public Generation getGeneration() {
        // Always reports generation 1, whatever the field values are.
        return Generation.GEN_1;
    }
}
