/*
 * Mutable bean describing one client installation: its host name, download and upload directory
 * paths, the account IDs it serves and a version string. It is filled either by setters after the
 * no-argument constructor or all at once by the five-argument constructor. It defines no equals or
 * hashCode, so instances compare by identity.
 */
package com.solraria.tisweb.osgi.rtm.healthcheck.model;

import java.util.List;

public class ClientData {

    private String hostName;
    private String dataDownloadDir;
    private String dataUploadDir;
    /**
     * Stored as passed in, so the caller and this object share the same list, and later changes on
     * either side show in both.
     */
    private List<Integer> accountIds;
    private String version;


    public String getHostName() {
        return hostName;
    }

    public String getDataDownloadDir() {
        return dataDownloadDir;
    }

    public String getDataUploadDir() {
        return dataUploadDir;
    }

    public List<Integer> getAccountIds() {
        return accountIds;
    }

    public String getVersion() {
        return version;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public void setDataDownloadDir(String dataDownloadDir) {
        this.dataDownloadDir = dataDownloadDir;
    }

    public void setDataUploadDir(String dataUploadDir) {
        this.dataUploadDir = dataUploadDir;
    }

    public void setAccountIds(List<Integer> accountIds) {
        this.accountIds = accountIds;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Prints every field, including the directory paths. A null field appears as the text null.
     */
    public String toString() {
        return "ClientData(hostName=" + this.getHostName() + ", dataDownloadDir=" + this.getDataDownloadDir() + ", dataUploadDir=" + this.getDataUploadDir() + ", accountIds=" + this.getAccountIds() + ", version=" + this.getVersion() + ")";
    }

    public ClientData(){}
    public ClientData(String hostName, String dataDownloadDir, String dataUploadDir, List<Integer> accountIds, String version) {
        this.hostName = hostName;
        this.dataDownloadDir = dataDownloadDir;
        this.dataUploadDir = dataUploadDir;
        this.accountIds = accountIds;
        this.version = version;
    }


}
