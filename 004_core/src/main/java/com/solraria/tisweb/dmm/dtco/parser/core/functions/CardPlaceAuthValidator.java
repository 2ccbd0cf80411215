/*
 * Passes a card place authentication daily work period through unchanged and writes one debug line
 * on each call; the context handed to the setter is stored on the instance.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.functions;

import com.solraria.tisweb.dmm.dtco.parser.api.ParserContext;
import com.solraria.tisweb.dmm.dtco.parser.api.functions.ValidationException;
import com.solraria.tisweb.dmm.dtco.parser.api.functions.Validator;
import com.solraria.tisweb.dmm.dtco.parser.api.model.CardPlaceAuthDailyWorkPeriod;

import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class CardPlaceAuthValidator implements Validator<CardPlaceAuthDailyWorkPeriod> {
  @Setter
  private ParserContext context;

  @Override
  public CardPlaceAuthDailyWorkPeriod validate(CardPlaceAuthDailyWorkPeriod source)
      throws ValidationException {
    log.debug("Validator not implemented");
    return source;
  }
}
