/*
 * Returns the given instant in both branches; a null instant only adds a debug line, so no date is
 * rejected or replaced here.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.functions;

import com.solraria.tisweb.dmm.dtco.parser.api.ParserContext;
import com.solraria.tisweb.dmm.dtco.parser.api.functions.Validator;

import java.time.Instant;

import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class EventAndFaultDateValidator implements Validator<Instant> {

  @Setter
  private ParserContext context;

  @Override
  public Instant validate(Instant source) {
    if (source != null) {
      return source;
    } else {
      log.debug("Validation: date is not valid!");
      return source;
    }
  }
}
