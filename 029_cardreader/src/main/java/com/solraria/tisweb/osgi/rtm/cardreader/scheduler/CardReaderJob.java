/*
 * Scheduled job that refreshes card statuses whenever at least one card terminal is listed. A
 * CardException from the terminal lookup is unwrapped to its cause, and the cause's message is
 * matched against known PC/SC error codes to produce a dedicated exception. execute handles the
 * outcomes: no readers is logged quietly at debug level, a stopped service is logged and triggers
 * a smart card IO reset, and anything else is only logged. The job therefore never throws to the
 * scheduler.
 */
package com.solraria.tisweb.osgi.rtm.cardreader.scheduler;

import com.solraria.tisweb.osgi.rtm.cardreader.api.CardStatusService;
import com.solraria.tisweb.osgi.rtm.cardreader.enums.CardReaderErrorMessage;
import com.solraria.tisweb.osgi.rtm.cardreader.exception.NoCardReadersException;
import com.solraria.tisweb.osgi.rtm.cardreader.exception.SmartCardServiceStoppedException;
import com.solraria.tisweb.osgi.rtm.cardreader.util.TerminalFactoryUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import javax.smartcardio.CardException;
import javax.smartcardio.TerminalFactory;

import org.apache.karaf.scheduler.Job;
import org.apache.karaf.scheduler.JobContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CardReaderJob implements Job {

    private static final Logger log = LoggerFactory.getLogger(CardReaderJob.class);

    private static final String NO_CARD_TERMINALS_EXCEPTION_MESSAGE = "SCARD_E_NO_READERS_AVAILABLE";
    private static final String SERVICE_STOP_EXCEPTION_MESSAGE = "SCARD_E_SERVICE_STOPPED";

    private final CardStatusService cardStatusService;

    /**
     * Keys must equal the cause's message exactly; the map is read-only after construction.
     */
    private Map<String, Supplier<Exception>> exceptionMap = initiateExceptionMap();

    private Map<String, Supplier<Exception>> initiateExceptionMap() {
        Map<String, Supplier<Exception>> map = new HashMap<>();
        map.put(NO_CARD_TERMINALS_EXCEPTION_MESSAGE, NoCardReadersException::new);
        map.put(SERVICE_STOP_EXCEPTION_MESSAGE, SmartCardServiceStoppedException::new);

        return Collections.unmodifiableMap(map);
    }

    @Override
    public void execute(JobContext context) {
        try {
            checkIfChangedAndReact();
        }
        catch (NoCardReadersException e) {
            log.debug("No card readers detected."); // no card readers in system - do not display exception
        }
        catch (SmartCardServiceStoppedException e) {
            logNativeErrors(e);
            TerminalFactoryUtil.resetSmartCardIO(); // restart smart card io
        }
        catch (Exception e) {
            logNativeErrors(e);
        }
    }

    private void checkIfChangedAndReact() throws Exception {
        try {
            if (isAnyTerminalsConnected()) {
                cardStatusService.updateCardsStatus(); // check statuses
            }
        }
        catch (CardException e) {
            Exception exc = (Exception) e.getCause();
            // An unknown message falls back to rethrowing the cause itself. A cause with message
            // "SCARD_E_SERVICE_STOPPED" becomes a SmartCardServiceStoppedException, while any
            // other cause is thrown unchanged.
            throw exceptionMap.getOrDefault(exc.getMessage(), () -> exc).get();
        }
    }

    private boolean isAnyTerminalsConnected() throws CardException {
        TerminalFactory factory = TerminalFactory.getDefault();
        // With no terminals listed the status update is skipped entirely, so tracked cards are not
        // marked disconnected on that run.
        return !factory.terminals().list().isEmpty();
    }

    private void logNativeErrors(Exception e) {
        log.error(CardReaderErrorMessage.CARD_READER_NATIVE_EXCEPTION.getErrorMessage(e.getLocalizedMessage()));
        log.debug(e.getLocalizedMessage(), e);
    }

    public CardReaderJob(CardStatusService cardStatusService) {
        this.cardStatusService = cardStatusService;
    }
}
