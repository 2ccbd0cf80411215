/*
 * Picks the certificate verifier that matches a card structure generation, pairing with the
 * encoder factory. It creates a new instance per call, and unknown structures raise
 * IllegalArgumentException.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.security.verification;

import com.solraria.tisweb.dmm.dtco.parser.api.model.StructureIndex;

public class CertificateVerifierFactory implements CertificateHandlerFactory<CertificateVerifier> {

    @Override
    public CertificateVerifier createFor(StructureIndex cardStructure) {
        switch (cardStructure) {
            case GEN_1:
                return new Generation1CertificateVerifier();
            case GEN_2:
                return new Generation2CertificateVerifier();
            default:
                throw new IllegalArgumentException("There is no verifier for: " + cardStructure);
        }
    }
}
