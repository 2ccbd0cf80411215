/*
 * Functional source of the current time, so callers can supply or replace the clock.
 */
package com.solraria.tisweb.dmm.tacho.cardreader.api;

import java.time.temporal.Temporal;

@FunctionalInterface
@SuppressWarnings("unused")
public interface TimeService {
    Temporal now();
}
