/*
 * Reacts to card-insert events by passing the card position carried in the event to the card
 * status service, then recovers according to the kind of failure. Read or write errors are logged,
 * and the card's port is reset when the position names one. A missing device or a missing payload
 * is only logged as a warning, with no reset. The event topic is validated before the position
 * property is read.
 */
package com.solraria.tisweb.osgi.rtm.lisle.event.handler;

import com.solraria.tisweb.osgi.platform.eventmanager.api.DeclarativeEventHandler;
import com.solraria.tisweb.osgi.rtm.lisle.api.CardStatusService;
import com.solraria.tisweb.osgi.rtm.lisle.api.PortResetService;
import com.solraria.tisweb.osgi.rtm.lisle.enums.LisleEventProperties;
import com.solraria.tisweb.osgi.rtm.lisle.enums.LisleEventTopic;
import com.solraria.tisweb.osgi.rtm.lisle.event.EventAccessUtils;
import com.solraria.tisweb.osgi.rtm.lisle.exception.LisleNotFoundException;
import com.solraria.tisweb.osgi.rtm.lisle.exception.LisleReadException;
import com.solraria.tisweb.osgi.rtm.lisle.exception.LisleWriteException;
import com.solraria.tisweb.osgi.rtm.lisle.exception.PayloadNotAvailableException;
import com.solraria.tisweb.osgi.rtm.lisle.model.CardPosition;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.osgi.service.event.Event;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CardInsertEventHandler implements DeclarativeEventHandler {

    private static final Logger log = LoggerFactory.getLogger(CardInsertEventHandler.class);

    /**
     * Single-entry topic list, shared by getTopics and the validation in handleEvent so both
     * accept exactly the card-insert topic.
     */
    private static final List<String> TOPICS = Collections.singletonList(LisleEventTopic.CARD_INSERT.getTopic());

    private static final String PAYLOAD_NOT_AVAILABLE = "None result was returned while reading external serial number from company card. " +
            "Company card has been probably removed.";

    private static final String LISLE_NOT_FOUND = "Lisle has not been found.";


    private final CardStatusService cardStatusService;

    private final PortResetService resetService;

    public CardInsertEventHandler(CardStatusService cardStatusService, PortResetService resetService) {
        this.cardStatusService = cardStatusService;
        this.resetService = resetService;
    }

    @Override
    public List<String> getTopics() {
        return TOPICS;
    }

    @Override
    public void handleEvent(Event event) {
        EventAccessUtils.validateTopic(event, TOPICS);
        // The property is cast directly, so a value of another type fails here with a
        // ClassCastException before the service is called.
        CardPosition cardPosition = (CardPosition) event.getProperty(LisleEventProperties.CARD_POSITION.getName());

        try {
            cardStatusService.handleCardInsert(cardPosition);
        } catch (LisleReadException | LisleWriteException e) {
            log.error(e.getLocalizedMessage(), e);
            // isNotBlank rejects null, empty and whitespace-only names, so the reset service is
            // only asked to reset a port that is actually named.
            if(StringUtils.isNotBlank(cardPosition.getPortName())) {
                resetService.reset(cardPosition.getPortName());
            }
        } catch (LisleNotFoundException e) {
            // Unlike read or write errors, a missing device triggers no port reset.
            log.warn(LISLE_NOT_FOUND, e);
        } catch (PayloadNotAvailableException e) {
            log.warn(PAYLOAD_NOT_AVAILABLE, e);
        }
    }

}
