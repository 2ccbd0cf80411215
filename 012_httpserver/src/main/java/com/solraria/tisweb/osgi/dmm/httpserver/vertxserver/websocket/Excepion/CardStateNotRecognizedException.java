package com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.websocket.Excepion;

/**
 * Exception used when a card state is not recognized.
 */
public class CardStateNotRecognizedException extends Exception {
}
