/*
 * Implements blocking request-reply reads and writes of Lisle messages over a serial port. write
 * turns a Message into bytes through MessageService and hands them to the inherited
 * commPortWrapper. read polls bytesAvailable under Failsafe retry policies until data arrives. It
 * then drains the input stream into one shared ByteArrayOutputStream, parses it into messages and
 * returns the data of the longest message from the requested address. init must run before
 * getSemaphore is used, because the semaphore is created there.
 */
package com.solraria.tisweb.osgi.rtm.lisle.serialport;

import com.solraria.tisweb.osgi.rtm.lisle.api.MessageService;
import com.solraria.tisweb.osgi.rtm.lisle.exception.DataNotAvailableException;
import com.solraria.tisweb.osgi.rtm.lisle.exception.LisleMessageFormatException;
import com.solraria.tisweb.osgi.rtm.lisle.exception.LisleReadException;
import com.solraria.tisweb.osgi.rtm.lisle.exception.LisleWriteException;
import com.solraria.tisweb.osgi.rtm.lisle.exception.PayloadNotAvailableException;
import com.solraria.tisweb.osgi.rtm.lisle.instruction.AnswerInstruction;
import com.solraria.tisweb.osgi.rtm.lisle.instruction.ShortInstruction;
import com.solraria.tisweb.osgi.rtm.lisle.model.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import net.jodah.failsafe.Failsafe;
import net.jodah.failsafe.FailsafeException;
import net.jodah.failsafe.RetryPolicy;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BlockingLisleSerialPort extends CloseableSerialPort {

    private static final Logger log = LoggerFactory.getLogger(BlockingLisleSerialPort.class);

    /**
     * Replies whose instruction byte equals this combined value are skipped when read chooses
     * which payload to return.
     */
    private static final byte BINARY_RESULT = (byte) (AnswerInstruction.INSTRUCTION_ACCEPTED.getValue() | ShortInstruction.LED_CONTROL.getValue());

    /**
     * Up to 10 retries 500 ms apart, so a wait gives up after about 5 seconds without data; used
     * after a short wait yields no payload or after a parse failure.
     */
    private static final RetryPolicy LONG_RETRY_POLICY = new RetryPolicy().retryOn(DataNotAvailableException.class).withDelay(500, TimeUnit.MILLISECONDS).withMaxRetries(10);

    /**
     * Up to 3 retries 50 ms apart, about 150 ms in total; this is the first wait in read.
     */
    private static final RetryPolicy SHORT_RETRY_POLICY = new RetryPolicy().retryOn(DataNotAvailableException.class).withDelay(50, TimeUnit.MILLISECONDS).withMaxRetries(3);

    private Semaphore semaphore;
    private final MessageService messageService;

    public void init() {
        // One permit with fair ordering, so callers that acquire it take turns on the port in
        // arrival order.
        semaphore = new Semaphore(1, true);
        isConnected = false;
    }

    @Override
    public void write(Message msg) throws LisleWriteException {
        Validate.notNull(msg);
        Validate.notNull(msg.getData());
        log.debug("Write message: {}", msg);
        // jSerialComm returns -1 when the write fails, and that is the only case turned into
        // LisleWriteException.
        final int bytesWritten = commPortWrapper.writeBytes(messageService.toByteArray(msg), messageService.getSize(msg));
        log.debug("Written bytes: {}", bytesWritten);
        if (bytesWritten == -1) {
            log.warn("Something went wrong.");
            throw new LisleWriteException();
        }
    }

    @Override
    public byte[] read(byte address) throws IOException, PayloadNotAvailableException, LisleReadException, FailsafeException {

        // The same stream is reused for the second attempt, so the second parse sees the bytes
        // from the first read followed by any that arrived later.
        try (ByteArrayOutputStream stream = new ByteArrayOutputStream()) {
            waitAndRetry(SHORT_RETRY_POLICY);
            byte[] result = startMessageManager(stream, address);
            // An empty data array means the chosen message carried no payload; the code then waits
            // under the long policy and reads once more.
            if (result.length > 0) {
                return result;
            } else {
                waitAndRetry(LONG_RETRY_POLICY);
                return startMessageManager(stream, address);
            }
        }
    }

    /**
     * Failsafe runs waitForData until it stops throwing DataNotAvailableException or the policy's
     * retries run out; running out surfaces as FailsafeException, which is rethrown as
     * LisleReadException.
     */
    private void waitAndRetry(final RetryPolicy retryPolicy) throws LisleReadException {
        try {
            Failsafe.with(retryPolicy).run(this::waitForData);
        } catch (FailsafeException exc) {
            log.error(exc.getMessage(), exc);
            throw new LisleReadException();
        }
    }

    private void waitForData() throws DataNotAvailableException {
        // Throwing here is the signal for the retry policy to poll again.
        if (commPortWrapper.bytesAvailable() == 0) {
            throw new DataNotAvailableException();
        }
    }

    private byte[] startMessageManager(final ByteArrayOutputStream stream, final byte address) throws PayloadNotAvailableException, LisleReadException, FailsafeException {
        populateStream(stream);
        byte[] result = stream.toByteArray();
        List<Message> messages;
        try {
            messages = messageService.parseMessages(result);
        } catch (LisleMessageFormatException e) {
            log.warn("Message from the device is incomplete.");
            try {
                waitAndRetry(LONG_RETRY_POLICY);
            } catch (final LisleReadException exc) {
                throw new LisleMessageFormatException();
            }
            populateStream(stream);
            result = stream.toByteArray();
            messages = messageService.parseMessages(result);
        }

        messages.forEach(m -> log.debug("Read message: {}", m));
        Message message = getLongestNonBinaryResultThatComeFromExpectedAddress(messages, address);
        return message.getData();
    }

    private void populateStream(final ByteArrayOutputStream stream) throws LisleReadException {
        // Reads only what available() reports at this moment, so the call does not wait for bytes
        // that have not yet arrived.
        try (InputStream inputStream = commPortWrapper.getInputStream()) {
            int available = inputStream.available();
            if (available < 0) {
                throw new LisleReadException();
            }
            byte[] newData = new byte[available];
            int numRead = inputStream.read(newData);
            log.debug("Read {} bytes.", numRead);
            stream.write(newData);

        } catch (IOException exc) {
            log.error(exc.getMessage(), exc);
        }
    }

    /**
     * Example: asked for address 0x01, with replies from 0x01 of lengths 2 and 5 and one from 0x02
     * of length 9, this yields the length-5 reply; if no reply passes both filters,
     * PayloadNotAvailableException is thrown.
     */
    private Message getLongestNonBinaryResultThatComeFromExpectedAddress(List<Message> messages, final byte address) throws PayloadNotAvailableException {
        return messages.stream()
                .filter(m -> m.getInstruction() != BINARY_RESULT)
                .filter(m -> m.getAddress() == address)
                .max(Comparator.comparingInt(msg -> messageService.toInt(msg.getLength())))
                .orElseThrow(PayloadNotAvailableException::new);
    }

    @Override
    public Semaphore getSemaphore() {
        return semaphore;
    }

    public MessageService getMessageService() {
        return messageService;
    }

    public BlockingLisleSerialPort(MessageService messageService) {
        this.messageService = messageService;
    }
}
