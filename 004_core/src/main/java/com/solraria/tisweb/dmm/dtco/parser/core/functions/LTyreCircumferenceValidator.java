/*
 * Converts a raw tyre circumference by dividing it by 8 and rounding half up, so 1004 becomes
 * 125.5 and then 126; no range is checked.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.functions;

import com.solraria.tisweb.dmm.dtco.parser.api.ParserContext;
import com.solraria.tisweb.dmm.dtco.parser.api.functions.Validator;

import lombok.Setter;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

@ToString(callSuper = true)
@Slf4j
public class LTyreCircumferenceValidator implements Validator<Integer> {

  @Setter
  private ParserContext context;
  protected static final int SCALE_FACTOR = 8;

  @Override
  public Integer validate(Integer source) {
    return (int) (Math.round(source / (double) SCALE_FACTOR));
  }
}
