/*
 * Event topics; INDICATE_CARD_EXPIRATION holds the topic that is posted when an assigned company
 * card has expired.
 */
package com.solraria.tisweb.osgi.rtm.cardterminalcommons.enums;

import lombok.Getter;

@Getter
public enum HealthCheckEventTopics {

    INDICATE_CARD_EXPIRATION("diodeFlashingRed");

    private String topic;

    HealthCheckEventTopics(String topic) {
        this.topic = topic;
    }
}
