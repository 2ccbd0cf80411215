/*
 * Holds one account id and serial id pair; the status service uses only the serial id.
 */
package com.solraria.tisweb.osgi.rtm.dld.model;

public class DldDto {

    private int accountId;
    private String serialId;

    public int getAccountId() {
        return accountId;
    }

    public String getSerialId() {
        return serialId;
    }

    public DldDto(int accountId, String serialId) {
        this.accountId = accountId;
        this.serialId = serialId;
    }

    public DldDto() {}
}
