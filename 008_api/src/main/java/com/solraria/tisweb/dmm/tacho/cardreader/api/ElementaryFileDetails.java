/*
 * Sizing data for a record-based file: a property name, record length, type count, extra size, and
 * a block length calculated from a given number.
 */
package com.solraria.tisweb.dmm.tacho.cardreader.api;

public interface ElementaryFileDetails {
    String getProperty();

    int getRecordLength();

    int getTypeCount();

    int getAdditionalSize();

    int calculateBlockVariableLength(int number);
}
