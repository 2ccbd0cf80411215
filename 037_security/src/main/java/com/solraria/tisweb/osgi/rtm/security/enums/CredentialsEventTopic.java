/*
 * Maps each credentials event to the topic string it is posted under.
 */
package com.solraria.tisweb.osgi.rtm.security.enums;

public enum CredentialsEventTopic {
  UPDATED_CREDENTIALS("credentialsUpdated");

  private final String topic;

  public String getTopic() {
    return topic;
  }

  CredentialsEventTopic(String topic) {
    this.topic = topic;
  }
}
