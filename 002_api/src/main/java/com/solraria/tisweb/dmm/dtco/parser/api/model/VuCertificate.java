/*
 * Serializable wrapper for one signed certificate, with Lombok-generated accessors and value
 * equality.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * represents Vehicle Unit (VU) Certificate
 **/

@Getter
@Setter
@EqualsAndHashCode
@ToString
public class VuCertificate implements Serializable {

    /**
     * Only field, so equals and hashCode compare just this.
     */
    private SignedCertificate signedCertificate;
}
