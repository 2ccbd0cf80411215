package com.solraria.tisweb.dmm.dtco.parser.core.parsers;

import com.solraria.tisweb.dmm.dtco.parser.api.ParserContext;
import com.solraria.tisweb.dmm.dtco.parser.api.model.StructureIndex;

/**
 * Provides access to application identification data
 */
public interface ApplicationIdentificationContext extends ParserContext {
  /**
   * How many event records are allowed per type. Defined in the application identification
   * @return a valid number
   */
  int getNoOfEventsPerType();

  /**
   * How many fault records are allowed per type. Defined in the application identification
   * @return a valid number
   */
  int getNoOfFaultsPerType();

  /**
   * Length in bytes of the activity structure, as read from the application identification.
   */
  int getActivityStructureLength();

  int getNoOfCardVehicleRecords();

  int getNoOfCardPlaceRecords();

  int getNoOfCardVehicleUsedRecords();

  int getNoOfGnssPlaceRecords();

  int getNoOfSpecificConditionRecords();

  /**
   * Index of the structure layout in use; the data file node parser stores it in the context under
   * "structureIndex" from the file generation.
   */
  StructureIndex getStructureIndex();
}
