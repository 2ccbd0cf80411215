/*
 * Checks that a list of specific condition records holds no more entries than the data generation
 * allows. The limit comes from the context's structure index: a fixed 56 for generation 1, or the
 * count the context reports for generation 2. setContext must run before validate, because
 * validate reads the wrapped context and a null field would throw a NullPointerException.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.functions;

import com.solraria.tisweb.dmm.dtco.parser.api.ParserContext;
import com.solraria.tisweb.dmm.dtco.parser.api.functions.ValidationException;
import com.solraria.tisweb.dmm.dtco.parser.api.functions.Validator;
import com.solraria.tisweb.dmm.dtco.parser.api.model.SpecificConditionRecord;
import com.solraria.tisweb.dmm.dtco.parser.core.parsers.DefaultApplicationIdentificationContext;

import java.util.List;

import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@ToString
public class SpecificConditionsRecordArrayValidator implements Validator<List<SpecificConditionRecord>> {

  /**
   * Generation 1 limit, used only as an upper bound and not as an exact count.
   */
  public static final int NO_OF_SPECIFIC_CONDITION_RECORDS_GENERATION_1 = 56;
  @ToString.Exclude
  private DefaultApplicationIdentificationContext context;

  @Override
  public List<SpecificConditionRecord> validate(List<SpecificConditionRecord> source)
      throws ValidationException {

    // Any structure index other than GEN_1 or GEN_2 ends in an IllegalArgumentException rather
    // than a ValidationException, so it does not go through the normal validation failure path.
    return switch (context.getStructureIndex()) {
      case GEN_1 -> validateSpecificConditionRecordAmount(source,
          NO_OF_SPECIFIC_CONDITION_RECORDS_GENERATION_1);
      case GEN_2 -> validateSpecificConditionRecordAmount(source,
          context.getNoOfSpecificConditionRecords());
      default ->
          throw new IllegalArgumentException("Generation " + context.getStructureIndex() + " is "
              + "not supported");
    };
  }

  private List<SpecificConditionRecord> validateSpecificConditionRecordAmount(
      List<SpecificConditionRecord> source, int expectedSize) throws ValidationException {
    // Only the upper bound is enforced. With a limit of 56, lists of 0 or 56 records pass and the
    // same list instance is returned, while 57 records throw.
    if (source.size() > expectedSize) {
      throw new ValidationException("Amount of specific records is to high");
    }
    return source;
  }

  public void setContext(ParserContext context) {
    // Each call wraps the given parser context anew and replaces any earlier one, so the
    // generation and record count are read from the latest context.
    this.context = new DefaultApplicationIdentificationContext(context);
  }


}
