/*
 * Resolves a simple class name to a class in this same package by reflection, so
 * "NumberOfLocksValidator" finds the validator here; a missing class is wrapped in a
 * DtcoException.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.functions;

import com.solraria.tisweb.dmm.dtco.parser.api.DtcoException;
import com.solraria.tisweb.dmm.dtco.parser.api.model.ModelFactory;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class FunctionsFactory implements ModelFactory {

  @Override
  public Class getForName(String type) throws DtcoException {
    try {
      return Class.forName(FunctionsFactory.class.getPackage().getName() + "." + type);
    } catch (ClassNotFoundException e) {
      throw new DtcoException("Could not find requested class: " + type, e);
    }
  }

}
