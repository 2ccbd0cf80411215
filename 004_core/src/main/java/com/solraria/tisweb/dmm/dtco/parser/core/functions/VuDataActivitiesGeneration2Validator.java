/*
 * Rejects generation 2 activity data by returning null when its activity change info is null;
 * otherwise the same object is returned. A null source itself would throw a NullPointerException.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.functions;

import com.solraria.tisweb.dmm.dtco.parser.api.ParserContext;
import com.solraria.tisweb.dmm.dtco.parser.api.functions.Validator;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VuDataActivitiesGeneration2;

import lombok.Setter;

public class VuDataActivitiesGeneration2Validator implements Validator<VuDataActivitiesGeneration2> {

  @Setter
  private ParserContext context;

  @Override
  public VuDataActivitiesGeneration2 validate(VuDataActivitiesGeneration2 source) {
    if (source.getVuActivityChangeInfos() == null) {
      return null;
    }
    return source;
  }
}
