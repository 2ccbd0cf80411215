/*
 * Holds a card renewal index as text, set either through the constructor argument or later through
 * the setter.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class CardRenewalIndex implements Serializable {
    private String index;
}
