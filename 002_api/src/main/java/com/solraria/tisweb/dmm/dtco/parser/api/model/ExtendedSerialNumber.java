package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;

import lombok.Data;

@Data
public class ExtendedSerialNumber implements Serializable {
    private int serialNumber;

    private int month;

    private int year;

    private int type;

    private ManufacturerCode manufacturerCode;

    // value holds the month in the hundreds and the two-digit year below
    public void setMonthYear(int value) {
        // Integer division gives the month, e.g. 1224 splits into month 12 and year 24;
        // getMonthYear rebuilds 1224.
        this.month = value / 100;
        this.year = value - this.month * 100;
    }

    public int getMonthYear() {
        return month * 100 + year;
    }
}
