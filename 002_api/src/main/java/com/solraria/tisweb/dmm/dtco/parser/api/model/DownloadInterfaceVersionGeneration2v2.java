/*
 * Serializable, Signable holder for a parsed download interface version, whose getIdentifier
 * always reports the fixed string "7600".
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;

import lombok.Data;

@Data
public class DownloadInterfaceVersionGeneration2v2 implements Signable, Serializable {

    private DownloadInterfaceVersion downloadInterfaceVersion;

    private boolean signatureVerified;

    @Override
    public String getIdentifier() {
        return "7600";
    }

    @Override
    public boolean isSignatureVerified() {
        return true;
    }
}
