/*
 * Keeps a place record only when its entry time is present and returns it unchanged. A record
 * without one is logged at debug level and replaced by null, which callers must handle as a
 * dropped entry.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.functions;

import com.solraria.tisweb.dmm.dtco.parser.api.ParserContext;
import com.solraria.tisweb.dmm.dtco.parser.api.functions.Validator;
import com.solraria.tisweb.dmm.dtco.parser.api.model.PlaceRecord;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@ToString
@NoArgsConstructor
@AllArgsConstructor
public class CardPlacesValidator implements Validator<PlaceRecord> {
  @Setter
  @ToString.Exclude
  private ParserContext context;

  @Override
  public PlaceRecord validate(PlaceRecord source) {
    // Only the entry time decides the result; the context plays no part.
    if (source.getEntryTime().isPresent()) {
      return source;
    } else {
      log.debug("Validation: PlaceRecord is not valid " + source);
      return null;
    }
  }
}
