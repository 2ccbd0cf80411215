/*
 * Identifies a certificate request by serial number, month, year, identifier string and
 * manufacturer.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;

import lombok.Data;

@Data
public class CertificateRequestId implements Serializable {

    private int requestSerialNumber;
    private int requestMonth;
    private int requestYear;

    private String crIdentifier;

    private ManufacturerCode manufacturerCode;

    /**
     * Splits one combined number into two fields. For example, 1223 gives month 1223/100 = 12 and
     * year 1223 - 1200 = 23.
     */
    public void setRequestMonthYear(int value){
        requestMonth = value/100;
        requestYear = value - (requestMonth*100);
    }


}
