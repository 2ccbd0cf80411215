/*
 * Rejects activity data whose daily data is null by returning null in its place. Data with daily
 * data present is returned unchanged.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.functions;

import com.solraria.tisweb.dmm.dtco.parser.api.ParserContext;
import com.solraria.tisweb.dmm.dtco.parser.api.functions.Validator;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VuDataActivities;

import lombok.Setter;

public class VuDataActivitiesValidator implements Validator<VuDataActivities> {

  @Setter
  private ParserContext context;

  @Override
  public VuDataActivities validate(VuDataActivities source) {
    if (source.getVuActivityDailyData() == null) {
      return null;
    }
    return source;
  }

}
