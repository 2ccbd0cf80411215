/*
 * Interprets the status bytes at the end of a card's APDU reply and turns them into an outcome.
 * check builds an ApduResponse from the SW1 and SW2 bytes, maps it to an ApduInstruction and runs
 * the RespondAction registered for it. Any instruction without an entry falls back to the default
 * action. Most entries throw a warning, error or security exception, while one sends a follow-up
 * command to the same device and returns its reply. init or setActionMap must run before check,
 * because actionMap is null until then.
 */
package com.solraria.tisweb.osgi.rtm.lisle.service;

import static com.solraria.tisweb.osgi.rtm.lisle.instruction.ApduInstruction.*;

import com.solraria.tisweb.osgi.rtm.lisle.api.MessageService;
import com.solraria.tisweb.osgi.rtm.lisle.api.RespondAction;
import com.solraria.tisweb.osgi.rtm.lisle.exception.ApduResponseException;
import com.solraria.tisweb.osgi.rtm.lisle.exception.LisleNotFoundException;
import com.solraria.tisweb.osgi.rtm.lisle.exception.LisleReadException;
import com.solraria.tisweb.osgi.rtm.lisle.exception.LisleWriteException;
import com.solraria.tisweb.osgi.rtm.lisle.exception.apdu.ApduResponseErrorException;
import com.solraria.tisweb.osgi.rtm.lisle.exception.apdu.ApduResponseSecurityException;
import com.solraria.tisweb.osgi.rtm.lisle.exception.apdu.ApduResponseWarningException;
import com.solraria.tisweb.osgi.rtm.lisle.exception.apdu.NoApduResponseBytesException;
import com.solraria.tisweb.osgi.rtm.lisle.instruction.ApduInstruction;
import com.solraria.tisweb.osgi.rtm.lisle.instruction.Instruction;
import com.solraria.tisweb.osgi.rtm.lisle.model.ApduResponse;
import com.solraria.tisweb.osgi.rtm.lisle.model.ApduResponseOffset;
import com.solraria.tisweb.osgi.rtm.lisle.model.CardPosition;
import com.solraria.tisweb.osgi.rtm.lisle.model.Message;

