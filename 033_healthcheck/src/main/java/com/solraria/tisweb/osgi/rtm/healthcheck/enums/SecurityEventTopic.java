/*
 * Maps each security event constant to its topic string; the credentials update handler subscribes
 * to this one.
 */
package com.solraria.tisweb.osgi.rtm.healthcheck.enums;

public enum  SecurityEventTopic {
    CREDENTIALS_UPDATED("credentialsUpdated");

    private final String topic;

    public String getTopic() {
        return topic;
    }

    SecurityEventTopic(String topic) {
        this.topic = topic;
    }
}
