/*
 * Logs at debug level when a vehicle used date is null but still returns the value unchanged, so a
 * null date passes through without being rejected.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.functions;

import com.solraria.tisweb.dmm.dtco.parser.api.ParserContext;
import com.solraria.tisweb.dmm.dtco.parser.api.functions.Validator;

import java.time.Instant;

import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class VehicleUsedDateValidator implements Validator<Instant> {

  @Setter
  private ParserContext context;

  @Override
  public Instant validate(Instant source) {
    if (source == null) {
      log.debug("Validation: date is not valid!");
    }
    return source;
  }
}
