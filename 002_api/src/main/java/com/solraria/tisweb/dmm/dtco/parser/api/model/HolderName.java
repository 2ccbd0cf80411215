/*
 * Serializable Lombok value holding a surname and first names, with no-arg and all-args
 * constructors.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class HolderName implements Serializable {
  /**
   * Field order fixes the all-args constructor order: surname first, then first names.
   */
  private Name holderSurname;
  private Name holderFirstNames;
}
