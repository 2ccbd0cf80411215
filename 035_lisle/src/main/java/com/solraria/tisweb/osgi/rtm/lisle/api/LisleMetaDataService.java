/*
 * Prints a named device's version; failures surface as CardTerminalException.
 */
package com.solraria.tisweb.osgi.rtm.lisle.api;

import com.solraria.tisweb.osgi.rtm.cardterminalcommons.exception.CardTerminalException;

public interface LisleMetaDataService {

    void printDeviceVersion(String deviceName) throws CardTerminalException;
}
