/*
 * Lombok data holder implementing ApplicationIdentification2v2. It carries a signature flag, a
 * following-data length and counts of border crossing, load/unload and load type records.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class DriverCardApplicationIdentificationGeneration2v2 implements ApplicationIdentification2v2 {
    private boolean signatureVerified;

    private int lengthOfFollowingData;
    private int noOfBorderCrossingRecords;
    private int noOfLoadUnloadRecords;
    private int noOfLoadTypeEntryRecords;
    private int vuConfigurationLengthRange;
}
