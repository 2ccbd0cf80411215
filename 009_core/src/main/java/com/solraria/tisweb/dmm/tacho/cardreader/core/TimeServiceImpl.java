/*
 * Gives the current local date and time from the system clock, without a zone or offset.
 */
package com.solraria.tisweb.dmm.tacho.cardreader.core;

import com.solraria.tisweb.dmm.tacho.cardreader.api.TimeService;

import java.time.LocalDateTime;
import java.time.temporal.Temporal;

public class TimeServiceImpl implements TimeService {

  @Override
  public Temporal now() {
    return LocalDateTime.now();
  }
}
