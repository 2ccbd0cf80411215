/*
 * Groups the card's ICC, chip and generation-1 data, each starting as an empty instance rather
 * than null. Only the generation-1 part is exposed, both as the single data file and as the source
 * of the identification.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class DriverIdentificationDtcoData implements Serializable, DtcoData {

    @Setter
    private CardIccIdentification icc = new CardIccIdentification();

    @Setter
    private CardChipIdentification ic = new CardChipIdentification();

    @Setter
    private CardDtcoGeneration1 cardDtcoGeneration1 = new CardDtcoGeneration1();

    public Optional<Identification> get() {
        return cardDtcoGeneration1.getIdentification();
    }

    @Override
    public List<DtcoDataFile> getDataFiles() {
        return Collections.singletonList(cardDtcoGeneration1);
    }

}
