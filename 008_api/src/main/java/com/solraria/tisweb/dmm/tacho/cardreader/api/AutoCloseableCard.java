/*
 * Combines a smart-card Card with AutoCloseable, so a card can be released by try-with-resources.
 */
package com.solraria.tisweb.dmm.tacho.cardreader.api;

import javax.smartcardio.Card;

@SuppressWarnings({"ClassWithoutConstructor", "ClassWithoutLogger"})
public abstract class AutoCloseableCard extends Card implements AutoCloseable {

}
