/*
 * Reads driver cards through the given card reader and turns the raw bytes into driver identity
 * data, using one driver card parser built in the constructor. The three read methods are
 * synchronized on the service instance, so their reads through the shared reader don't overlap.
 * The timestamp update and getDriverInfo on supplied bytes are not synchronized. Identity lookups
 * parse the bytes and build a DriverIdentification from the generation 1 card block. A full read
 * returns the raw bytes only if they parse and pass the validity checks.
 */
package com.solraria.tisweb.osgi.dmm.device.core.drivercard;

import com.solraria.tisweb.dmm.dtco.parser.api.DtcoDataParser;
import com.solraria.tisweb.dmm.dtco.parser.api.DtcoDataParserFactory;
import com.solraria.tisweb.dmm.dtco.parser.api.DtcoException;
import com.solraria.tisweb.dmm.dtco.parser.api.model.CardActivityDailyRecord;
import com.solraria.tisweb.dmm.dtco.parser.api.model.CardDownload;
import com.solraria.tisweb.dmm.dtco.parser.api.model.CardDriverActivity;
import com.solraria.tisweb.dmm.dtco.parser.api.model.CardDtcoGeneration1;
import com.solraria.tisweb.dmm.dtco.parser.api.model.CardIdentification;
import com.solraria.tisweb.dmm.dtco.parser.api.model.DriverCardDtcoData;
import com.solraria.tisweb.dmm.dtco.parser.api.model.Generation;
import com.solraria.tisweb.dmm.dtco.parser.api.model.HolderName;
import com.solraria.tisweb.dmm.dtco.parser.api.model.Identification;
import com.solraria.tisweb.dmm.dtco.parser.api.model.NationCode;
import com.solraria.tisweb.dmm.dtco.parser.core.parsers.root.DtcoParserFactoryBuilder;
import com.solraria.tisweb.dmm.tacho.cardreader.api.CardReader;
import com.solraria.tisweb.dmm.tacho.cardreader.api.CardReaderException;
import com.solraria.tisweb.dmm.tacho.cardreader.api.DownloadDateUpdateException;
import com.solraria.tisweb.osgi.dmm.device.api.drivercard.DriverCardService;
import com.solraria.tisweb.osgi.dmm.device.api.drivercard.DriverIdentification;

