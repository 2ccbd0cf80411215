/*
 * Holds an ECC public key as DER-tagged domain parameters and a public point, along with its
 * certificate's CAR. Its reported type is always ECC.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class EccPublicKey implements PublicKey, Serializable {

    private CertificationAuthorityKID car;
    private DerTaggedObject domainParameters;
    private DerTaggedObject publicPoint;

    @Override
    public PublicKeyType getType() {
        return PublicKeyType.ECC;
    }

}
