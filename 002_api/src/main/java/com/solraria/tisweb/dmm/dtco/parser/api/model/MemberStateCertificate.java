/*
 * Holds one signed certificate, with accessors and equality generated by Lombok's @Data.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;

import lombok.Data;

@Data
public class MemberStateCertificate implements Serializable {

    private SignedCertificate signedCertificate;
}
