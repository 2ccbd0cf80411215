/*
 * Package-private base that holds the parser context for range validators and keeps it out of
 * toString output; subclasses supply validate.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.functions;

import com.solraria.tisweb.dmm.dtco.parser.api.ParserContext;
import com.solraria.tisweb.dmm.dtco.parser.api.functions.Validator;

import lombok.Setter;
import lombok.ToString;

@ToString
abstract class RangeValidator<T> implements Validator<T> {

  @ToString.Exclude
  @Setter
  private ParserContext context;
}
