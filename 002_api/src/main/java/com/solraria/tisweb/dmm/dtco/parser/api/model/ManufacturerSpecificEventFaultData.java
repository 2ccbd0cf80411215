/*
 * Pairs a manufacturer code with a manufacturer-specific error code kept as a string; Lombok
 * supplies a builder, both constructors, accessors, equality and toString.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Builder
@Getter
@Setter
@ToString
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode
public class ManufacturerSpecificEventFaultData implements Serializable {

    private ManufacturerCode manufacturerCode;
    private String manufacturerSpecificErrorCode;
}
