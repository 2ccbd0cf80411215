/*
 * Pairs a StructureIndex with an integer change index; Lombok adds an empty constructor and one
 * taking both fields in declaration order.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class CardStructureVersion implements Serializable {

    private StructureIndex structureIndex;
    private int structureChangeIndex;

}
