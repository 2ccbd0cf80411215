/*
 * Maps card status words (SW1, SW2) to named outcomes and keeps hex strings of both bytes for
 * exception messages. Each constant stores its two codes as bytes and as unpadded lowercase hex
 * text. getInstruction chooses a constant in this order: first the SW1 match alone, then the exact
 * SW2 match, then the SW1 entry whose SW2 is 0xFF, and finally UNKNOWN_APDU_RESPONSE.
 */
package com.solraria.tisweb.osgi.rtm.lisle.instruction;

import com.solraria.tisweb.osgi.rtm.lisle.model.ApduResponse;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public enum ApduInstruction {

	/**
	 * Entries whose SW2 is DEFAULT_SW_VALUE (0xFF) serve as catch-alls for their SW1 once several
	 * entries share it.
	 */
	RESPONSE_BYTES_STILL_AVAILABLE(0x61, 0xFF),
	PART_OF_RETURN_DATA_MAY_BE_CORRUPTED(0x62, 0x81),
	NON_VOLATILE_MEMORY_CHANGED_WARNING_AUTHENTICATION_FAILED(0x63, 0x00),
	NON_VOLATILE_MEMORY_CHANGED_WARNING_INCORRECT_CHV_PIN(0x63, 0xFF),
	EXECUTE_ERROR_INTEGRATION_ERROR_IN_NON_VOLATILE_MEMORY(0x64, 0x00),
	EXECUTE_ERROR_IN_NON_VOLATILE_MEMORY(0x65, 0x00),
	EXECUTE_ERROR_STATE_OF_NON_VOLATILE_MEMORY_CORRUPT(0x65, 0x81),
	VERIFICATION_OF_CRYPTOGRAPHIC_CONTROL_SUM_WAS_UNSUCCESSFUL(0x66, 0x88),
	INCORRECT_LENGTH_LC_OR_LE(0x67, 0x00),
	SAVE_COMMUNICATION_NON_SUPPORTED(0x68, 0x82),
	LAST_COMMAND_OF_CHAIN_EXPECTED(0x68, 0x83),
	COMMAND_NOT_ALLOWED_NO_RESPONSE_FOR_T_EQUALS_0(0x69, 0x00),
	SECURITY_CONDITION_NON_SATISFIED(0x69, 0x82),
	AUTHENTICATION_METHOD_BLOCKED(0x69, 0x83),
	CONDITION_OF_USE_NOT_SATISFIED(0x69, 0x85),
	COMMAND_NON_ALLOWED_NO_CURRENT_EF(0x69, 0x86),
	EXPECTED_SECURITY_MESSAGE_OBJECT_MISSING(0x69, 0x87),
	INCORRECT_SECURE_MESSAGE_DATA_OBJECT(0x69, 0x88),
	PARAMETERS_IN_THE_DATA_FIELD_ARE_INCORRECT(0x6A, 0x80),
	FILE_SPECIFIED_BY_AID_NOT_FOUND(0x6A, 0x82),
	INCORRECT_PARAMETERS_P1_OR_P2(0x6A, 0x86),
	REFERENCE_DATA_NOT_FOUND(0x6A, 0x88),
	WRONG_PARAMETERS_P1_P2(0x6B, 0x00),
	BAD_LENGTH_VALUE_IN_LE_FIELD(0x6C, Constants.DEFAULT_SW_VALUE),
	INSTRUCTION_CODE_NON_SUPPORTED_OR_INVALID(0x6D, 0x00),
	CLASS_NOT_SUPPORTED(0x6E, 0x00),
	DIFFERENT_CONTROL_ERRORS(0x6F, 0x00),
	COMMAND_SUCCESSFULLY_EXECUTED(0x90, 0x00),
	UNKNOWN_APDU_RESPONSE(0x00, Constants.DEFAULT_SW_VALUE);

	private final byte valueSW1;
	private final byte valueSW2;

	private final String hexValueSW1;
	private final String hexValueSW2;

	ApduInstruction(int value1, int value2) {
		valueSW1 = (byte)value1;
		valueSW2 = (byte)value2;
		// The strings come from the int arguments, not the casted bytes, so 0x90 becomes "90"
		// rather than a sign-extended value.
		hexValueSW1 = Integer.toHexString(value1);
		hexValueSW2 = Integer.toHexString(value2);
	}

	public static ApduInstruction getInstruction(ApduResponse response) {
		List<ApduInstruction> list = Stream.of(ApduInstruction.values())
				.filter(v -> v.getValueSW1() == response.getResponseByteSW1())
				.collect(Collectors.toList());

		// No entry shares the response's SW1, so the response is reported as unknown.
		if(list.isEmpty()) {
			return UNKNOWN_APDU_RESPONSE;
		}
		// A single SW1 match wins whatever SW2 is, so SW1 0x61 returns
		// RESPONSE_BYTES_STILL_AVAILABLE for every SW2.
		if(list.size() == 1) {
			return list.get(0);
		}

		// For example, SW1 0x63 with SW2 0x05 matches neither 0x00 nor 0xFF exactly, so it falls
		// back to the INCORRECT_CHV_PIN entry. SW1 0x69 has no 0xFF entry, so an unmatched SW2
		// there gives UNKNOWN_APDU_RESPONSE.
		ApduInstruction defaultInstruction = Stream.of(ApduInstruction.values())
				.filter(v -> (v.getValueSW1() == response.getResponseByteSW1()) && v.getValueSW2() == (byte) Constants.DEFAULT_SW_VALUE)
				.findAny()
				.orElse(UNKNOWN_APDU_RESPONSE);

		// An exact SW2 match wins over the fallback; SW1 0x63 with SW2 0xFF returns the same
		// constant either way.
		return list.stream()
				.filter(v -> v.getValueSW2() == response.getResponseByteSW2())
				.findAny()
				.orElse(defaultInstruction);
	}

	public byte getValueSW1() {
		return valueSW1;
	}

	public byte getValueSW2() {
		return valueSW2;
	}

	public String getHexValueSW1() {
		return hexValueSW1;
	}

	public String getHexValueSW2() {
		return hexValueSW2;
	}

	private static class Constants {
		private static final int DEFAULT_SW_VALUE = 0xFF;
	}
}
