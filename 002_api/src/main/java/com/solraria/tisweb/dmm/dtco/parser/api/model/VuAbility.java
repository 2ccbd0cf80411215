/*
 * Serializable value noting whether the vehicle unit supports Generation 1.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class VuAbility implements Serializable{

    private boolean generation1Supported;
}
