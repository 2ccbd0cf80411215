/*
 * Holds a card approval number as one unparsed text value.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;

import lombok.Data;

@Data
public class CardApprovalNumber implements Serializable {
    private String value;
}
