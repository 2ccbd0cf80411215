/*
 * Turns diode-control events into LED instructions for one card slot. A static map ties each diode
 * event type to an instruction, and its keys double as the subscribed topics. For each event the
 * instruction is looked up by topic, and the card position is resolved either directly from the
 * event or by serial-number lookup. The instruction is then sent to the diode service for that
 * port and slot. Card-not-found and bad-property cases are logged, not rethrown.
 */
package com.solraria.tisweb.osgi.rtm.lisle.event.handler;

import com.solraria.tisweb.osgi.platform.eventmanager.api.DeclarativeEventHandler;
import com.solraria.tisweb.osgi.rtm.cardterminalcommons.exception.CardNotFoundException;
import com.solraria.tisweb.osgi.rtm.lisle.api.CardStatusService;
import com.solraria.tisweb.osgi.rtm.lisle.api.LisleDiodeService;
import com.solraria.tisweb.osgi.rtm.lisle.enums.LisleEventDiodeType;
import com.solraria.tisweb.osgi.rtm.lisle.enums.LisleEventProperties;
import com.solraria.tisweb.osgi.rtm.lisle.exception.WrongEventPropertyException;
import com.solraria.tisweb.osgi.rtm.lisle.instruction.Instruction;
import com.solraria.tisweb.osgi.rtm.lisle.model.CardPosition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.osgi.service.event.Event;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DiodeControlEventHandler implements DeclarativeEventHandler {

    private static final Logger log = LoggerFactory.getLogger(DiodeControlEventHandler.class);

    /**
     * Must be declared before TOPICS, because static fields initialise in textual order and TOPICS
     * is built from this map's keys.
     */
    private static final Map<String, Instruction> HANDLER_PER_DIODE_CONTROL_TYPE = getHandlerPerDiodeControlType();

    /**
     * The copy follows HashMap iteration order, so the topic order is unspecified and need not
     * match the order of the put calls.
     */
    private static final List<String> TOPICS =
            Collections.unmodifiableList(new ArrayList<>(HANDLER_PER_DIODE_CONTROL_TYPE.keySet()));

    private static final String UNKNOWN_TOPIC = "Received event of unknown topic %s, expecting one of %s.";


    private final LisleDiodeService diodeService;

    private final CardStatusService statusService;

    public DiodeControlEventHandler(LisleDiodeService diodeService, CardStatusService statusService) {
        this.diodeService = diodeService;
        this.statusService = statusService;
    }

    private static Map<String, Instruction> getHandlerPerDiodeControlType() {
        Map<String, Instruction> handlers = new HashMap<>();
        handlers.put(LisleEventDiodeType.DIODE_OFF.getType(), Instruction.SET_LED_GREEN_OFF_RED_OFF);
        handlers.put(LisleEventDiodeType.GREEN_ON.getType(), Instruction.SET_LED_GREEN_ON);
        handlers.put(LisleEventDiodeType.GREEN_FLASHING.getType(), Instruction.SET_LED_GREEN_FLASHING);
        handlers.put(LisleEventDiodeType.GREEN_RAPID_FLASH.getType(), Instruction.SET_LED_GREEN_RAPID_FLASH);
        handlers.put(LisleEventDiodeType.RED_ON.getType(), Instruction.SET_LED_RED_ON);
        handlers.put(LisleEventDiodeType.RED_FLASHING.getType(), Instruction.SET_LED_RED_FLASHING);
        return Collections.unmodifiableMap(handlers);
    }

    @Override
    public List<String> getTopics() {
        return TOPICS;
    }

    @Override
    public void handleEvent(Event event) {

        String topic = event.getTopic();

        // An unknown topic is only logged at info level; processing still continues with the
        // default instruction.
        if(!TOPICS.contains(event.getTopic())) {
            log.info(String.format(UNKNOWN_TOPIC, event.getTopic(), TOPICS));
        }

        // Any topic without an entry falls back to both LEDs off; for example, an unmapped topic
        // yields SET_LED_GREEN_OFF_RED_OFF.
        Instruction instruction = HANDLER_PER_DIODE_CONTROL_TYPE.getOrDefault(topic, Instruction.SET_LED_GREEN_OFF_RED_OFF);
        setProperDiode(event, instruction);
    }

    private void setProperDiode(Event event, Instruction diodeInstruction) {
        try {
            CardPosition cardPosition = findCorrectCardPosition(event);
            // The instruction targets one slot on one port, both taken from the resolved position.
            diodeService.setDiode(cardPosition.getPortName(), cardPosition.getSlot(), diodeInstruction);
        } catch (CardNotFoundException e) {
            log.warn("Card not found in Lisle Device to control diode.");
        } catch (WrongEventPropertyException e) {
            log.error(e.getLocalizedMessage(), e);
        }
    }

    /**
     * A direct CARD_POSITION property wins over EXTENDED_SERIAL_NUMBER. The serial lookup can
     * throw CardNotFoundException, and an event carrying neither property throws
     * WrongEventPropertyException.
     */
    private CardPosition findCorrectCardPosition(Event event) throws CardNotFoundException, WrongEventPropertyException {

        if(event.containsProperty(LisleEventProperties.CARD_POSITION.getName())) {
            return (CardPosition) event.getProperty(LisleEventProperties.CARD_POSITION.getName());
        }

        if(event.containsProperty(LisleEventProperties.EXTENDED_SERIAL_NUMBER.getName())) {
            return statusService.getCardPosition((String) event.getProperty(LisleEventProperties.EXTENDED_SERIAL_NUMBER.getName()));
        }

        throw new WrongEventPropertyException();
    }

}
