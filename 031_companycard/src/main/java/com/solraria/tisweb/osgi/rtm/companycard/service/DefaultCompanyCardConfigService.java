/*
 * Holds three configuration strings read by the other services: the URL the check service posts
 * card lists to, the URL used for dummy registration and card updates, and the expression the
 * scheduler uses to run the register job.
 */
package com.solraria.tisweb.osgi.rtm.companycard.service;

public class DefaultCompanyCardConfigService {

    private String groupCompanyCardUrl;
    private String companyCardUrl;
    private String registerJobScheduler;

    public String getGroupCompanyCardUrl() {
        return groupCompanyCardUrl;
    }

    public String getCompanyCardUrl() {
        return companyCardUrl;
    }

    public String getRegisterJobScheduler() {
        return registerJobScheduler;
    }

    public void setGroupCompanyCardUrl(String groupCompanyCardUrl) {
        this.groupCompanyCardUrl = groupCompanyCardUrl;
    }

    public void setCompanyCardUrl(String companyCardUrl) {
        this.companyCardUrl = companyCardUrl;
    }

    public void setRegisterJobScheduler(String registerJobScheduler) {
        this.registerJobScheduler = registerJobScheduler;
    }
}
