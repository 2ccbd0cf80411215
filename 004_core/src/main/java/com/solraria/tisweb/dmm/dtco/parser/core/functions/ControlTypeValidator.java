/*
 * Accepts a control type when any of its four flags, VU downloading, card downloading, display or
 * printing, has a non-zero value, and returns it unchanged. When all four are zero it logs the
 * object and returns null.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.functions;

import com.solraria.tisweb.dmm.dtco.parser.api.ParserContext;
import com.solraria.tisweb.dmm.dtco.parser.api.functions.Validator;
import com.solraria.tisweb.dmm.dtco.parser.api.model.ControlType;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;

import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class ControlTypeValidator implements Validator<ControlType> {
  private final Instant minValue = LocalDateTime.of(1970, 1, 1, 0, 0, 0).toInstant(ZoneOffset.UTC);
  @Setter
  private ParserContext context;

  @Override
  public ControlType validate(ControlType source) {
    // The check short-circuits, so the first non-zero flag ends it and later getters are not
    // called; reaching a null flag object throws NullPointerException.
    if (source.getVuDownloading().getValue() != 0 || source.getCardDownloading().getValue() != 0
        || source.getDisplay().getValue() != 0 || source.getPrinting().getValue() != 0) {
      return source;
    } else {
      log.debug("Validation: ControlType is not valid " + source);
      return null;
    }
  }
}
