/*
 * Mutable holder for the URI pattern that DefaultDldStatusService reads on each lookup.
 */
package com.solraria.tisweb.osgi.rtm.dld.service;

public class DldConfigService {

    private String onlineDldUri;

    public String getOnlineDldUri() {
        return onlineDldUri;
    }

    public void setOnlineDldUri(String onlineDldUri) {
        this.onlineDldUri = onlineDldUri;
    }
}
