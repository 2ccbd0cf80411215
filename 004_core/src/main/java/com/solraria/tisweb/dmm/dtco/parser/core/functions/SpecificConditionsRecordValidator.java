/*
 * Rejects a single specific condition record whose entry time is absent by returning null in its
 * place. Records that have an entry time are returned unchanged.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.functions;

import com.solraria.tisweb.dmm.dtco.parser.api.ParserContext;
import com.solraria.tisweb.dmm.dtco.parser.api.functions.Validator;
import com.solraria.tisweb.dmm.dtco.parser.api.model.SpecificConditionRecord;

import lombok.Setter;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@ToString
public class SpecificConditionsRecordValidator implements Validator<SpecificConditionRecord> {

  /**
   * A null result is how rejection is signalled here; no exception is thrown for an invalid
   * record.
   */
  private static final SpecificConditionRecord VALIDATION_ERROR_VALUE = null;
  @Setter
  @ToString.Exclude
  private ParserContext context;

  @Override
  public SpecificConditionRecord validate(SpecificConditionRecord source) {

    if (!source.getEntryTime().isPresent()) {
      log.debug("Validation: Card Vehicle Record is not valid " + source);
      return VALIDATION_ERROR_VALUE;
    }
    return source;
  }
}
