package com.solraria.tisweb.dmm.dtco.parser.api.model;

import static java.util.stream.Collectors.toList;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Representation of downloaded VehicleUnit DTCO data.
 * May contain data from both generation 1 VU and generation 2 VU.
 */
@AllArgsConstructor
@NoArgsConstructor
@Data
public class VehicleUnitDtcoData implements Serializable, DtcoData {
  private VehicleUnitDtcoGeneration1 generation1;
  private VehicleUnitDtcoGeneration2 generation2;
  /**
   * Each generation field may be null; a download can carry any combination of the three.
   */
  private VehicleUnitDtcoGeneration2v2 generation2v2;

  /**
   * Returns download data from first generation of VU.
   *
   * @return optional VU download data from first generation VU.
   */
  public Optional<VehicleUnitDtcoGeneration1> getGeneration1() {
    return Optional.ofNullable(generation1);
  }

  /**
   * Returns download data from second generation of VU.
   *
   * @return optional VU download data from second generation VU.
   */
  public Optional<VehicleUnitDtcoGeneration2> getGeneration2() {
    return Optional.ofNullable(generation2);
  }

  /**
   * Returns download data from second version 2 generation VU.
   *
   * @return optional VU download data from second version 2 generation VU.
   */
  public Optional<VehicleUnitDtcoGeneration2v2> getGeneration2v2() {
    return Optional.ofNullable(generation2v2);
  }

  /**
   * Order is generation 1, generation 2, then generation 2 version 2, with absent generations
   * dropped; a download with none yields an empty list.
   */
  @Override
  public List<DtcoDataFile> getDataFiles() {
    return Stream.of(generation1, generation2, generation2v2).filter(Objects::nonNull).collect(toList());
  }
}
