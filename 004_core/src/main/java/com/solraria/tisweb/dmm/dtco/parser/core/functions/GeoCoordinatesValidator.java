/*
 * Checks the latitude and longitude integer values against fixed bounds and only logs a debug
 * message when either falls outside. The coordinates are always returned unchanged, so callers
 * never see a rejection from here.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.functions;

import com.solraria.tisweb.dmm.dtco.parser.api.ParserContext;
import com.solraria.tisweb.dmm.dtco.parser.api.functions.Validator;
import com.solraria.tisweb.dmm.dtco.parser.api.model.GeoCoordinates;

import lombok.Setter;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@ToString
public class GeoCoordinatesValidator implements Validator<GeoCoordinates> {

  @ToString.Exclude
  @Setter
  private ParserContext context;

  @Override
  public GeoCoordinates validate(GeoCoordinates source) {
    if (!isLatitudeValid(source.getLatitude().getValue())
        || !isLongitudeValid(source.getLongitude().getValue())) {
      log.debug("Validation: GeoCoordinates are not valid [{} {},{} {}]",
          source.getLatitude().getDegrees(), source.getLatitude().getMinutes(),
          source.getLongitude().getDegrees(), source.getLongitude().getMinutes());
    }
    return source;
  }

  private boolean isLatitudeValid(int latitude) {
    // The range is inclusive from -90000 to 90001, so 90001 passes and 90002 is logged as invalid.
    return latitude <= 90001 && latitude >= -90000;
  }

  private boolean isLongitudeValid(int longitude) {
    // The range is inclusive from -180000 to 180001, so -180001 is logged as invalid.
    return longitude <= 180001 && longitude >= -180000;
  }
}
