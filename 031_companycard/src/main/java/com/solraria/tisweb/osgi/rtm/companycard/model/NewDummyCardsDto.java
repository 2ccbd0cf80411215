/*
 * Pairs one account id and host computer with a list of extended card serial numbers; Lombok
 * generates accessors, a builder and constructors.
 */
package com.solraria.tisweb.osgi.rtm.companycard.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

@Builder
@Data
@NoArgsConstructor
@AllArgsConstructor
public class NewDummyCardsDto {
    private int accountId;
    private String hostComputer;
    private List<String> cardExtendedSerialNumbers;
}
