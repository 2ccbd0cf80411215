/*
 * Pairs an authority certificate with an equipment certificate; Lombok supplies accessors and
 * constructors taking both fields or none.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class CertificationPath implements Serializable {

    SignedCertificate authorityCertificate;
    SignedCertificate equipmentCertificate;
}
