/*
 * Card-side view that adds the vehicles the card recorded, its generation, an optional
 * identification and the underlying raw parse data to the download timestamps.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.facade;

import com.solraria.tisweb.dmm.dtco.parser.api.model.DriverCardDtcoData;
import com.solraria.tisweb.dmm.dtco.parser.api.model.Generation;
import com.solraria.tisweb.dmm.dtco.parser.api.model.Identification;

import java.util.Optional;
import java.util.Set;

public interface DriverCard extends DownloadableData {
    Set<DriverCardVehicle> getDriverCardVehicles();

    Generation getGeneration();

    Optional<Identification> getIdentification();

    DriverCardDtcoData getRaw();
}
