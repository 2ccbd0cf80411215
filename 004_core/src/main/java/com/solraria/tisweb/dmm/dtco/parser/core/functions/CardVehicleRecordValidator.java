/*
 * Keeps a card vehicle record when at least one of its first-use and last-use times is present,
 * returning it unchanged. A record with neither is logged at debug level and replaced by null.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.functions;

import com.solraria.tisweb.dmm.dtco.parser.api.ParserContext;
import com.solraria.tisweb.dmm.dtco.parser.api.functions.Validator;
import com.solraria.tisweb.dmm.dtco.parser.api.model.CardVehicleRecord;

import lombok.Setter;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@ToString
public class CardVehicleRecordValidator implements Validator<CardVehicleRecord> {
  @Setter
  @ToString.Exclude
  private ParserContext context;

  @Override
  public CardVehicleRecord validate(CardVehicleRecord source) {
    // Example: first use present and last use empty passes; both empty fails.
    if (source.getVehicleFirstUse().isPresent() || source.getVehicleLastUse().isPresent()) {
      return source;
    } else {
      log.debug("Validation: Card Vehicle Record is not valid " + source);
      return null;
    }
  }
}
