/*
 * Maps each constant to the topic string used when handling and posting events.
 */
package com.solraria.tisweb.osgi.rtm.dld.enums;

public enum DldEventTopic {

    CHECK_DLD_STATUS("checkDldStatus"),
    DLD_STATUS("dldStatus");

    private final String topic;

    public String getTopic() {
        return topic;
    }

    DldEventTopic(String topic) {
        this.topic = topic;
    }
}
