/*
 * Declares a lookup of online dld serial ids that may throw InvalidUrlException.
 */
package com.solraria.tisweb.osgi.rtm.dld.api;

import com.solraria.tisweb.osgi.rtm.dld.exception.InvalidUrlException;

import java.util.List;

public interface DldStatusService {

    List<String> getOnlineDldSerialIds() throws InvalidUrlException;

}
