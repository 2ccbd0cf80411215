/*
 * Holds the six endpoint URIs the authentication services call, such as the CMRR URI used for the
 * PUT request. Each is set from outside and returned as is, with no validation or default, so a
 * getter returns null until its setter has run.
 */
package com.solraria.tisweb.osgi.rtm.authentication.service;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class ConfigService {
    private String dtadUri;
    private String rdagUri;
    private String cmrgUri;
    private String ccadUri;
    private String cmrrUri;
    private String taskStatusUri;

    /**
     * Only logs; the URIs change through the setters and are not reread here.
     */
    public void reload() {
        log.info("Configuration updated.");
    }

    public String getDtadUri() {
        return dtadUri;
    }

    public String getRdagUri() {
        return rdagUri;
    }

    public String getCmrgUri() {
        return cmrgUri;
    }

    public String getCcadUri() {
        return ccadUri;
    }

    public String getCmrrUri() {
        return cmrrUri;
    }

    public String getTaskStatusUri() {
        return taskStatusUri;
    }

    public void setDtadUri(final String dtadUri) {
        this.dtadUri = dtadUri;
    }

    public void setRdagUri(final String rdagUri) {
        this.rdagUri = rdagUri;
    }

    public void setCmrgUri(final String cmrgUri) {
        this.cmrgUri = cmrgUri;
    }

    public void setCcadUri(final String ccadUri) {
        this.ccadUri = ccadUri;
    }

    public void setCmrrUri(final String cmrrUri) {
        this.cmrrUri = cmrrUri;
    }

    public void setTaskStatusUri(final String taskStatusUri) {
        this.taskStatusUri = taskStatusUri;
    }
}
