/*
 * Defines a parsed data set that exposes its data files as a list.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.util.List;

public interface DtcoData extends Serializable {
    List<DtcoDataFile> getDataFiles();
}
