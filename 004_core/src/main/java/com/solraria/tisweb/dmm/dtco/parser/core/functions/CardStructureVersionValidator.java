/*
 * Accepts a card structure version by its change index. Index 0 passes unchanged, index 1 passes
 * only with structure index GEN_2, which is rewritten in place to GEN_2v2, and anything else is
 * logged and returned as null.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.functions;

import com.solraria.tisweb.dmm.dtco.parser.api.ParserContext;
import com.solraria.tisweb.dmm.dtco.parser.api.functions.Validator;
import com.solraria.tisweb.dmm.dtco.parser.api.model.CardStructureVersion;
import com.solraria.tisweb.dmm.dtco.parser.api.model.StructureIndex;

import lombok.Setter;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@ToString
public class CardStructureVersionValidator implements Validator<CardStructureVersion> {
  @Setter
  @ToString.Exclude
  private ParserContext context;

  @Override
  public CardStructureVersion validate(CardStructureVersion source) {
    // The source object itself is mutated, so a second run on it sees index 1 with GEN_2v2, fails
    // the name comparison and returns null.
    if (source.getStructureChangeIndex() == 0) {
      return source;
    } else if (source.getStructureChangeIndex() == 1
               && source.getStructureIndex().name().equals("GEN_2")) {
      source.setStructureIndex(StructureIndex.GEN_2v2);
      return source;
    } else {
      log.debug("Validation: CardStructureVersion is not valid " + source);
      return null;
    }
  }
}
