/*
 * Reads chosen elementary files from a smart card through APDU commands and joins them into one
 * byte array, and writes a download timestamp into each application on a card. Each card session
 * runs inside a callback passed to the scanner, and the terminal observer is stopped for the
 * session and restarted in a finally block. Reading walks the master file template from
 * CardStructureProvider. For each dedicated file it selects the application by generation, reads
 * the three-byte application identification, picks a matching application template, resizes its
 * variable-length files and then reads each accepted file. Every file read gives a header, the raw
 * data and, for signed files, a hash-and-signature block built through the ApduFacade, while the
 * public read methods differ only in the predicate that accepts files.
 */
package com.solraria.tisweb.dmm.tacho.cardreader.core;

import com.solraria.tisweb.dmm.tacho.cardreader.api.ApduException;
import com.solraria.tisweb.dmm.tacho.cardreader.api.ApduFacade;
import com.solraria.tisweb.dmm.tacho.cardreader.api.ApduResponse;
import com.solraria.tisweb.dmm.tacho.cardreader.api.AutoCloseableCard;
import com.solraria.tisweb.dmm.tacho.cardreader.api.CardFile;
import com.solraria.tisweb.dmm.tacho.cardreader.api.CardReader;
import com.solraria.tisweb.dmm.tacho.cardreader.api.CardReaderException;
import com.solraria.tisweb.dmm.tacho.cardreader.api.CardScanner;
import com.solraria.tisweb.dmm.tacho.cardreader.api.DedicatedFile;
import com.solraria.tisweb.dmm.tacho.cardreader.api.DownloadDateUpdateException;
import com.solraria.tisweb.dmm.tacho.cardreader.api.ElementaryFile;
import com.solraria.tisweb.dmm.tacho.cardreader.api.ElementaryFileDetails;
import com.solraria.tisweb.dmm.tacho.cardreader.api.exception.TerminalNotPresentException;
import com.solraria.tisweb.dmm.tacho.cardreader.api.model.ApplicationIdentification;
import com.solraria.tisweb.dmm.tacho.cardreader.api.model.CardStructureVersion;
import com.solraria.tisweb.dmm.tacho.cardreader.api.model.EquipmentType;
import com.solraria.tisweb.dmm.tacho.cardreader.api.model.StructureIndex;
import com.solraria.tisweb.dmm.tacho.cardreader.api.model.Type;
import com.solraria.tisweb.dmm.tacho.cardreader.api.observer.SmartCardTerminalObserver;
import com.solraria.tisweb.dmm.tacho.cardreader.core.model.ApplicationIdentificationDto;
import com.solraria.tisweb.dmm.tacho.cardreader.core.model.ElementaryFileNames;
import com.solraria.tisweb.dmm.tacho.cardreader.core.xml.CardStructureProvider;
import com.solraria.tisweb.dmm.tacho.cardreader.core.xml.DefaultApplicationID;
import com.solraria.tisweb.dmm.tacho.cardreader.core.xml.DefaultDedicatedFile;
import com.solraria.tisweb.dmm.tacho.cardreader.core.xml.ElementaryFileDto;
import com.solraria.tisweb.dmm.tacho.cardreader.core.xml.FileIdentifierImpl;
import com.solraria.tisweb.dmm.tacho.cardreader.core.xml.MasterFile;
import com.solraria.tisweb.dmm.tacho.cardreader.util.ByteUtil;

import java.lang.reflect.InvocationTargetException;
import java.time.temporal.Temporal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.smartcardio.Card;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.beanutils.BeanUtils;

/**
 * The three collaborators come from the Lombok-generated constructor. The observer is null-checked
 * before every use, so it may be absent, while the facade and scanner are used without checks.
 */
@Slf4j
@RequiredArgsConstructor
public class CardReaderImpl implements CardReader {

    /**
     * One equipment-type byte followed by two structure-version bytes. It serves both as the
     * length of the template built for the identification file and as the exact length that read
     * must return.
     */
    private static final int APPLICATION_IDENTIFICATION_IDENTIFIER_AND_GENERATION_LENGTH = 3;

    private final ApduFacade apduFacade;
    private final CardScanner scanner;
    private final SmartCardTerminalObserver smartCardTerminalObserver;

