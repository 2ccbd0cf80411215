/*
 * Lombok data holder that pairs an account id with a card number and serial number, with a builder
 * and value equality.
 */
package com.solraria.tisweb.osgi.rtm.companycard.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class CompanyCardDto {
    private int accountId;
    private String companyCardNumber;
    private String companyCardSerialNumber;
}
