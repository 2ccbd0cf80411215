/*
 * Holds one ECC certificate, with Lombok-generated accessors, equality and toString.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;

import lombok.Data;

@Data
public class MemberStateEccCertificate implements Serializable {

    private EccCertificate certificate;
}
