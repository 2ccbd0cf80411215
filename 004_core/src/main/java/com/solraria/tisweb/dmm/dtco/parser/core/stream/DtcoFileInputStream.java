package com.solraria.tisweb.dmm.dtco.parser.core.stream;

import com.solraria.tisweb.dmm.dtco.parser.core.parsers.BlockType;
import com.solraria.tisweb.dmm.dtco.parser.template.api.ElementaryFileNode;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class DtcoFileInputStream implements AutoCloseable {

    private static final int END_OF_FILE = -1;
    private static final String NO_MORE_DATA_TO_READ = "No more data to read";

    private final InputStream inputStream;

    /**
     * Creates a stream over the given bytes, backed by a {@link ByteArrayInputStream}.
     *
     * @param bytes Content of the input stream
     */
    @Deprecated
    public DtcoFileInputStream(byte[] bytes) {
        // ByteArrayInputStream supports mark/reset, so this constructor needs no check.
        inputStream = new ByteArrayInputStream(bytes);
    }

    /**
     * Wraps the given stream, which has to support mark/reset operations.
     *
     * @param inputStream Input stream instance
     */
    public DtcoFileInputStream(InputStream inputStream) {
        // stash relies on mark/reset, so streams without that support are rejected up front.
        if (!inputStream.markSupported()) {
            throw new IllegalArgumentException("DtcoFileInputStream requires stream which supports mark/reset operations");
        }

        this.inputStream = inputStream;
    }

    public String readFileId() throws IOException {
        return readFileId(false);
    }

    /**
     * Reads file id two subsequent bytes from input stream
     *
     * @param stash Flag marks operation as non-destructive (resetable)
     * @return Two first bytes of input stream stored as {@link String}. The value is stored as upper cased
     * Hexadecimal, representing bytes.
     * @throws IOException In case second byte cannot be returned
     */
    public String readFileId(boolean stash) throws IOException {
        if (stash) {
            return readFileIdWithStash();
        }

        return doReadFileId(inputStream);
    }

    public Optional<Boolean> containsFileId(List<String> efIds, String fileId) {
        // The result is always present; the Optional only matches the shape of matchesFileId.
        return Optional.of(efIds.contains(fileId));
    }

    public Optional<Boolean> matchesFileId(ElementaryFileNode element) {
        try {
            // The id is peeked, so a failed match leaves the stream where it was.
            String fileId = readFileId(true);
            // Ids are compared ignoring case because the read id is upper-case hex.
            return Optional.of(element.getIdentifier().equalsIgnoreCase(fileId));
        } catch (IOException e) {
            log.warn("Could not read elementary file id: {}", e.getMessage());
            // A read failure yields an empty Optional, which callers can tell apart from a false
            // match.
            return Optional.empty();
        }
    }

    public boolean matchesOneOfTypes(List<BlockType> expectedTypes) throws IOException {

        // Peeks the block type byte without consuming it.
        byte[] typeByte = stash(1);
        if (typeByte.length == 0) {
            return false;
        }
        BlockType type = BlockType.getByValue(typeByte[0]);
        boolean matchesType = expectedTypes.contains(type);

        // The type byte is consumed only on a match, so a non-matching byte stays in the stream
        // for the next check.
        if (matchesType) {
            inputStream.read();
        }

        return matchesType;
    }

    private String doReadFileId(InputStream input) throws IOException {
        int firstByte = input.read();

        // A clean end before an id yields null, while a missing second byte below is an error.
        if (firstByte == END_OF_FILE) {
            log.debug(NO_MORE_DATA_TO_READ);
            return null;
        }

        int secondByte = input.read();

        if (secondByte == END_OF_FILE) {
            throw new IOException("Cannot read second byte from file id");
        }

        // Each byte becomes two upper-case hex digits, e.g. bytes 0x05 and 0x01 give "0501".
        return String.format("%02X%02X", firstByte, secondByte);
    }

    private String readFileIdWithStash() throws IOException {

        byte[] stash = stash(1);
        // No byte left means no further file, which is reported as null like in the consuming
        // variant.
        if (stash.length == 0) {
            log.debug(NO_MORE_DATA_TO_READ);
            return null;
        }

        int firstByte = Byte.toUnsignedInt(stash[0]);

        if (firstByte == END_OF_FILE) {
            log.debug(NO_MORE_DATA_TO_READ);
            return null;
        }

        // Peeks the second id byte by skipping the first inside the same stashed read, so the
        // stream position never moves in this method.
        stash = stash(1, 1);
        // End of stream after the first byte means the id is truncated, so this throws instead of
        // returning null.
        if (stash.length == 0) {
            throw new IOException("Unexpected end of stream");
        }
        int secondByte = Byte.toUnsignedInt(stash[0]);

        if (secondByte == END_OF_FILE) {
            throw new IOException("Cannot read second byte from file id");
        }

        return String.format("%02X%02X", firstByte, secondByte);
    }

    /**
     * Reads some number of bytes from the input stream and stores them into the buffer array b.
     * The number of bytes actually read is returned as an integer.
     *
     * @param b -- the buffer into which the data is read.
     * @return the total number of bytes read into the buffer, or -1 if there is no more data because the end of the stream has been reached.
     * @throws IOException -- if the first byte cannot be read for any reason other than the end of the file, if the input stream has been closed, or if some other I/O error occurs.
     */
    public int read(byte[] b) throws IOException {
        return inputStream.read(b);
    }

    /**
     * Reads some number of bytes from the input stream without consuming them.
     * Afterwards stream is reset to its initial state.
     *
     * @param blockLength -- the number of bytes to be read from the buffer.
     * @return the byte array with read bytes, or an empty array if not enough bytes are available
     * @throws IOException -- if the first byte cannot be read for any reason other than the end of the file, if the input stream has been closed, or if some other I/O error occurs.
     */
    public byte[] stash(int blockLength) throws IOException {
        return stash(0, blockLength);
    }

    /**
     * Reads offset + blockLength bytes from the input stream and returns the bytes following the offset.
     * Afterwards stream is reset to its initial state.
     *
     * @param offset -- the number of bytes to skip before the returned block
     * @param blockLength -- the number of bytes to be read from the buffer.
     * @return the byte array with read bytes, or an empty array if not enough bytes are available
     * @throws IOException -- if the first byte cannot be read for any reason other than the end of the file, if the input stream has been closed, or if some other I/O error occurs.
     */
    public byte[] stash(int offset, int blockLength) throws IOException {
        // Peeking is refused when the stream reports fewer bytes than offset plus length, so
        // callers get an empty array rather than a short block.
        if (inputStream.available() < blockLength + offset) {
            return new byte[0];
        }

        // The mark limit equals the number of bytes read next, which keeps the mark valid for the
        // reset below.
        inputStream.mark(blockLength + offset);

        byte[] result = new byte[blockLength + offset];
        int opResult = inputStream.read(result, 0, blockLength + offset);
        inputStream.reset();

        if (opResult < 0) {
            return new byte[0];
        }

        // Only the bytes after the offset are returned. For example, offset 1 and length 1 reads
        // two bytes and returns the second one.
        return Arrays.copyOfRange(result, offset, blockLength + offset);
    }

    /**
     * Closes the enclosed input stream
     */
    @Override
    public void close() throws IOException {
        inputStream.close();
    }

    public long skip(long n) throws IOException {
        return inputStream.skip(n);
    }

    public int available() throws IOException {
        return inputStream.available();
    }
}