    /**
     * Accepts every elementary file. An empty result becomes the "Card is not present" exception,
     * but doReadCard also returns empty when the terminal is unavailable, the card is not a driver
     * card or no file yielded bytes.
     */
    public byte[] readCard() throws CardReaderException {
        Optional<byte[]> result = doReadCard(elementaryFile -> true);
        if (!result.isPresent()) {
            throw new CardReaderException("Card is not present");
        }
        return result.get();
    }

    @Override
    public Optional<byte[]> readIdentification() throws CardReaderException {
        // Names are compared case-insensitively with the enum constant names, so only the
        // identification and ICC files are read.
        return doReadCard(ef -> Stream.of(ElementaryFileNames.IDENTIFICATION, ElementaryFileNames.ICC)
                .map(ElementaryFileNames::name)
                .anyMatch(name -> elementaryFileNameMatches(ef, name)));
    }

    @Override
    public Optional<byte[]> readIdentificationWithActivity() throws CardReaderException {
        // Same as readIdentification, plus the application identification and driver activity data
        // files.
        return doReadCard(ef -> Stream.of(
                ElementaryFileNames.IDENTIFICATION,
                ElementaryFileNames.APPLICATION_IDENTIFICATION,
                ElementaryFileNames.DRIVER_ACTIVITY_DATA,
                ElementaryFileNames.ICC)
                .map(ElementaryFileNames::name)
                .anyMatch(name -> elementaryFileNameMatches(ef, name)));
    }

    @Override
    public void updateCardDownloadTimestamp(Temporal actualTime) throws DownloadDateUpdateException {
        // A null or empty template is an IllegalStateException here, not a
        // DownloadDateUpdateException.
        List<DedicatedFile> applications = CardStructureProvider.getCardDownloadUpdateStructure();
        if (applications == null || applications.isEmpty()) {
            throw new IllegalStateException("Could not read card download update template");
        }

        try {
            // The callback returns a marker object only when every application was updated. A
            // failed update therefore also produces an empty result, which is reported with the
            // "Card is not present" message.
            Optional<Object> updateResult = scanner.readCard(c -> {
                if (updateCardDownloadTimestamp(actualTime, applications, c)) {
                    return Optional.of(new Object());
                } else {
                    return Optional.empty();
                }
            });

            if (!updateResult.isPresent()) {
                throw new IllegalStateException("Card is not present");
            }
        } catch (TerminalNotPresentException e) {
            throw new IllegalStateException("Terminal is not available", e);
        }
    }

    /**
     * The card is closed by try-with-resources before the catch and finally blocks run, so the
     * observer restarts after the card is closed. Any exception, including one from updateDate, is
     * logged and turned into false.
     */
    private Boolean updateCardDownloadTimestamp(Temporal actualTime, List<DedicatedFile> applications, AutoCloseableCard card) {
        try (card) {
            stopSmartCardObserver();
            for (DedicatedFile cardFile : applications) {
                boolean response = selectApplication(card, cardFile.getGeneration());
                // A failed application select is only logged, and the loop still goes on to write
                // this application's file.
                if (!response) {
                    log.info("Could not select application for generation: " + cardFile.getGeneration());
                }
                // Only the first elementary file of each template application is written, and
                // updateDate rejects it unless it has the card download name. An empty list throws
                // inside the try block and so yields false.
                ElementaryFile ef = cardFile.getElementaryFiles().get(0);
                updateDate(ef, card, TimeConverter.convert(actualTime));
            }
            return true;
        } catch (Exception e) {
            log.error("Could not update card download data", e);
            return false;
        } finally {
            startSmartCardObserver();
        }
    }

    /**
     * The select must come first because the update command takes no file argument and writes to
     * whatever file the card has selected. A rejected select or update becomes a
     * DownloadDateUpdateException.
     */
    private void updateDate(ElementaryFile elementaryFile, Card card, byte[] data)
            throws DownloadDateUpdateException, ApduException {
        if (!elementaryFileNameMatches(elementaryFile, ElementaryFileNames.CARD_DOWNLOAD.name())) {
            throw new IllegalArgumentException("Elementary file is not a CardDownload EF_G1");
        }

        ApduResponse selectResponse = apduFacade.select(card, elementaryFile);
        if (!selectResponse.isPositive()) {
            throw new DownloadDateUpdateException("Could not select CardDownload EF_G1");
        }

        ApduResponse updateResponse = apduFacade.update(card, data);
        if (!updateResponse.isPositive()) {
            throw new DownloadDateUpdateException("Could not update card download data");
        }
    }

