/*
 * Wraps one list of card fault records, which is empty after the no-argument constructor; the
 * all-arguments constructor stores its argument as given.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class CardFaultDataList implements Serializable {

  private List<CardFaultRecord> cardFaultRecords = new ArrayList<>();
}
