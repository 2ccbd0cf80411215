/*
 * Passes a GnssContinousDriving value through untouched and logs a debug note on every call. It
 * performs no checks and never throws the declared ValidationException, so callers always get back
 * the same object.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.functions;

import com.solraria.tisweb.dmm.dtco.parser.api.ParserContext;
import com.solraria.tisweb.dmm.dtco.parser.api.functions.ValidationException;
import com.solraria.tisweb.dmm.dtco.parser.api.functions.Validator;
import com.solraria.tisweb.dmm.dtco.parser.api.model.GnssContinousDriving;

import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class GnssContinousDrivingValidator implements Validator<GnssContinousDriving> {

  @Setter
  private ParserContext context;

  @Override
  public GnssContinousDriving validate(GnssContinousDriving source) throws ValidationException {
    log.debug("Validator not implemented");
    return source;
  }
}