    private Optional<byte[]> doReadCard(Predicate<ElementaryFile> efAcceptance) throws CardReaderException {
        // A null template is an IllegalStateException, while a missing terminal only gives an
        // empty result below.
        MasterFile mf = CardStructureProvider.getCompleteCardStructure();
        if (mf == null) {
            throw new IllegalStateException("Could not read card structure template");
        }

        try {
            Optional<byte[]> result = scanner.readCard(c -> doReadCard(efAcceptance, mf, c));
            if (!result.isPresent()) {
                log.info("Card is not present");
            }
            return result;
        } catch (TerminalNotPresentException e) {
            log.error("Terminal is not available", e);
            return Optional.empty();
        }
    }

    /**
     * Files are read in template order, so the flattened bytes follow the master file's order.
     * Top-level elementary files must pass both the predicate and canReadElementaryFile, while
     * dedicated files are filtered per file in parseDedicatedFile.
     */
    private Optional<byte[]> doReadCard(Predicate<ElementaryFile> efAcceptance, MasterFile mf, AutoCloseableCard card)
            throws ApduException {
        try {
            stopSmartCardObserver();

            List<byte[]> fileBytes = new ArrayList<>();

            for (CardFile cardFile : mf.getFiles()) {
                if (cardFile instanceof DefaultDedicatedFile) {
                    List<byte[]> dedicatedFile = parseDedicatedFile(card, (DefaultDedicatedFile) cardFile, efAcceptance);
                    fileBytes.addAll(dedicatedFile);
                }
                if (cardFile instanceof ElementaryFile) {
                    ElementaryFile elementaryFile = (ElementaryFile) cardFile;
                    if (efAcceptance.test(elementaryFile) && canReadElementaryFile(elementaryFile, card)) {
                        Optional<byte[]> block = readElementaryFile(elementaryFile, card);
                        block.ifPresent(fileBytes::add);
                    }
                }
            }

            // The equipment check runs only after all reads, so a non-driver card is still read in
            // full before its bytes are dropped.
            if (!isDriverCard(card)) {
                return Optional.empty();
            }

            // No accepted file yielding bytes gives an empty result instead of a zero-length
            // array.
            return Optional.ofNullable(fileBytes.size() > 0 ? ByteUtil.flat(fileBytes) : null);
        } finally {
            startSmartCardObserver();
        }
    }

    /**
     * Returns false only when the identification file is read and its first byte maps to a known
     * type other than DRIVER_CARD. An unreadable identification, or a byte with no known type
     * (null), counts as a driver card.
     */
    private boolean isDriverCard(AutoCloseableCard card) throws ApduException {
        Optional<ApplicationIdentificationDto> applicationIdentificationDto = readApplicationIdentification(card);
        if (applicationIdentificationDto.isPresent()) {
            EquipmentType equipmentType = applicationIdentificationDto.get().getEquipmentType();
            if (equipmentType != null && !equipmentType.equals(EquipmentType.DRIVER_CARD)) {
                return false;
            }
        }
        return true;
    }


