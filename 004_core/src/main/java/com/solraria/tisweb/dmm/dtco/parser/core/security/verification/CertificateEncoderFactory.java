/*
 * Picks the certificate encoder that matches a card structure generation. It returns a new
 * instance on each call, and any structure other than the first two generations fails with an
 * IllegalArgumentException instead of returning null.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.security.verification;

import com.solraria.tisweb.dmm.dtco.parser.api.model.StructureIndex;

public class CertificateEncoderFactory implements CertificateHandlerFactory<CertificateEncoder> {

    @Override
    public CertificateEncoder createFor(StructureIndex cardStructure) {
        switch (cardStructure) {
            case GEN_1:
                return new Generation1CertificateEncoder();
            case GEN_2:
                return new Generation2CertificateEncoder();
            default:
                throw new IllegalArgumentException("There is no encoder for: " + cardStructure);
        }
    }
}
