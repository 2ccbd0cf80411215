package com.solraria.tisweb.osgi.rtm.trayicon.model;

import lombok.Value;

/**
 * Token value as read from the token config file.
 */
@Value
public class Token {

    String token;
}
