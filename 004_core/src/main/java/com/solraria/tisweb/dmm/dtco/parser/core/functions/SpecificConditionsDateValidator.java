/*
 * Logs a debug message when a specific conditions date is null, yet returns the Instant unchanged
 * in every case, so null passes through to the caller.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.functions;

import com.solraria.tisweb.dmm.dtco.parser.api.ParserContext;
import com.solraria.tisweb.dmm.dtco.parser.api.functions.Validator;

import java.time.Instant;

import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class SpecificConditionsDateValidator implements Validator<Instant> {

  @Setter
  private ParserContext context;

  @Override
  public Instant validate(Instant source) {
    if (null == source) {
      log.debug("Validation: date is not valid!");
    }
    return source;
  }
}
