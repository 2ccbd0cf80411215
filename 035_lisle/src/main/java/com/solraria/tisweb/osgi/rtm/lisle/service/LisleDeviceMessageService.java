/*
 * Builds, serializes and parses framed device messages: a sync byte, address, payload length,
 * instruction, payload, then a one-byte checksum. Outgoing frames get a checksum chosen so that
 * all frame values, read as unsigned, sum to a multiple of 256. parseMessages walks a buffer frame
 * by frame through createMessage(byte[]). It checks each reply's low status bits against a table
 * of error exceptions. Lengths are read as unsigned bytes, so a payload length field ranges over
 * 0..255.
 */
package com.solraria.tisweb.osgi.rtm.lisle.service;

import com.solraria.tisweb.osgi.rtm.lisle.api.LisleStream;
import com.solraria.tisweb.osgi.rtm.lisle.api.MessageService;
import com.solraria.tisweb.osgi.rtm.lisle.exception.LisleMessageFormatException;
import com.solraria.tisweb.osgi.rtm.lisle.exception.response.CardCommunicationTimeoutException;
import com.solraria.tisweb.osgi.rtm.lisle.exception.response.ErrorStateException;
import com.solraria.tisweb.osgi.rtm.lisle.exception.response.InstructionNotSupportedException;
import com.solraria.tisweb.osgi.rtm.lisle.exception.response.InvalidMessageException;
import com.solraria.tisweb.osgi.rtm.lisle.exception.response.LisleResponseStatusException;
import com.solraria.tisweb.osgi.rtm.lisle.exception.response.MessageTooLongException;
import com.solraria.tisweb.osgi.rtm.lisle.exception.response.MessageTooShortException;
import com.solraria.tisweb.osgi.rtm.lisle.exception.response.WrongChecksumException;
import com.solraria.tisweb.osgi.rtm.lisle.instruction.AnswerInstruction;
import com.solraria.tisweb.osgi.rtm.lisle.instruction.Instruction;
import com.solraria.tisweb.osgi.rtm.lisle.model.Message;
import com.solraria.tisweb.osgi.rtm.lisle.model.MessagePartOffset;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;
import java.util.stream.IntStream;

public class LisleDeviceMessageService implements MessageService {

	/**
	 * Sync value written at the start of every frame built here; parsed frames keep whatever sync
	 * byte arrived.
	 */
	private static final byte HEADER = (byte) 0b01010101;

	/**
	 * Evaluates to 127 - (-128) + 1 = 256, the modulus used for unsigned byte conversion and for
	 * checksum arithmetic.
	 */
	private static final int UPPER_BOUND = Byte.MAX_VALUE - (Byte.MIN_VALUE) + 1;

	/**
	 * Built once at class load; because it holds factories rather than instances, each failing
	 * reply gets a fresh exception.
	 */
	private static final Map<AnswerInstruction, Supplier<LisleResponseStatusException>> RESPONSE_STATUS_EXCEPTION_SUPPLIERS = getResponseStatusExceptionSuppliers();

	@Override
	public Message createMessage(int address, Instruction instruction) {
		// With no payload the checksum covers the four header values only, with the length counted
		// as 0.
		return new Message(HEADER, toByte(address), toByte(0), instruction.getValue(),
				calculateChecksum(new int[] { HEADER, address, 0x00, instruction.getValue() }), new byte[0]);
	}

	@Override
	public Message createMessage(int address, Instruction instruction, byte[] msg) {
		byte[] data;
		byte checksum;

		if (msg.length != 0x00) {
			data = msg;
			// Payload bytes join the sum as unsigned values through convert, so a byte 0xFF adds
			// 255 rather than -1.
			checksum = calculateChecksum(convert(msg), new int[] { HEADER, address, msg.length, instruction.getValue() });
		} else {
			data = new byte[0];
			checksum = calculateChecksum(new int[] { HEADER, address, msg.length, instruction.getValue() });
		}
		// Address and length are narrowed to bytes here, while the checksum above summed them as
		// the ints given.
		return new Message(HEADER, toByte(address), toByte(msg.length), instruction.getValue(), checksum, data);
	}

	@Override
	public Message createMessage(byte[] msg) throws LisleMessageFormatException {
		// Arrays under three bytes are rejected before the length byte is read.
		if (msg.length < 3) {
			throw new LisleMessageFormatException();
		}
		byte lengthByte = msg[MessagePartOffset.PAYLOAD_LENGTH.getOffset()];
		int length = toInt(lengthByte);

		// The checksum sits right after the payload, `length` bytes past DATA_START; that index
		// must lie inside the array, or the frame is rejected.
		int checksumOffset = MessagePartOffset.DATA_START.getOffset() + length;
		if (msg.length <= checksumOffset) {
			throw new LisleMessageFormatException();
		}
		byte[] messageData = extractMessageData(msg);

		// Bytes past the checksum are ignored, which lets parseMessages read the first frame of a
		// longer buffer; the received checksum is stored, not verified.
		return new Message(msg[MessagePartOffset.SYNC.getOffset()], msg[MessagePartOffset.ADDRESS.getOffset()], lengthByte,
				msg[MessagePartOffset.INSTRUCTION.getOffset()], msg[checksumOffset], messageData);
	}

	@Override
	public byte[] toByteArray(Message msg) {
		// The four header bytes go to indexes 0..3, the payload is copied at DATA_START, and the
		// checksum takes the last slot.
		int size = getSize(msg);
		byte[] result = new byte[size];
		result[0] = msg.getSync();
		result[1] = msg.getAddress();
		result[2] = msg.getLength();
		result[3] = msg.getInstruction();
		if (msg.getLength() != 0x00) {
			byte[] source = msg.getData();
			System.arraycopy(source, 0, result, MessagePartOffset.DATA_START.getOffset(), source.length);
		}
		result[size - 1] = msg.getChecksum();
		return result;
	}

