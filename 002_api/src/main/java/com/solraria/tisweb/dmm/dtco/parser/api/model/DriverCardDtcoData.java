/*
 * Groups a driver card's identification blocks with its generation 1 data and an optional
 * generation 2 data set, and exposes them as a list of data files. The no-args constructor starts
 * generation 1 as an empty instance, while generation 2 stays null until supplied.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Data
@NoArgsConstructor
@Slf4j
public class DriverCardDtcoData implements Serializable, DtcoData {
    private CardIccIdentification icc;
    private CardChipIdentification ic;

    private CardDtcoGeneration1 cardDtcoGeneration1 = new CardDtcoGeneration1();

    private CardDtcoGeneration2 cardDtcoGeneration2;

    public DriverCardDtcoData(CardDtcoGeneration1 cardDtcoGeneration1) {
        super();
        this.cardDtcoGeneration1 = cardDtcoGeneration1;
    }

    public DriverCardDtcoData(CardDtcoGeneration1 cardDtcoGeneration1, CardDtcoGeneration2 cardDtcoGeneration2) {
        super();
        this.cardDtcoGeneration1 = cardDtcoGeneration1;
        this.cardDtcoGeneration2 = cardDtcoGeneration2;
    }

    @Override
    public List<DtcoDataFile> getDataFiles() {
        List<DtcoDataFile> result = new ArrayList<>();

        // Generation 1 is added first and without a check, so a null one set by a caller becomes a
        // null entry; the list holds one or two items.
        result.add(cardDtcoGeneration1);
        Optional.ofNullable(cardDtcoGeneration2).ifPresent(result::add);

        return result;
    }

    /**
     * Replaces the Lombok getter so callers must handle a missing generation 2.
     */
    public Optional<CardDtcoGeneration2> getCardDtcoGeneration2() {
        return Optional.ofNullable(cardDtcoGeneration2);
    }
}
