/*
 * Event topics for card insert and card remove, each with its topic string.
 */
package com.solraria.tisweb.osgi.rtm.lisle.enums;

public enum LisleEventTopic {

    CARD_INSERT("cardInsert"),
    CARD_REMOVE("cardRemove");

    private String topic;

    public String getTopic() {
        return topic;
    }

    LisleEventTopic(final String topic) {
        this.topic = topic;
    }
}
