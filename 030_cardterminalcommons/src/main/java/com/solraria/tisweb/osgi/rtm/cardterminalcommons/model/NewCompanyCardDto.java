/*
 * Data holder for one company card assignment as read from the company card response; Lombok
 * generates the accessors, equals, both constructors and a builder.
 */
package com.solraria.tisweb.osgi.rtm.cardterminalcommons.model;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
@ToString
public class NewCompanyCardDto {

    private int accountId;
    private String hostComputer;
    private String companyCardNumber;
    private String companyCardSerialNumber;
    private Date expiryDate;
}
