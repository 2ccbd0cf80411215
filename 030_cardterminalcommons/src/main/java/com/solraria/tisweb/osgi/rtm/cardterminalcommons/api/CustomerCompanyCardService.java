/*
 * Plain Function that turns a list of available card serial numbers into the serial numbers
 * assigned to each account id.
 */
package com.solraria.tisweb.osgi.rtm.cardterminalcommons.api;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

public interface CustomerCompanyCardService extends Function<List<String>, Map<Integer, List<String>>> {
}
