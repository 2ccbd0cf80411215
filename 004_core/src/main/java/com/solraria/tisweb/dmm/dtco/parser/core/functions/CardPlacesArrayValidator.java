/*
 * Compares a parsed list of place records with the place record count held in the application
 * identification context. A longer list only produces a debug line; the list is always returned
 * unchanged. setContext must run before validate.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.functions;

import com.solraria.tisweb.dmm.dtco.parser.api.ParserContext;
import com.solraria.tisweb.dmm.dtco.parser.api.functions.Validator;
import com.solraria.tisweb.dmm.dtco.parser.api.model.PlaceRecord;
import com.solraria.tisweb.dmm.dtco.parser.core.parsers.DefaultApplicationIdentificationContext;

import java.util.List;

import lombok.Getter;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@Getter
@ToString
public class CardPlacesArrayValidator implements Validator<List<PlaceRecord>> {
  @ToString.Exclude
  private DefaultApplicationIdentificationContext context;

  @Override
  public List<PlaceRecord> validate(List<PlaceRecord> source) {
    // The count is read on every call; an unset context or a null source throws
    // NullPointerException here.
    int amountOfRecords = context.getNoOfCardPlaceRecords();
    if (source.size() > amountOfRecords) {
      log.debug("There is too much vehicle records");
    }
    return source;
  }

  /**
   * Wraps the raw parser context, replacing any earlier wrapper; the Lombok getter exposes this
   * wrapper.
   */
  public void setContext(ParserContext context) {
    this.context = new DefaultApplicationIdentificationContext(context);
  }
}
