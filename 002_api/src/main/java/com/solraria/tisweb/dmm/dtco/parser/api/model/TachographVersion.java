/*
 * Pairs each software version code with a readable version string; this enum defines no lookup
 * method between the two.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum TachographVersion {
  V_1_0("1017", "1.0"),
  V_1_0A("1019", "1.0a"),
  V_1_2("120E", "1.2"),
  V_1_2A("1213", "1.2a"),
  V_1_2U("1214", "1.2u"),
  V_1_3("1342", "1.3"),
  V_1_3A("1343", "1.3a"),
  V_1_3U("1346", "1.3u"),
  V_1_3V("1347", "1.3v"),
  V_1_4("1420", "1.4"),
  V_1_4A("1422", "1.4a"),
  /**
   * Constants are not in code order here: 1421 is declared after 1422, so ordinal order does not
   * follow code order.
   */
  V_1_4S("1421", "1.4s"),
  V_1_4B("1425", "1.4b"),
  V_2_0("2030", "2.0"),
  V_2_0A("2039", "2.0a"),
  V_2_0U("2043", "2.0u"),
  V_2_1("2110", "2.1"),
  V_2_1A("2117", "2.1a"),
  V_2_2("2222", "2.2"),
  V_2_2A("2223", "2.2a"),
  V_3_0("3037", "3.0"),
  V_4_0("4042", "4.0");

  private final String softwareVersion;
  private final String parsedVersion;
}
