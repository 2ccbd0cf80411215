package com.solraria.tisweb.dmm.dtco.parser.core.functions;

import com.solraria.tisweb.dmm.dtco.parser.api.ParserContext;
import com.solraria.tisweb.dmm.dtco.parser.api.functions.ValidationException;
import com.solraria.tisweb.dmm.dtco.parser.api.functions.Validator;
import com.solraria.tisweb.dmm.dtco.parser.api.model.CardFaultRecord;
import com.solraria.tisweb.dmm.dtco.parser.api.model.EncodedString;

import lombok.Setter;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

/**
 * Validator for {@link CardFaultRecord} elements, applied once the element is already parsed.
 */
@Setter
@Slf4j
@ToString(exclude = "context")
public class CardFaultRecordValidator implements Validator<CardFaultRecord> {

    /**
     * Named null so every reject path reads as a validation failure rather than a missing value.
     */
    private static final CardFaultRecord VALIDATION_ERROR_VALUE = null;

    /**
     * VehicleRegistrationNumberCodePage is having specific use case defined.<br>
     * If code page equals to 0xff, then it is set to default (0).<br>
     * Other values than between 0x01 and 0x0a (10) are anomality and are set to default as well.
     */
    private static final int VEHICLE_REGISTRATION_NUMBER_CODE_PAGE_MIN = 1;
    private static final int VEHICLE_REGISTRATION_NUMBER_CODE_PAGE_MAX = 10;
    /**
     * 255 is the marker value mapped to the default code page 0, handled before the range check.
     */
    private static final int VEHICLE_REGISTRATION_NUMBER_DEFAULT_CODE_PAGE = 255;

    private ParserContext context;

    /**
     * The function is returning same input in case of valid record and NULL if not
     * fulfilled. The NULL object is defined as "VALIDATION_ERROR_VALUE" to be able to easily identify it.
     *
     * @param source element which will be analyzed
     * @return Validator is returning default value set by {@link #VALIDATION_ERROR_VALUE} in case of anomality
     * is detected.
     * @throws ValidationException - not really used here but it is part of function
     */
    @Override
    public CardFaultRecord validate(CardFaultRecord source) throws ValidationException {
        // A record with neither begin nor end time is rejected; one present time is enough to keep
        // it.
        if (!source.getFaultBeginTime().isPresent() && !source.getFaultEndTime().isPresent()) {
            log.debug("Validation: CardFaultRecord is not valid " + source);
            return VALIDATION_ERROR_VALUE;
        }

        // The registration number is changed in place, so the caller's record carries the
        // corrected code page.
        EncodedString vehicleRegNumber = source.getFaultVehicleRegistration().getVehicleRegistrationNumber().getVehicleRegNumber();

        // Valid pages 1 to 10 are kept; 255 becomes 0 without a warning, and for example 0 or 11
        // become 0 with a warning.
        int codePage = vehicleRegNumber.getCodePage();
        if (codePage == VEHICLE_REGISTRATION_NUMBER_DEFAULT_CODE_PAGE) {
            vehicleRegNumber.setCodePage(0);
        } else if (codePage < VEHICLE_REGISTRATION_NUMBER_CODE_PAGE_MIN || codePage > VEHICLE_REGISTRATION_NUMBER_CODE_PAGE_MAX) {
            log.warn("Incorrect code page in Vehicle registration number: " + codePage);
            // Fall back to the default code page
            vehicleRegNumber.setCodePage(0);
        }

        return source;
    }
}
