/*
 * File content whose signature check result can be read and recorded.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

public interface Signable extends ElementaryFileContent {
    boolean isSignatureVerified();

    void setSignatureVerified(boolean signatureVerified);
}
