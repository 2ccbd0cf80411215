/*
 * Accepts a place authentication record only when its entry time is present and returns the same
 * record. Otherwise it logs the record at debug level and returns null, so callers must treat null
 * as a rejected record.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.functions;

import com.solraria.tisweb.dmm.dtco.parser.api.ParserContext;
import com.solraria.tisweb.dmm.dtco.parser.api.functions.Validator;
import com.solraria.tisweb.dmm.dtco.parser.api.model.PlaceAuthRecord;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@ToString
@NoArgsConstructor
@AllArgsConstructor
public class CardPlacesAuthValidator implements Validator<PlaceAuthRecord> {
  @Setter
  @ToString.Exclude
  private ParserContext context;

  @Override
  public PlaceAuthRecord validate(PlaceAuthRecord source) {
    if (source.getEntryTime().isPresent()) {
      return source;
    } else {
      // The message is built through the record's toString even when debug logging is off.
      log.debug("Validation: PlaceAuthRecord is not valid " + source);
      return null;
    }
  }
}
