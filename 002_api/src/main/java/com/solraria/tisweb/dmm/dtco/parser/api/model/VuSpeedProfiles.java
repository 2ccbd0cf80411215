/*
 * Serializable Lombok bean holding a list of speed profiles and a count stored apart from that
 * list, with generated accessors, equality, hashing and toString.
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
public class VuSpeedProfiles implements Serializable {
    private int noOfSpeedProfiles;
    private List<VuSpeedProfile> speedProfiles;
}
