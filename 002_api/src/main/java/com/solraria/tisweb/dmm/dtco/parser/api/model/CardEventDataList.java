/*
 * Wraps one list of card event records; the no-argument constructor leaves the list null.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class CardEventDataList implements Serializable {

  private List<CardEventRecord> cardEventRecords;
}
