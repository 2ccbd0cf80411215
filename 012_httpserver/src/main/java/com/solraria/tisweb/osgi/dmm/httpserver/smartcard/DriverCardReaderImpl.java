/*
 * Reads driver card data through the card service and turns each outcome into a Response. The
 * dated upload fetches the current instant from the time checker, then reads the raw card bytes.
 * It builds a file name from the driver identity parsed out of those bytes and stamps the card
 * download time. It then sends a one-file CARD package through the multi-file sender and hands any
 * 2xx reply to the response handler. The undated upload passes the raw bytes straight to
 * quick-view analysis. The info lookup lists the connected cards.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.smartcard;

import com.solraria.tisweb.dmm.dtco.parser.api.model.NationCode;
import com.solraria.tisweb.dmm.dtco.parser.filename.DriverCardIdentificationData;
import com.solraria.tisweb.dmm.dtco.parser.filename.FilenamesFactory;
import com.solraria.tisweb.dmm.dtco.parser.filename.Generation;
import com.solraria.tisweb.osgi.dmm.device.api.drivercard.DriverCardService;
import com.solraria.tisweb.osgi.dmm.device.api.drivercard.DriverIdentification;
import com.solraria.tisweb.osgi.dmm.device.api.time.CurrentInstantTime;
import com.solraria.tisweb.osgi.dmm.device.api.time.TimeChecker;
import com.solraria.tisweb.osgi.dmm.httpserver.FileSource;
import com.solraria.tisweb.osgi.dmm.httpserver.file.dto.MultiFileUploadDto;
import com.solraria.tisweb.osgi.dmm.httpserver.file.multiupload.MultiFileUploadResponseHandler;
import com.solraria.tisweb.osgi.dmm.httpserver.restclient.MultiFileSender;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.response.NotFoundResponse;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.response.OkResponse;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.response.Response;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.response.ServerSideExceptionResponse;

import java.time.Instant;
import java.time.LocalDate;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@AllArgsConstructor
@Slf4j
public class DriverCardReaderImpl implements DriverCardReader {

    /**
     * One static factory is shared by all instances and is used only to build driver card file
     * names.
     */
    private static final FilenamesFactory FILENAMES_FACTORY = new FilenamesFactory();

    /**
     * The four collaborators are set by the Lombok constructor in declaration order, so reordering
     * these fields changes that constructor's parameter order.
     */
    private final DriverCardService driverCardService;
    private final TimeChecker timeChecker;
    private final MultiFileSender multiFileSender;
    private final MultiFileUploadResponseHandler responseHandler;

    @Override
    public Response getDriverInfo() {

        List<DriverIdentification> driverIdentifications = driverCardService.getDriverInfoFromConnectedDriverCards();

        // An empty list becomes a not-found reply; otherwise the whole list is the OK body, even
        // when only one card is connected.
        if (driverIdentifications.isEmpty()) {
            log.info("Cannot get information about driver cards. No Driver card is connected.");

            return new NotFoundResponse("not found");
        }

        return new OkResponse(driverIdentifications);
    }

    @Override
    public Response uploadDriverDataFile(String siteId, LocalDate startDate) {
        // The time comes from the time checker, not the local clock; when it is absent, the method
        // returns a server-side exception before the card is touched.
        Optional<CurrentInstantTime> currentLocalDateTimeResponse = timeChecker.getTime();

        if (!currentLocalDateTimeResponse.isPresent()) {
            String message = "Cannot get time from server";
            log.info(message);
            return new ServerSideExceptionResponse(message);
        }

        // Instant.parse needs an ISO-8601 instant string; it runs outside the try below, so a
        // DateTimeParseException here reaches the caller instead of becoming a not-found reply.
        Instant currentTime = Instant.parse(currentLocalDateTimeResponse.get().getActualTime());
        // Any exception from reading, naming, stamping or building the upload is logged and falls
        // through to the not-found reply below.
        try {
            Optional<byte[]> optionalCardData = driverCardService.readDataFromDriverCard();

            if (optionalCardData.isPresent()) {
                byte[] cardData = optionalCardData.get();
                // The same currentTime feeds both the file name and the download timestamp, so the
                // two always agree.
                Optional<String> optionalFilename = generateDriverCardFileName(cardData, currentTime);

                if (optionalFilename.isPresent()) {
                    // The timestamp is written before sending, so it is recorded even when the
                    // upload then fails.
                    driverCardService.updateCardDownloadTimeStamp(currentTime);
                    // Whatever sendDcFile returns is final; the not-found path below is reached
                    // only for missing bytes, an unbuildable name or a thrown exception.
                    return sendDcFile(optionalFilename.get(), cardData, siteId, startDate);
                } else {
                    log.info("Could not generate filename");
                }

            }
        } catch (Exception e) {
            log.error("Could not upload driver card", e);
        }

        log.info("Cannot read data from the driver card.");
        return new NotFoundResponse("Cannot read data from the driver card.");
    }

    @Override
    public Response uploadDriverDataFile() {
        // This path skips the time check, the file name and the timestamp update; when no bytes
        // are read, it returns not-found.
        return driverCardService.readDataFromDriverCard()
                .map(multiFileSender::uploadCardFileForQuickViewAnalysis)
                .orElse(new NotFoundResponse("Cannot read data from card"));
    }

    /**
     * clientSideFileId is the generated common name, which serves both as the upload's file name
     * and as the id in the log lines.
     */
    private Response sendDcFile(String clientSideFileId, byte[] cardData, String siteId, LocalDate startDate) {
        MultiFileUploadDto.FileDto fileDto = MultiFileUploadDto.FileDto.builder()
                .fileData(cardData)
                .fileName(clientSideFileId)
                .size(cardData.length)
                .build();

        // The package holds just this one file, tagged CARD, with no upload package id.
        MultiFileUploadDto multiFileUploadDto = MultiFileUploadDto.builder()
                .source(FileSource.CARD)
                .uploadPackageId(null)
                .siteId(siteId)
                .fileDataList(Collections.singletonList(fileDto))
                .startDate(startDate)
                .build();

        try {
            Response response = multiFileSender.uploadMultiFile(multiFileUploadDto);
            // Only a 2xx reply goes to the response handler; a non-2xx status or an exception is
            // logged and ends in the bare ServerSideExceptionResponse.
            if (response.is2xx()) {
                log.info("Driver card data sent, response status: {}, id: {}", response.getStatusCode(), clientSideFileId);
                return responseHandler.handleBlockingResponseForDriverCard(response);
            } else {
                log.error("Could not upload driver card data, response status: {}, id: {}", response.getStatusCode(), clientSideFileId);
            }
        } catch (Exception e) {
            log.error("Could not upload driver card data, id: {}. Error: {}", clientSideFileId, e.getMessage(), e);
        }
        return new ServerSideExceptionResponse();
    }

    private Optional<String> generateDriverCardFileName(byte[] fileContent, Instant downloadDate) throws Exception {
        // This returns an empty Optional when the service finds no identity in the bytes;
        // otherwise the built identification goes to buildDc with a null second argument, and its
        // common name is used.
        return driverCardService.getDriverInfo(fileContent).map(driverIdentification -> buildDriverIdentification(downloadDate, driverIdentification)).map(driverCardIdentificationData -> FILENAMES_FACTORY.buildDc(driverCardIdentificationData, null).getCommonName());
    }

    private DriverCardIdentificationData buildDriverIdentification(Instant downloadDate, DriverIdentification driverIdentification) {
        // The issuer string is looked up in NationCode and read back as that entry's alpha code,
        // so the stored member state comes from the enum.
        return DriverCardIdentificationData.builder()
                .downloadDate(downloadDate)
                .driverFirstName(driverIdentification.getFirstName())
                .driverLastName(driverIdentification.getLastName())
                .cardIssuingMemberState(NationCode.getByNationAlpha(driverIdentification.getDriverCardIssuer()).getNationAlpha())
                .driverCardId(DriverCardIdentificationData.DriverCardId.of(driverIdentification.getDriverCardDriverId()))
                .generation(mapGeneration(driverIdentification))
                .build();
    }

    /**
     * This does a linear search for the Generation whose number equals the card's generation
     * value; for example, a value of 2 picks the constant whose getNumber() is 2.
     */
    private Generation mapGeneration(DriverIdentification driverIdentification) {
        for (Generation generation : Generation.values()) {
            if (generation.getNumber() == driverIdentification.getGeneration().getValue()) {
                return generation;
            }
        }
        // With no match, this exception is caught by the dated upload's try, and the caller gets
        // not-found.
        throw new IllegalArgumentException("There is no matching generation for:" + driverIdentification.getGeneration());
    }
}
