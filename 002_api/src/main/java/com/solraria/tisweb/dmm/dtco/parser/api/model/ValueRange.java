/*
 * Immutable pair of int bounds, created only through of; no ordering between start and end is
 * enforced.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;

public final class ValueRange implements Serializable {

  private static final long serialVersionUID = 1L;
  private final int start;
  private final int end;

  private ValueRange(final int start, final int end) {
    this.start = start;
    this.end = end;
  }

  /**
   * Builds a new instance on each call.
   */
  public static ValueRange of(final int start, final int end) {
    return new ValueRange(start, end);
  }

  public int getStart() {
    return start;
  }

  public int getEnd() {
    return end;
  }
}
