/*
 * Read-only, serializable contract exposing a card's type, issuing state, number and generation.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;

public interface CardIdentifier extends Serializable {
    EquipmentType getCardType();

    NationNumeric getCardIssuingMemberState();

   DriverCardNumber getCardNumber();

   Generation getGeneration();

}
