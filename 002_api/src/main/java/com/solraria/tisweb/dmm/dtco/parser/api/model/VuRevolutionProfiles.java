/*
 * Serializable Lombok bean that pairs a list of revolution profiles with a separately stored
 * count. Lombok generates accessors, equality, hashing and toString from both fields.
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
public class VuRevolutionProfiles implements Serializable {
    /**
     * Stored independently of the list, so setting either one does not update the other.
     */
    private int noOfRevolutionProfiles;
    private List<VuRevolutionProfile> profiles;
}