	@Override
	public int getSize(Message msg) {
		// Four header bytes plus the checksum; e.g. a length byte of (byte) 200 reads as 200,
		// giving 205.
		return 5 + toInt(msg.getLength());
	}

	@Override
	public int toInt(byte b) {
		// Unsigned view of a byte: -1 becomes 256 + (-1) = 255, while non-negative values pass
		// through unchanged.
		return b >= 0 ? b : UPPER_BOUND + b;
	}

	@Override
	public boolean answerIsNotPresent(byte b, AnswerInstruction answer) {
		return !isAnswerPresent(b, answer);
	}

	@Override
	public byte parseInstruction(byte b) {
		// Keeps the low five bits, where replies carry their status; the upper three bits are
		// dropped.
		return (byte) (b & 0b00011111);
	}

	@Override
	public List<Message> parseMessages(byte[] rawBytes) throws LisleResponseStatusException, LisleMessageFormatException {
		List<Message> messages = new LinkedList<>();
		byte[] bytesLeft = rawBytes;
		// Each pass parses the frame at the front of the remaining bytes; an empty input returns
		// an empty list.
		while (bytesLeft.length > 0) {
			Message msg = createMessage(bytesLeft);
			LisleStream.log.debug("Answer from device: {}", msg);
			// A reply with a mapped error status throws here, so frames already collected in this
			// call are not returned.
			validateMessage(msg);
			// Same frame size as getSize; e.g. payload length 3 skips 8 bytes to reach the next
			// frame.
			int bytesToSkip = toInt(msg.getLength()) + 5;
			bytesLeft = Arrays.copyOfRange(bytesLeft, bytesToSkip, bytesLeft.length);
			messages.add(msg);
		}
		return messages;
	}

	private byte[] extractMessageData(byte[] msg) {
		int length = toInt(msg[MessagePartOffset.PAYLOAD_LENGTH.getOffset()]);
		if (length != 0x00) {
			return Arrays.copyOfRange(msg, MessagePartOffset.DATA_START.getOffset(),
					MessagePartOffset.DATA_START.getOffset() + length);
		}
		return new byte[0];
	}

	private int[] convert(byte[] decoded) {
		int[] result = new int[decoded.length];
		for (int i = 0; i < decoded.length; i++) {
			result[i] = toInt(decoded[i]);
		}
		return result;
	}

	/**
	 * Sums the header values, then derives the checksum from that total.
	 */
	private byte calculateChecksum(int... message) {
		int sum = IntStream
				.of(message)
				.sum();
		return calculateChecksum(sum);
	}

	/**
	 * Same as the header-only form, with the unsigned payload values added to the sum.
	 */
	private byte calculateChecksum(int[] msg, int... instruction) {
		int sum = IntStream
				.of(msg)
				.sum() + IntStream
						.of(instruction)
						.sum();
		return calculateChecksum(sum);
	}

	private byte calculateChecksum(int sum) {
		// Sum 88 gives 256 - 88 = 168, stored as (byte) -88; sum 512 gives 256 - 0 = 256, which
		// casts to 0. Either way, adding the checksum back makes the total a multiple of 256.
		return (byte) (UPPER_BOUND - (sum % UPPER_BOUND));
	}

	private byte toByte(int address) {
		return (byte) address;
	}

	private boolean isAnswerPresent(byte b, AnswerInstruction answer) {
		return (parseInstruction(b) == answer.getValue());
	}

	private void validateMessage(Message msg) throws LisleResponseStatusException {
		byte statusBits = parseInstruction(msg.getInstruction());
		AnswerInstruction status = AnswerInstruction.getValue(statusBits);
		Supplier<LisleResponseStatusException> exceptionSupplier = RESPONSE_STATUS_EXCEPTION_SUPPLIERS.get(status);
		// Statuses with no entry in the table pass without error.
		if (Objects.isNull(exceptionSupplier)) {
			return;
		}
		LisleResponseStatusException exc = exceptionSupplier.get();
		if (Objects.nonNull(exc)) {
			throw exc;
		}
	}

	/**
	 * Maps seven error statuses; the unmodifiable wrapper keeps the shared static table fixed.
	 */
	private static Map<AnswerInstruction, Supplier<LisleResponseStatusException>> getResponseStatusExceptionSuppliers() {
		Map<AnswerInstruction, Supplier<LisleResponseStatusException>> suppliers = new EnumMap<>(AnswerInstruction.class);
		suppliers.put(AnswerInstruction.ERROR_INSTRUCTION_NOT_SUPPORTED, InstructionNotSupportedException::new);
		suppliers.put(AnswerInstruction.ERROR_INVALID_MESSAGE, InvalidMessageException::new);
		suppliers.put(AnswerInstruction.ERROR_MESSAGE_TOO_SHORT, MessageTooShortException::new);
		suppliers.put(AnswerInstruction.ERROR_MESSAGE_TOO_LONG, MessageTooLongException::new);
		suppliers.put(AnswerInstruction.ERROR_WRONG_CHECKSUM, WrongChecksumException::new);
		suppliers.put(AnswerInstruction.ERROR_CARD_COMMUNICATION_TIMEOUT, CardCommunicationTimeoutException::new);
		suppliers.put(AnswerInstruction.ERROR_STATE, ErrorStateException::new);
		return Collections.unmodifiableMap(suppliers);
	}
}
