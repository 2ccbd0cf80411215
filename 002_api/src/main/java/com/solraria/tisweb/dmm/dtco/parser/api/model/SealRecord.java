/*
 * Serializable Lombok holder pairing an equipment type with its extended seal identifier.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;

import lombok.Data;

@Data
public class SealRecord implements Serializable {
    private EquipmentType equipmentType;
    private ExtendedSealIdentifier extendedSealIdentifier;
}
