/*
 * Application identification read from a card, giving its raw bytes plus the structure index and
 * equipment type it carries.
 */
package com.solraria.tisweb.dmm.tacho.cardreader.api.model;

@SuppressWarnings({"unused", "PMD.BooleanGetMethodName"})
public interface ApplicationIdentification {
    byte[] getBytes();

    StructureIndex getStructureIndex();

    EquipmentType getEquipmentType();
}
