/*
 * Registers four GET routes that delegate to the DriverCardReader. Two driver info paths share one
 * handler, the upload route takes its start date as a path segment, and a quick view route needs
 * no input. The upload handler reads the site id and start date from the request parameters,
 * converts the date and passes both to the reader. The quick view handler calls the reader's
 * no-argument upload overload.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.controller;

import com.solraria.tisweb.osgi.dmm.httpserver.smartcard.DriverCardReader;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.endpoint.EndpointProvider;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.endpoint.definition.EndpointDefinition;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.endpoint.definition.GetEndpointDefinition;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.endpoint.definition.RequestHandler;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.response.Response;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class DriverCardReaderDriverInfoEndpointController implements EndpointProvider {

    private static final String DRIVER_INFO = "/api/cardReader/driverInfo";
    private static final String TACHOMAT_DRIVER_INFO = "/api/cardReader/tachomat/driverInfo";
    private static final String UPLOAD = "/api/cardReader/uploadFile/:startDate";
    private static final String TACHOMAT_QUICK_VIEW = "/api/cardReader/tachomat/quickView";

    private final DriverCardReader driverCardReader;

    @Override
    public List<EndpointDefinition> getDefinitions() {
        // The general and tachomat driver info routes use the same handler and differ only in the
        // first flag.
        GetEndpointDefinition driverInfo = new GetEndpointDefinition(true, true, DRIVER_INFO,
                this::getDriverInfo);

        GetEndpointDefinition tachomatDriverInfo = new GetEndpointDefinition(false, true, TACHOMAT_DRIVER_INFO,
                this::getDriverInfo);

        // Uses the shorter constructor overload, which takes the path first, unlike the two
        // definitions above.
        GetEndpointDefinition upload = new GetEndpointDefinition(UPLOAD, true, this::uploadDriverData);

        GetEndpointDefinition quickView = new GetEndpointDefinition(TACHOMAT_QUICK_VIEW, true,
                this::uploadDriverCardForQuickViewCalculation);

        return Arrays.asList(driverInfo, tachomatDriverInfo, upload, quickView);
    }

    private Response getDriverInfo(RequestHandler.RequestDescriptor request) {
        return driverCardReader.getDriverInfo();
    }

    private Response uploadDriverData(RequestHandler.RequestDescriptor request) {
        // siteId is not a segment of the upload route, unlike startDate, and its value goes to the
        // reader without any check.
        String siteId = request.getParam("siteId");

        String startDateString = request.getParam("startDate");
        // A start date that fails to parse becomes null and is still passed to the reader.
        LocalDate startDate = parseStartDate(startDateString);

        return driverCardReader.uploadDriverDataFile(siteId, startDate);
    }

    /**
     * ISO_DATE accepts year-month-day text with an optional offset suffix, which LocalDate drops.
     * Any other text, including null, returns null instead of throwing.
     */
    public LocalDate parseStartDate(String startDate) {
        //Ensures validation of startDate param
        DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ISO_DATE;
        try {
            return  LocalDate.parse(startDate, dateTimeFormatter);
        }
        catch(Exception e){
            return null;
        }
    }

    private Response uploadDriverCardForQuickViewCalculation(
            RequestHandler.RequestDescriptor request) {
        // Ignores the request and calls the reader's upload without a site or a start date.
        return driverCardReader.uploadDriverDataFile();
    }
}
