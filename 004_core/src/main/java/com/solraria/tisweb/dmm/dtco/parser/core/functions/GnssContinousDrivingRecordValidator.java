/*
 * Drops a continuous driving record whose GNSS place record is entirely empty by returning null,
 * and returns every other record unchanged.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.functions;

import com.solraria.tisweb.dmm.dtco.parser.api.ParserContext;
import com.solraria.tisweb.dmm.dtco.parser.api.functions.Validator;
import com.solraria.tisweb.dmm.dtco.parser.api.model.GeoCoordinates;
import com.solraria.tisweb.dmm.dtco.parser.api.model.GnssContinousDrivingRecord;
import com.solraria.tisweb.dmm.dtco.parser.api.model.GnssPlaceRecord;

import lombok.Setter;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@ToString
public class GnssContinousDrivingRecordValidator
    implements Validator<GnssContinousDrivingRecord> {

  @ToString.Exclude
  @Setter
  private ParserContext context;

  @Override
  public GnssContinousDrivingRecord validate(GnssContinousDrivingRecord source) {
    if (!validateGnssPlaceRecord(source.getGnssPlaceRecord())) {
      log.debug("Validation: GnssPlaceRecord is not valid " + source);
      return null;
    }
    return source;
  }

  /**
   * A place record counts as valid if any one field is set: a non-zero accuracy, a present
   * timestamp or a non-zero coordinate. Accuracy 0, no timestamp and both coordinates at 0 make it
   * invalid.
   */
  private boolean validateGnssPlaceRecord(GnssPlaceRecord record) {
    return record.getGnssAccuracy() != 0 || record.getTimeStamp().isPresent()
        || validateGeoCoordinates(record.getGeoCoordinates());
  }

  private boolean validateGeoCoordinates(GeoCoordinates coords) {
    // Only both values being exactly 0 fails, so latitude 0 with longitude 5 still passes.
    return coords.getLatitude().getValue() != 0 || coords.getLongitude().getValue() != 0;
  }

}
