/*
 * Contract returning a time reading, or an empty Optional if none.
 */
package com.solraria.tisweb.osgi.dmm.device.api.time;

import java.util.Optional;

public interface TimeChecker {

    Optional<CurrentInstantTime> getTime();

}
