/*
 * Serializable key identifier of a certification authority, holding its nation as number and
 * letters, key serial number, extra info and identifier string.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;

import lombok.Data;

@Data
public class CertificationAuthorityKID implements Serializable {
    private NationNumeric nationNumeric;
    private NationAlpha nationAlpha;
    private int keySerialNumber;
    private String additionalInfo;
    private String caIdentifier;

}
