/*
 * Serializable Lombok bean that pairs a list of specific condition records with a count kept in
 * its own field. Lombok generates accessors, equality, hashing and toString.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
public class VuSpecificConditionData implements Serializable {
    private int noOfSpecificConditionRecords;
    private List<SpecificConditionRecord> specificConditionRecords;
}
