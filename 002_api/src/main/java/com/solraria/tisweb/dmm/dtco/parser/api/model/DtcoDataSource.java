package com.solraria.tisweb.dmm.dtco.parser.api.model;

import lombok.Generated;
import lombok.Getter;

public enum DtcoDataSource {
    CARD("card"), VU("vu");

    @Getter
    private String key;

    public static DtcoDataSource getByKey(String value) {
        for (DtcoDataSource source : DtcoDataSource.values()) {
            if (source.getKey().equalsIgnoreCase(value)) {
                return source;
            }
        }
        throw new IllegalArgumentException("There is no data source for key:" + value);
    }

    @Generated
    DtcoDataSource(String key) {
        this.key = key;
    }
}
