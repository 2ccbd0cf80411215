/*
 * Common view of both generations' condition enums, so a record can hold either one.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;

public interface SpecificConditionType extends Serializable {

  int getValue();

  String getDescription();

  String name();
}