import java.util.EnumMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApduResponseService {
    private static final Logger log = LoggerFactory.getLogger(ApduResponseService.class);

    private final DefaultMultiLisleService multiLisleService;
    private final MessageService messageService;

    /**
     * Keyed by the enum; replacing it through setActionMap discards every entry that init
     * registers.
     */
    private Map<ApduInstruction, RespondAction> actionMap;

    public byte[] check(byte[] answer, CardPosition card) throws LisleReadException, LisleNotFoundException, LisleWriteException, ApduResponseException {
        // Fewer than two bytes cannot hold both status bytes, so no lookup is attempted.
        if (answer.length < 2) {
            throw new NoApduResponseBytesException();
        }
        // Status bytes are located by counting back from the end of the answer by the offsets in
        // ApduResponseOffset, so any data bytes before them play no part here.
        ApduResponse response = new ApduResponse(
                answer[answer.length - ApduResponseOffset.SW1_POSITION.getOffset()],
                answer[answer.length - ApduResponseOffset.SW2_POSITION.getOffset()]
        );

        ApduInstruction instruction = ApduInstruction.getInstruction(response);
        // Instructions left out of the map and COMMAND_SUCCESSFULLY_EXECUTED both get the default
        // action.
        RespondAction action = actionMap.getOrDefault(instruction, RespondAction.getDefaultRespondAction());
        return action.make(card, response, instruction);
    }

    public void init() {
        RespondAction respondWithSecurityException = (card, response, instruction) -> {
            throw new ApduResponseSecurityException(instruction);
        };
        RespondAction respondWithErrorException = (card, response, instruction) -> {
            throw new ApduResponseErrorException(instruction);
        };
        // For this case SW2 holds the length the card expects, and it is logged before failing.
        RespondAction respondWithLogAndErrorException = (card, response, instruction) -> {
            log.error("Wrong length parameter. Correct one is: {}.", response.getResponseByteSW2());
            throw new ApduResponseErrorException(instruction);
        };
        RespondAction respondWithWarningException = (card, response, instruction) -> {
            throw new ApduResponseWarningException(instruction);
        };
        RespondAction respondWithLogAndWarningException = (card, response, instruction) -> {
            // The mask keeps the low four bits of SW2, so an SW2 of 0xC3 logs 3 tries left.
            log.warn("Verify fail, number of try left: {}.", response.getResponseByteSW2() & 0x000f);
            throw new ApduResponseWarningException(instruction);
        };
        RespondAction respondWithAcceptationAction = RespondAction.getDefaultRespondAction();
        RespondAction respondWithRetrieveAvailableBytesAction = (card, response, instruction) -> {
            // The last byte of this five-byte command is copied from SW2. The command goes to the
            // card's slot on the device registered under the card's port name, and that device's
            // reply becomes the result of check.
            byte[] fetchResponse = {0x00, (byte) 0xC0, 0x00, 0x00, response.getResponseByteSW2()};

            Message message = messageService.createMessage(card.getSlot(), Instruction.SEND_ATTACHED_DATA_TO_DEVICE, fetchResponse);
            return multiLisleService.returnDevice(card.getPortName()).send(message);
        };

        // Each instruction has at most one action, so a repeated put for the same key would
        // overwrite the earlier one.
        actionMap = new EnumMap<>(ApduInstruction.class);
        actionMap.put(RESPONSE_BYTES_STILL_AVAILABLE, respondWithRetrieveAvailableBytesAction);
        actionMap.put(UNKNOWN_APDU_RESPONSE, respondWithErrorException);
        actionMap.put(PART_OF_RETURN_DATA_MAY_BE_CORRUPTED, respondWithWarningException);
        // 2 warning execute
        actionMap.put(NON_VOLATILE_MEMORY_CHANGED_WARNING_AUTHENTICATION_FAILED, respondWithWarningException);
        actionMap.put(NON_VOLATILE_MEMORY_CHANGED_WARNING_INCORRECT_CHV_PIN, respondWithLogAndWarningException);
        // 3 error execute
        actionMap.put(EXECUTE_ERROR_INTEGRATION_ERROR_IN_NON_VOLATILE_MEMORY, respondWithErrorException);
        actionMap.put(EXECUTE_ERROR_IN_NON_VOLATILE_MEMORY, respondWithErrorException);
        actionMap.put(EXECUTE_ERROR_STATE_OF_NON_VOLATILE_MEMORY_CORRUPT, respondWithErrorException);
        // 4 error interpretation
        actionMap.put(VERIFICATION_OF_CRYPTOGRAPHIC_CONTROL_SUM_WAS_UNSUCCESSFUL, respondWithSecurityException);
        actionMap.put(INCORRECT_LENGTH_LC_OR_LE, respondWithErrorException);
        actionMap.put(SAVE_COMMUNICATION_NON_SUPPORTED, respondWithErrorException);
        actionMap.put(LAST_COMMAND_OF_CHAIN_EXPECTED, respondWithErrorException);
        actionMap.put(COMMAND_NOT_ALLOWED_NO_RESPONSE_FOR_T_EQUALS_0, respondWithErrorException);
        actionMap.put(SECURITY_CONDITION_NON_SATISFIED, respondWithErrorException);
        actionMap.put(AUTHENTICATION_METHOD_BLOCKED, respondWithErrorException);
        actionMap.put(CONDITION_OF_USE_NOT_SATISFIED, respondWithErrorException);
        actionMap.put(COMMAND_NON_ALLOWED_NO_CURRENT_EF, respondWithErrorException);
        actionMap.put(EXPECTED_SECURITY_MESSAGE_OBJECT_MISSING, respondWithErrorException);
        actionMap.put(INCORRECT_SECURE_MESSAGE_DATA_OBJECT, respondWithErrorException);
        actionMap.put(PARAMETERS_IN_THE_DATA_FIELD_ARE_INCORRECT, respondWithErrorException);
        // In this group, the missing AID file and missing reference data cases raise warnings
        // rather than errors.
        actionMap.put(FILE_SPECIFIED_BY_AID_NOT_FOUND, respondWithWarningException);
        actionMap.put(INCORRECT_PARAMETERS_P1_OR_P2, respondWithErrorException);
        actionMap.put(REFERENCE_DATA_NOT_FOUND, respondWithWarningException);
        actionMap.put(WRONG_PARAMETERS_P1_P2, respondWithErrorException);
        actionMap.put(BAD_LENGTH_VALUE_IN_LE_FIELD, respondWithLogAndErrorException);
        actionMap.put(INSTRUCTION_CODE_NON_SUPPORTED_OR_INVALID, respondWithErrorException);
        actionMap.put(CLASS_NOT_SUPPORTED, respondWithErrorException);
        actionMap.put(DIFFERENT_CONTROL_ERRORS, respondWithErrorException);
        // 5 command accepted
        actionMap.put(COMMAND_SUCCESSFULLY_EXECUTED, respondWithAcceptationAction);
    }

    public void setActionMap(final Map<ApduInstruction, RespondAction> actionMap) {
        this.actionMap = actionMap;
    }

    public DefaultMultiLisleService getMultiLisleService() {
        return multiLisleService;
    }

    public MessageService getMessageService() {
        return messageService;
    }

    public Map<ApduInstruction, RespondAction> getActionMap() {
        return actionMap;
    }

    /**
     * Both dependencies are used only by the fetch action that init builds.
     */
    public ApduResponseService(DefaultMultiLisleService multiLisleService, MessageService messageService) {
        this.multiLisleService = multiLisleService;
        this.messageService = messageService;
    }
}