import java.io.ByteArrayInputStream;
import java.time.Instant;
import java.time.temporal.Temporal;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Callable;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class DefaultDriverCardService implements DriverCardService {
    private final CardReader cardReader;
    private final DtcoDataParser<DriverCardDtcoData> driverCardParser;

    public DefaultDriverCardService(CardReader cardReader) {
        this.cardReader = cardReader;
        // The factory is only needed to create the parser, so it is not kept.
        DtcoDataParserFactory simpleParserFactory = new DtcoParserFactoryBuilder().build();
        driverCardParser = simpleParserFactory.createFor(DriverCardDtcoData.class);
    }

    @Override
    public synchronized List<DriverIdentification> getDriverInfoFromConnectedDriverCards() {
        return getDriverDataFromConnectedDriverCards();
    }

    @Override
    public synchronized Optional<DriverIdentification> getDriverInfoWithoutFirstActivityFromConnectedDriverCard() throws Exception {
        Optional<byte[]> bytes = cardReader.readIdentification();
        return bytes.isPresent() ? getDriverInfo(bytes.get()) : Optional.empty();
    }

    @Override
    public synchronized Optional<byte[]> readDataFromDriverCard() {
        log.info("Reading data from the driver card");
        Optional<byte[]> bytes = readData();
        if (bytes.isPresent()) {
            log.info("Read out {} data from the driver card", bytes.get().length);
        } else {
            log.error("Could not read out data from the driver card");
        }
        return bytes;
    }

    @Override
    public void updateCardDownloadTimeStamp(Temporal actualTime) {
        try {
            cardReader.updateCardDownloadTimestamp(actualTime);
        } catch (DownloadDateUpdateException e) {
            log.info("Could not update card download timestamp");
        }
    }

    @Override
    public Optional<DriverIdentification> getDriverInfo(byte[] driverCardContent) throws Exception {
        return getDriverIdentification(() -> driverCardContent);
    }

    private List<DriverIdentification> getDriverDataFromConnectedDriverCards() {
        try {
            Optional<byte[]> bytes = cardReader.readIdentificationWithActivity();
            if (bytes.isPresent()) {
                // A missing identification becomes an empty list rather than a list holding null.
                return getDriverInfo(bytes.get()).map(Collections::singletonList)
                        .orElseGet(Collections::emptyList);
            }
        } catch (Exception e) {
            log.error("Could not read driver identification", e);
        }

        return Collections.emptyList();
    }

    /**
     * Adds logging around getDriverIdentification and passes its result through unchanged.
     */
    private Optional<DriverIdentification> getDriverInfo(Callable<byte[]> bytesSupplier) throws Exception {
        log.info("Collecting information about the driver");

        Optional<DriverIdentification> driverIdentification = getDriverIdentification(bytesSupplier);

        if (driverIdentification.isPresent()) {
            return driverIdentification;
        } else {
            log.info("Could not read driver info");
            return Optional.empty();
        }
    }

    private Optional<byte[]> readData() {
        try {
            // The whole card is parsed only to check it. What is returned is the raw byte array,
            // not the parsed model.
            byte[] bytes = cardReader.readCard();
            DriverCardDtcoData data = driverCardParser.parse(new ByteArrayInputStream(bytes));

            // The null check on the generation 1 block must come first, because isValid reads that
            // block without checking it.
            if (data != null && data.getCardDtcoGeneration1() != null && isValid(data)) {
                return Optional.of(bytes);
            }

            log.info("Could not read valid data.");
        } catch (DtcoException e) {
            log.info("Could not read valid data.", e);
        } catch (CardReaderException e) {
            log.info("Could not read card.", e);
        }

        return Optional.empty();
    }

    /**
     * Checks, in this order, that the download block, the last card download, the ICC and the
     * identification are present. The first missing item is logged and the data is rejected.
     */
    private boolean isValid(DriverCardDtcoData data) {
        if (!data.getCardDtcoGeneration1().getCardDownload().isPresent()) {
            log.info("read an invalid data. Card data is null");
            return false;
        }

        if (!data.getCardDtcoGeneration1().getCardDownload().flatMap(CardDownload::getLastCardDownload).isPresent()) {
            log.info("read an invalid data. Last Card Download is null");
            return false;
        }

        if (data.getIcc() == null) {
            log.info("read an invalid data. ICC is null");
            return false;
        }

        if (!data.getCardDtcoGeneration1().getIdentification().isPresent()) {
            log.info("read an invalid data. Identifier is null");
            return false;
        }

        return true;
    }

    private Optional<DriverIdentification> getDriverIdentification(Callable<byte[]> bytesSupplier) throws Exception {
        // The supplier is called here, so any exception it throws propagates out of this method.
        DriverCardDtcoData driverCardDtcoData = driverCardParser.parse(new ByteArrayInputStream(bytesSupplier.call()));
        if (driverCardDtcoData != null) {
            return buildDriverInfo(driverCardDtcoData);
        }

        return Optional.empty();
    }

    private Optional<DriverIdentification> buildDriverInfo(DriverCardDtcoData driverCardDtcoData) {
        CardDtcoGeneration1 cardDtcoGeneration1 = driverCardDtcoData.getCardDtcoGeneration1();

        if (cardDtcoGeneration1 == null) {
            log.warn("No cardDtcoGeneration1 data file read");
            return Optional.empty();
        }

        // The card counts as generation 2 whenever the parsed data includes a generation 2 block,
        // even though every other field is taken from the generation 1 block.
        Generation generation = driverCardDtcoData.getCardDtcoGeneration2().isPresent() ? Generation.GEN_2 : Generation.GEN_1;

        Optional<Identification> identification = cardDtcoGeneration1.getIdentification();
        if (!identification.isPresent()) {
            log.warn("No Identification block read");
            return Optional.empty();
        }
        CardIdentification cardIdentification = identification.get().getCardIdentification();
        NationCode issuingMemberState = cardIdentification.getCardIssuingMemberStateNationCode();

        Optional<Instant> firstActivityDate = Optional.empty();
        Optional<CardDriverActivity> activityData = driverCardDtcoData.getCardDtcoGeneration1().getActivityData();
        if (activityData.isPresent()) {
            // Takes only the first daily record in list order. It yields empty if there are no
            // records or if that record has no date, and later records are not searched.
            firstActivityDate = activityData.get().getCardActivityDailyRecords().stream()
                    .findFirst()
                    .map(CardActivityDailyRecord::getActivityRecordDate)
                    .filter(Optional::isPresent)
                    .map(Optional::get);
        }

        // The names are unwrapped through two getValue levels with no presence checks once the
        // identification block exists.
        HolderName cardHolderName = identification.get().getDriverCardHolderIdentification().getCardHolderName();
        String firstName = cardHolderName.getHolderFirstNames().getValue().getValue();
        String lastName = cardHolderName.getHolderSurname().getValue().getValue();

        DriverIdentification driverIdentification = DriverIdentification.builder()
                .driverCardIssuer(issuingMemberState.getNationString())
                .driverCardDriverId(cardIdentification.getCardNumber().getCardId())
                .firstActivityTime(firstActivityDate.orElse(null))
                .firstName(firstName)
                .lastName(lastName)
                .generation(generation)
                .build();

        return Optional.of(driverIdentification);
    }
}
