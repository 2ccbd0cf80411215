package com.solraria.tisweb.dmm.dtco.parser.core.security;

import com.solraria.tisweb.dmm.dtco.parser.api.model.StructureIndex;

import java.security.PublicKey;

/**
 * Bundles hash, signature and key construction for one card generation.
 */
public interface DtcoAlgorithm {

    /**
     * Represents actual algorithm, signature and provider name used to compute hash
     * @return details of particular algorithm and provider for hash computation
     */
    DtcoAlgorithmDetails getHashAlgorithm();

    /**
     * Represents particular algorithm, signature and provider name for signature computation
     * @return details of particular algorithm and provider for signature computation
     */
    DtcoAlgorithmDetails getSignatureAlgorithm();

    /**
     * Used to create public key from encoded value
     * @param dtcoPublicKey encoded public key by calling ASN.1
     * @return crypto public key used to decrypt cipher
     */
    PublicKey getPublicKey(com.solraria.tisweb.dmm.dtco.parser.api.model.PublicKey dtcoPublicKey);

    /**
     *
     * @return number represents structure
     */
    StructureIndex getCardStructure();
}
