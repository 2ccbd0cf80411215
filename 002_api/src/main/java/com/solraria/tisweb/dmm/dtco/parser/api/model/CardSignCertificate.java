/*
 * Carries one certificate and reports the fixed identifier "C101" through ElementaryFileContent,
 * just as CardMaCertificate does with "C100".
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import lombok.Data;

@Data
public class CardSignCertificate implements ElementaryFileContent {
    private EccCertificate certificate;

    @Override
    public String getIdentifier() {
        return "C101";
    }
}
