/*
 * Builds the handler chain for one read operation: a ResponseHandlerProcessor given three handlers
 * in a fixed list order, with the success handler first, then the general and then the specific
 * incompatible-EF-length handlers.
 */
package com.solraria.tisweb.dmm.tacho.cardreader.core.apdu;

import com.solraria.tisweb.dmm.tacho.cardreader.api.ElementaryFile;

import java.util.Arrays;

import javax.smartcardio.Card;

import lombok.experimental.UtilityClass;

@UtilityClass
public final class ResponseProcessorFactory {

    public static ResponseHandlerProcessor getReadOperationResponseProcessor(final ApduFacadeImpl apduFacade, final Card card,
                                                                             final ElementaryFile ef, final int fullOffset,
                                                                             final int shiftInOffset, final int desiredLength,
                                                                             final boolean lastBytes) {
        return new ResponseHandlerProcessor(Arrays.asList(
                new ReadOperationSuccessHandler(desiredLength, lastBytes),
                new ReadOperationIncompatibleEfLengthGeneralHandler(apduFacade, card, ef, fullOffset + shiftInOffset,
                        lastBytes),
                new ReadOperationIncompatibleEfLengthHandler(apduFacade, card, ef, fullOffset, lastBytes))
        );
    }

}
