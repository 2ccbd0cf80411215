/*
 * Accepts only a block size of 17 bytes. A size 2 bytes shorter is reported separately with its
 * own error code, and every other size gets a plain validation error.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.functions;

import com.solraria.tisweb.dmm.dtco.parser.api.ParserContext;
import com.solraria.tisweb.dmm.dtco.parser.api.exception.DetailedValidationException;
import com.solraria.tisweb.dmm.dtco.parser.api.functions.SizeValidator;
import com.solraria.tisweb.dmm.dtco.parser.api.functions.ValidationException;
import com.solraria.tisweb.dmm.dtco.parser.core.ParsingErrorCodes;

import lombok.Setter;

/**
 * The validation if found type is Generation 2 and if size is fine and valid or matching into Anex 1c without amendment.
 */
@Setter
public class ApplicationIdentificationGeneration2SizeValidator implements SizeValidator {

    private static final int EXPECTED_SIZE = 17;
    /**
     * 17 - 2 = 15 bytes.
     */
    private static final int SIZE_WITHOUT_AMENDMENT = EXPECTED_SIZE - 2;

    private ParserContext context;

    @Override
    public void validate(int size) throws ValidationException {
        // Checked first so that 15 gets the coded exception rather than the generic size message;
        // for example, 15 lands here, while 16 or 18 falls to the next branch.
        if (size == SIZE_WITHOUT_AMENDMENT) {
            throw new DetailedValidationException("File is matching anex 1c without amendment",
                    ParsingErrorCodes.STRUCTURE_1C_WITHOUT_AMENDMENT);
        } else if (size != EXPECTED_SIZE) {
            throw new ValidationException("Application Identification generation 2 size is incorrect");
        }
    }
}
