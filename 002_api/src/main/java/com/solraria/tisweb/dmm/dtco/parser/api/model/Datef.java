package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;

import lombok.Data;

/**
 * Datef: BCD year (yyyy), month (mm) and day (dd).
 */
@Data
public class Datef implements Serializable {
    /**
     * The digits stay text; month and day are not range-checked here.
     */
    private String year;
    private String month;
    private String day;
}
