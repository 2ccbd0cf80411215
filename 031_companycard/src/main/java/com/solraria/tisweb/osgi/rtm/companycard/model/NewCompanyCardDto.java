/*
 * Carries the account id, host computer, card number, serial number and expiry date for a new
 * company card; Lombok generates accessors, a builder and constructors.
 */
package com.solraria.tisweb.osgi.rtm.companycard.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.Date;

@Builder
@Data
@NoArgsConstructor
@AllArgsConstructor
public class NewCompanyCardDto {

    private int accountId;
    private String hostComputer;
    private String companyCardNumber;
    private String companyCardSerialNumber;
    private Date expiryDate;

}
