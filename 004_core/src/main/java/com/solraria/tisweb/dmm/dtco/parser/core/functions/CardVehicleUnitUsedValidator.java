/*
 * Returns the given object in every case; a newest-record pointer of zero only adds a debug line
 * naming the object.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.functions;

import com.solraria.tisweb.dmm.dtco.parser.api.ParserContext;
import com.solraria.tisweb.dmm.dtco.parser.api.functions.Validator;
import com.solraria.tisweb.dmm.dtco.parser.api.model.CardVehicleUnitUsed;

import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class CardVehicleUnitUsedValidator implements Validator<CardVehicleUnitUsed> {
  @Setter
  private ParserContext context;

  @Override
  public CardVehicleUnitUsed validate(CardVehicleUnitUsed source) {
    // A null source throws NullPointerException here before any logging.
    if (source.getVehicleUnitPointerNewestRecord() == 0) {
      log.debug("Validation: CardVehicleUnitUsed is not valid " + source);
      return source;
    } else {
      return source;
    }
  }
}
