/*
 * Download-data view of a VDO unit: a required VIN, an optional VRN and registration nation, plus
 * the raw data.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.facade;

import com.solraria.tisweb.dmm.dtco.parser.api.model.NationCode;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VdoDtcoData;

import java.util.Optional;

public interface Vdo extends DownloadableData {

    Optional<String> getVrn();

    String getVin();

    Optional<NationCode> getRegistrationCountry();

    VdoDtcoData getRaw();
}
