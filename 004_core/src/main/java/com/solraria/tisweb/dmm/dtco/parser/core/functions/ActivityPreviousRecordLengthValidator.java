/*
 * Checks a parsed previous-record length against the activityRecordLength value held in the shared
 * parser context. The input passes through unchanged when the two match or when the context has no
 * such value; otherwise a coded validation error is thrown.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.functions;

import com.solraria.tisweb.dmm.dtco.parser.api.ParserContext;
import com.solraria.tisweb.dmm.dtco.parser.api.exception.DetailedValidationException;
import com.solraria.tisweb.dmm.dtco.parser.api.functions.ValidationException;
import com.solraria.tisweb.dmm.dtco.parser.api.functions.Validator;
import com.solraria.tisweb.dmm.dtco.parser.core.ParsingErrorCodes;

import java.util.Objects;

import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

/**
 * Validator for previous record length property according to real length value.
 */
@Slf4j
@Setter
public class ActivityPreviousRecordLengthValidator implements Validator<Integer> {

    private static final String ACTIVITY_RECORD_LENGTH_PROPERTY = "activityRecordLength";

    /**
     * Must be set through the Lombok setter before validate is called, otherwise the lookup
     * dereferences null.
     */
    private ParserContext context;

    @Override
    public Integer validate(Integer activityPreviousRecordLength) throws ValidationException {
        Integer activityPreviousRecordLengthProperty = (Integer) context.get(ACTIVITY_RECORD_LENGTH_PROPERTY);

        // The property may be absent from the context, so a null check is necessary
        if (Objects.nonNull(activityPreviousRecordLengthProperty) &&
                !activityPreviousRecordLengthProperty.equals(activityPreviousRecordLength)) {
            // Example: if the context holds 40 and the input is 40, the method returns 40; an
            // input of 38, or a null input against 40, ends here.
            throw new DetailedValidationException("Activity previous record length property does not match " +
                    "real activity previous record length value",
                    ParsingErrorCodes.INCORRECT_ACTIVITY_PREVIOUS_RECORD_LENGTH);
        }

        return activityPreviousRecordLength;
    }
}
