/*
 * Ties a parsed key model to the algorithm that reads it. The model is converted once, at
 * construction, into a JCA key that is kept alongside both. The algorithm also supplies the card
 * structure index. All three fields take part in equality and hashing.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.security;

import com.solraria.tisweb.dmm.dtco.parser.api.model.PublicKey;
import com.solraria.tisweb.dmm.dtco.parser.api.model.StructureIndex;

import lombok.EqualsAndHashCode;
import lombok.Getter;

@Getter
@EqualsAndHashCode
public class KeyAlgorithmRelation {
    private final PublicKey dtcoPublicKey;
    private final java.security.PublicKey cryptoPublicKey;
    private final DtcoAlgorithm algorithm;

    public KeyAlgorithmRelation(PublicKey dtcoPK, DtcoAlgorithm algorithm) {
        this.dtcoPublicKey = dtcoPK;
        this.algorithm = algorithm;
        this.cryptoPublicKey = generatePublicKey(dtcoPK, algorithm);
    }

    public StructureIndex getCardStructure() {
        return this.algorithm.getCardStructure();
    }

    private java.security.PublicKey generatePublicKey(PublicKey dtcoPublicKey, DtcoAlgorithm algorithm) {
        return algorithm.getPublicKey(dtcoPublicKey);
    }
}
