/*
 * Holds a card number, serial number, expiry date and member state code, with Lombok-generated
 * accessors, builder and constructors.
 */
package com.solraria.tisweb.osgi.rtm.companycard.model;

import com.fasterxml.jackson.annotation.JsonFormat;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.Date;

@Builder
@Data
@NoArgsConstructor
@AllArgsConstructor
public class UpdatableCompanyCardDto {

    private String companyCardNumber;
    private String companyCardSerialNumber;

    /**
     * Jackson writes and reads this field as year, month and day joined by hyphens, so any time of
     * day is not carried.
     */
    @JsonFormat(pattern = "yyyy-MM-dd")
    private Date expiryDate;

    private String memberStateCode;

}