    /**
     * GEN_1 files can always be attempted. For any other generation, that generation's application
     * must be selectable and must match a template. The master file 3F00 is then selected again,
     * so the following select of the top-level file starts from the master file instead of from
     * the application just selected.
     */
    private boolean canReadElementaryFile(ElementaryFile elementaryFile, Card card) throws ApduException {
        if (StructureIndex.GEN_1 != elementaryFile.getGeneration()) {
            Optional<DedicatedFile> application = findApplication(card, elementaryFile.getGeneration());
            if (application.isPresent()) {
                ElementaryFile mf = ElementaryFileDto.create("mf", FileIdentifierImpl.of(new byte[]{0x3F, 0x00}), 0);
                ApduResponse selectResponse = apduFacade.select(card, mf);
                return selectResponse.isPositive();
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads every accepted file of the matched template in template order and drops those that
     * yield nothing. ApduException passes through unchanged, and any other failure, such as a bad
     * length or hash error, is wrapped as "Could not parse application data".
     */
    private List<byte[]> parseDedicatedFile(Card card, DefaultDedicatedFile cardFile, Predicate<ElementaryFile> efAcceptance)
            throws ApduException {
        try {
            List<ElementaryFile> contents = readDedicatedFile(card, cardFile);

            List<ElementaryFile> efAccepted = contents.stream()
                    .filter(efAcceptance)
                    .collect(Collectors.toList());
            List<Optional<byte[]>> result = new ArrayList<>();
            for (ElementaryFile el : efAccepted) {
                result.add(readElementaryFile(el, card));
            }
            return result.stream()
                    .filter(Optional::isPresent)
                    .map(Optional::get)
                    .collect(Collectors.toList());
        } catch (ApduException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("Could not parse application data", e);
        }
    }

    /**
     * Gives empty when select or read is rejected. When checkIfPresent is set and every byte is
     * zero, the file also counts as absent, e.g. the data {0x00, 0x00, 0x00} gives empty while
     * {0x00, 0x01} is kept.
     */
    private Optional<byte[]> readElementaryFile(ElementaryFile cardFile, Card card) throws ApduException {
        Optional<byte[]> optionalCardData = read(card, cardFile);

        if (!optionalCardData.isPresent()) {
            return Optional.empty();
        }

        byte[] rawCardData = optionalCardData.get();

        if (cardFile.checkIfPresent()) {
            boolean isPresent = verifyPresenceOfElementaryFileContent(rawCardData);
            if (!isPresent) {
                return Optional.empty();
            }
        }

        // The header carries the raw data length, so a 10-byte file gets a header built for length
        // 10, and the signature block follows with its own header.
        byte[] header = apduFacade.getHeader(cardFile, Type.EF, rawCardData.length);

        byte[] allRawData = ByteUtil.concat(header, rawCardData);

        // The signature is computed right after the read, and the hash call receives no file, so
        // this order keeps the just-read file as the card's current selection.
        return Optional.of(ByteUtil.concat(allRawData, getSignature(card, cardFile)));
    }

    /**
     * Returns true at the first non-zero byte, and an empty array counts as not present.
     */
    private boolean verifyPresenceOfElementaryFileContent(final byte[] rawCardData) {
        for (final byte b : rawCardData) {
            if (b != 0x00) {
                return true;
            }
        }

        return false;
    }


    /**
     * Unsigned files get a zero-length array, so the concatenation adds nothing.
     */
    private byte[] getSignature(Card card, ElementaryFile elementaryFile) throws ApduException {
        if (!elementaryFile.isSignature()) {
            return new byte[0];
        }

        Optional<byte[]> optionalSignatureData = generateSignature(elementaryFile, card);
        return optionalSignatureData.orElse(new byte[0]);
    }

    /**
     * The hash command runs first and must succeed, otherwise an IllegalStateException carries its
     * response code. The returned signature must have one of the algorithm's listed lengths and is
     * returned with its own SIGNATURE header.
     */
    private Optional<byte[]> generateSignature(ElementaryFile elementaryFile, Card card) throws ApduException {
        final ApduFacade.HashAlgorithm algorithm = getHashAlgorithm(elementaryFile);
        final ApduResponse readPerformHashOfFileDataResponse = apduFacade.performHash(card, algorithm);
        if (!readPerformHashOfFileDataResponse.isPositive()) {
            throw new IllegalStateException("Could not perform hash of file. Response: "
                    + readPerformHashOfFileDataResponse.getResponseCode());
        }

        ApduResponse signatureResponse = readSignatureData(elementaryFile, card, algorithm);

        byte[] signature = signatureResponse.getData();
        if (!algorithm.getLengths().contains(signature.length)) {
            throw new IllegalStateException("Signature length is not equal expected algorithm length");
        }
        byte[] signatureHeader = apduFacade.getHeader(elementaryFile, Type.SIGNATURE, signature.length);
        return Optional.of(ByteUtil.concat(signatureHeader, signature));
    }


    /**
     * Tries the algorithm's lengths from largest to smallest and returns the first positive
     * response. For example, with lengths 2 and 5 it tries 5 first and then 2. The dedicated file
     * is present here because getHashAlgorithm already required it before any signature command
     * ran.
     */
    private ApduResponse readSignatureData(ElementaryFile elementaryFile, Card card,
                                           ApduFacade.HashAlgorithm algorithm) throws ApduException {
        List<Integer> hashLengths = new ArrayList<>(algorithm.getLengths());
        hashLengths.sort(Comparator.reverseOrder());

        // A placeholder so that the error message has a response code even if no length was tried.
        ApduResponse signatureResponse = new IndeterminateApduResponse();
        for (int hashLength : hashLengths) {
            signatureResponse = apduFacade.readSignature(card, hashLength);
            if (signatureResponse.isPositive()) {
                return signatureResponse;
            }
        }
        Optional<DedicatedFile> dedicatedFile = elementaryFile.getDedicatedFile();
        StructureIndex generation = dedicatedFile.get().getGeneration();
        throw new IllegalStateException(String.format("Could not recover signature from card for ef %s %s. Response: %s",
                elementaryFile.getName(), generation, signatureResponse.getResponseCode()));
    }


    /**
     * The generation of the owning dedicated file decides the algorithm: GEN_1 uses SHA_1, GEN_2
     * uses SHA_2, and any other generation, or a file with no dedicated file, throws
     * IllegalArgumentException.
     */
    private ApduFacade.HashAlgorithm getHashAlgorithm(ElementaryFile elementaryFile) {
        Optional<DedicatedFile> optDedicatedFile = elementaryFile.getDedicatedFile();
        DedicatedFile dedicatedFile = optDedicatedFile.orElseThrow(() -> new IllegalArgumentException("There has to be dedicated file attached to generate signature"));

        StructureIndex structureIndex = dedicatedFile.getGeneration();
        if (StructureIndex.GEN_1.equals(structureIndex)) {
            return ApduFacade.HashAlgorithm.SHA_1;
        } else if (StructureIndex.GEN_2.equals(structureIndex)) {
            return ApduFacade.HashAlgorithm.SHA_2;
        } else {
            throw new IllegalArgumentException("Unsupported structure index for hash algorithm selection: " + structureIndex);
        }
    }


    /**
     * A rejected select or read gives an empty result. Data shorter than the file's minimum or
     * longer than its maximum throws, and any IllegalStateException raised in this block is
     * rewrapped with the file name.
     */
    private Optional<byte[]> read(Card card, ElementaryFile cardFile) throws ApduException {
        try {
            log.info("Reading ef: " + cardFile.getName());

            ApduResponse selectResponse = apduFacade.select(card, cardFile);
            if (!selectResponse.isPositive()) {
                return Optional.empty();
            }

            ApduResponse readBinaryDataResponse = apduFacade.read(card, cardFile);
            if (!readBinaryDataResponse.isPositive()) {
                return Optional.empty();
            }

            byte[] data = readBinaryDataResponse.getData();

            if (data.length < cardFile.getMinLength() || data.length > cardFile.getMaxLength()) {
                throw new IllegalStateException(String.format("Retrieved data length for block %s is invalid.", cardFile.getName()));
            }

            return Optional.of(data);
        } catch (IllegalStateException e) {
            throw new IllegalStateException("Could not read ef " + cardFile.getName(), e);
        }
    }

    /**
     * Reads the elementary files of a dedicated file
     *
     * @param card     {@link Card} object
     * @param cardFile {@link DefaultDedicatedFile} object
     */
    private List<ElementaryFile> readDedicatedFile(Card card, DefaultDedicatedFile cardFile) throws ApduException {
        // Any failed step gives an empty list, so the dedicated file adds no bytes. Only its
        // generation is used: the files returned come from the application template matched by the
        // card's own identification.
        boolean isApplicationAvailable = selectApplication(card, cardFile.getGeneration());
        if (!isApplicationAvailable) {
            return Collections.emptyList();
        }
        // check application ID
        Optional<ApplicationIdentificationDto> applicationIdentificationOpt = readApplicationIdentification(card);
        if (!applicationIdentificationOpt.isPresent()) {
            return Collections.emptyList();
        }
        ApplicationIdentificationDto aid = applicationIdentificationOpt.get();

        Optional<DedicatedFile> applicationTemplateOpt = findDedicatedFile(CardStructureProvider.getApplications(), aid);
        if (!applicationTemplateOpt.isPresent()) {
            return Collections.emptyList();
        }
        DedicatedFile applicationTemplate = applicationTemplateOpt.get();

        // Without an identification file in the template, variable lengths could not be filled, so
        // the application is skipped.
        List<ElementaryFile> applicationIdentificationEFs = applicationTemplate.getApplicationIdentificationFiles();
        if (applicationIdentificationEFs.isEmpty()) {
            log.info("Could not find EF_G1 ApplicationIdentification");
            return Collections.emptyList();
        }

        Optional<ApplicationIdentification> applicationDetails =
                fillInApplicationIdentification(applicationIdentificationEFs, aid, card);
        // Lengths are set on the template's file objects in place before these same objects are
        // returned and read. If the identification cannot be filled, the template lengths stay as
        // they are.
        applicationDetails.ifPresent(applicationId -> setLengthValuesOfVariableLengthFiles(applicationTemplate, applicationId));
        return applicationTemplate.getElementaryFiles();
    }


    /**
     * Same steps as the start of readDedicatedFile, without reading any files. It is used only to
     * decide whether a non-GEN_1 top-level file can be read.
     */
    private Optional<DedicatedFile> findApplication(Card card, StructureIndex generation) throws ApduException {
        boolean isApplicationAvailable = selectApplication(card, generation);
        if (!isApplicationAvailable) {
            return Optional.empty();
        }
        Optional<ApplicationIdentificationDto> applicationIdentificationOpt = readApplicationIdentification(card);
        if (!applicationIdentificationOpt.isPresent()) {
            return Optional.empty();
        }
        ApplicationIdentificationDto aid = applicationIdentificationOpt.get();

        Optional<DedicatedFile> applicationTemplateOpt = findDedicatedFile(CardStructureProvider.getApplications(), aid);
        return applicationTemplateOpt;
    }


    /**
     * The first applicable template in list order wins when several match.
     */
    private Optional<DedicatedFile> findDedicatedFile(List<DedicatedFile> availableFiles,
                                                      ApplicationIdentificationDto aid) {
        return availableFiles.stream()
                .filter(app -> app.isApplicable(aid))
                .findFirst();
    }

    /**
     * Fills in {@link ApplicationIdentification} depending on the generation files which were found in card
     *
     * @param appIdFiles the application identification elementary files to read
     * @param aid        {@link ApplicationIdentificationDto}
     * @param card       {@link Card}
     */
    private Optional<ApplicationIdentification> fillInApplicationIdentification(List<ElementaryFile> appIdFiles,
                                                                                ApplicationIdentificationDto aid, Card card) throws ApduException {
        // The GEN_1 file is stored under a fixed key even when its read is empty, and a later
        // GEN_1 file would overwrite it. Files of other generations are stored under their own
        // names only when their read returned data. A null result from fill becomes an empty
        // Optional.
        Map<String, Optional<byte[]>> dataMap = new HashMap<>();
        for (ElementaryFile appIdFile : appIdFiles) {

            if (appIdFile.getGeneration().equals(StructureIndex.GEN_1)) {
                Optional<byte[]> optionalResult = read(card, appIdFile);
                dataMap.put("GEN1_BYTE_DATA", optionalResult);
            } else {
                Optional<byte[]> optionalResult = read(card, appIdFile);
                if (optionalResult.isPresent()) {
                    dataMap.put(appIdFile.getName(), optionalResult);
                }
            }
        }
        return Optional.ofNullable(ApplicationIdentificationDto.fill(aid, dataMap));
    }

    /**
     * For each file with details that name a property, the property is read by name from the
     * identification bean and parsed as an int. A positive count replaces the file length; for
     * example, a value of "12" passes 12 to calculateBlockVariableLength. Zero or negative leaves
     * the template length unchanged. A null or non-numeric value throws NumberFormatException,
     * which is not caught here.
     */
    private void setLengthValuesOfVariableLengthFiles(DedicatedFile applicationTemplate,
                                                      ApplicationIdentification applicationProperties) {
        for (ElementaryFile f : applicationTemplate.getElementaryFiles()) {
            Optional<ElementaryFileDetails> optionalDetails = f.getDetails();
            if (optionalDetails.isPresent()) {
                ElementaryFileDetails details = optionalDetails.get();
                String property = details.getProperty();
                if (property == null || property.isEmpty()) {
                    continue;
                }
                try {
                    int variableElementsCount = Integer.parseInt(
                            BeanUtils.getProperty(applicationProperties, details.getProperty()));
                    if (variableElementsCount > 0) {
                        f.setLength(details.calculateBlockVariableLength(variableElementsCount));
                    }
                } catch (NoSuchElementException | InvocationTargetException | IllegalAccessException | NoSuchMethodException e) {
                    throw new IllegalStateException("Could not retrieve value for property " + details.getProperty(), e);
                }
            }
        }
    }

    /**
     * Reads application ID in a correct manner
     *
     * @param card {@link Card} object
     */
    private Optional<ApplicationIdentificationDto> readApplicationIdentification(Card card) throws ApduException {
        // Builds a template for the identification file on the fly and reads it from whichever
        // application is currently selected. Any length other than 3 is treated as no
        // identification.
        ElementaryFile fakeFile = ElementaryFileDto.create(
                ElementaryFileNames.APPLICATION_IDENTIFICATION.name(),
                new FileIdentifierImpl(ElementaryFileNames.APPLICATION_IDENTIFICATION.getIdentifier()),
                APPLICATION_IDENTIFICATION_IDENTIFIER_AND_GENERATION_LENGTH
        );
        Optional<byte[]> optionalResponse = read(card, fakeFile);
        if (!optionalResponse.isPresent()) {
            return Optional.empty();
        }

        byte[] data = optionalResponse.get();
        if (data.length != APPLICATION_IDENTIFICATION_IDENTIFIER_AND_GENERATION_LENGTH) {
            return Optional.empty();
        }

        // The first byte is mapped to an equipment type, which may be null as isDriverCard allows,
        // and the next two bytes form the structure version.
        return Optional.of(new ApplicationIdentificationDto(
                EquipmentType.getByValue(data[0]),
                new CardStructureVersion(data[1], data[2])));
    }

    /**
     * Select an application
     */
    private boolean selectApplication(Card card, StructureIndex cardStructure) throws ApduException {
        // Returns true only when the card accepts the select of this generation's application ID.
        ApduResponse response = apduFacade.select(card, DefaultApplicationID.getByGeneration(cardStructure));
        return response.isPositive();
    }

    /**
     * Does nothing when no observer was supplied, and likewise for stopping.
     */
    private void startSmartCardObserver() {
        if (smartCardTerminalObserver != null) {
            smartCardTerminalObserver.start();
        }
    }

    private void stopSmartCardObserver() {
        if (smartCardTerminalObserver != null) {
            smartCardTerminalObserver.stop();
        }
    }

    /**
     * Case-insensitive, so template names need not match the enum constant's case.
     */
    private boolean elementaryFileNameMatches(ElementaryFile eF, String fileName) {
        return eF.getName().equalsIgnoreCase(fileName);
    }

    /**
     * Never positive, carries no data and reports the fixed code FFFF. It serves only as the
     * starting value in readSignatureData.
     */
    private static class IndeterminateApduResponse implements ApduResponse {
        @Override
        public boolean isPositive() {
            return false;
        }

        @Override
        public byte[] getBytes() {
            return getResponseCodeBytes();
        }

        @Override
        public byte[] getData() {
            return new byte[0];
        }

        @Override
        public byte[] getResponseCodeBytes() {
            return new byte[]{(byte) 0xFF, (byte) 0xFF};
        }

        @Override
        public String getResponseCode() {
            return "FFFF";
        }

        @Override
        public boolean containsData() {
            return false;
        }
    }
}
