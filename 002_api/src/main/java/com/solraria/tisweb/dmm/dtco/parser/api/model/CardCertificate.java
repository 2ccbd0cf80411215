/*
 * Wraps the card's signed certificate and always reports the fixed identifier C100.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import lombok.Data;

@Data
public class CardCertificate implements ElementaryFileContent {
    private SignedCertificate signedCertificate;

    public String getIdentifier() { return "C100"; }
}
