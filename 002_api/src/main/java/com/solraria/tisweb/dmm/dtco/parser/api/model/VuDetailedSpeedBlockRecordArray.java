package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * Generation 2 record array (type, size, count) of detailed speed blocks.
 */
@Data
public class VuDetailedSpeedBlockRecordArray implements Serializable {
    /**
     * recordSize times noOfRecords gives the length of the array body. For example, 3 records of
     * 64 bytes take 192 bytes.
     */
    private int recordType;
    private int recordSize;
    private int noOfRecords;
    private List<VuDetailedSpeedBlock> records;
}
