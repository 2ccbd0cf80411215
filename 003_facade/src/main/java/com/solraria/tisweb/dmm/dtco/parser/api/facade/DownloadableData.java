/*
 * Shared view of downloaded data: an optional download instant and an optional last-activity
 * instant.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.facade;

import java.time.Instant;
import java.util.Optional;

public interface DownloadableData {
    Optional<Instant> getDownloadDate();

    Optional<Instant> getLastActivityTime();
}
