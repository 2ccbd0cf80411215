/*
 * Holds an authentication service ID, an account ID and an online flag. Instances are made either
 * by the three-argument constructor or by the fluent builder, whose build passes the collected
 * values to that constructor.
 */
package com.solraria.tisweb.osgi.rtm.healthcheck.model;

public class ServiceIds {

    private int authServiceId;
    private int accountId;
    private boolean online;

    public static ServiceIdsBuilder builder() {
        return new ServiceIdsBuilder();
    }


    public int getAuthServiceId() {
        return authServiceId;
    }

    public int getAccountId() {
        return accountId;
    }

    public boolean isOnline() {
        return online;
    }

    public static class ServiceIdsBuilder {
        private int authServiceId;
        private int accountId;
        private boolean online;

        /**
         * Package-private, so code outside this package can obtain a builder only through
         * ServiceIds.builder().
         */
        ServiceIdsBuilder() {
        }

        public ServiceIdsBuilder authServiceId(int authServiceId) {
            this.authServiceId = authServiceId;
            return this;
        }

        public ServiceIdsBuilder accountId(int accountId) {
            this.accountId = accountId;
            return this;
        }

        public ServiceIdsBuilder online(boolean online) {
            this.online = online;
            return this;
        }

        /**
         * Any builder method left uncalled keeps its default: 0 for both IDs and false for online.
         */
        public ServiceIds build() {
            return new ServiceIds(this.authServiceId, this.accountId, this.online);
        }

        public String toString() {
            return "ServiceIds.ServiceIdsBuilder(authServiceId=" + this.authServiceId + ", accountId=" + this.accountId + ", online=" + this.online + ")";
        }
    }

    public ServiceIds(int id, int accountId, boolean online) {
        authServiceId = id;
        this.accountId = accountId;
        this.online = online;
    }

    /**
     * Leaves both IDs at 0 and online at false. The class has no setters, so such an instance
     * keeps those defaults.
     */
    public ServiceIds() {
    }

}
