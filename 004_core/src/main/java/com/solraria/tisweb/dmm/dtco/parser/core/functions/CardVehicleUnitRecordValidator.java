/*
 * Keeps a card vehicle unit record only when its timestamp is present, returning the same
 * instance. Otherwise it logs the record at debug level and returns null, which callers must treat
 * as a rejected record.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.functions;

import com.solraria.tisweb.dmm.dtco.parser.api.ParserContext;
import com.solraria.tisweb.dmm.dtco.parser.api.functions.Validator;
import com.solraria.tisweb.dmm.dtco.parser.api.model.CardVehicleUnitRecord;

import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class CardVehicleUnitRecordValidator implements Validator<CardVehicleUnitRecord> {
  @Setter
  private ParserContext context;

  @Override
  public CardVehicleUnitRecord validate(CardVehicleUnitRecord source) {
    if (source.getTimeStamp().isPresent()) {
      return source;
    } else {
      log.debug("Validation: CardVehicleUnitRecord is not valid " + source);
      return null;
    }
  }
}
