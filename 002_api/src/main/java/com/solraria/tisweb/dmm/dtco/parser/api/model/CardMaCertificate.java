/*
 * Carries one certificate and reports the fixed identifier "C100" through the
 * ElementaryFileContent interface.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import lombok.Data;

@Data
public class CardMaCertificate implements ElementaryFileContent {
    private EccCertificate certificate;

    @Override
    public String getIdentifier() {
        return "C100";
    }
}
