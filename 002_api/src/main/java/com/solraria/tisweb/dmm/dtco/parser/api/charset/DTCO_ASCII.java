/*
 * Provides a one-byte-per-character charset for tachograph text. The decoder turns each byte into
 * the char of the same unsigned value. The encoder reverses this for chars up to 0xFF and reports
 * any wider char as unmappable. Both coders work in a loop that stops when input runs out
 * (UNDERFLOW) or when output is full (OVERFLOW).
 */
package com.solraria.tisweb.dmm.dtco.parser.api.charset;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;

/**
 * Default code page of tachograph text (IA5String and code page 255): one byte per character, the
 * bytes 0x00-0x7F as ASCII and 0x80-0xFF as the Latin-1 characters of the same value.
 */
public class DTCO_ASCII extends Charset {

    public DTCO_ASCII() {
        super("DTCO_ASCII", new String[0]);
    }

    @Override
    public boolean contains(Charset cs) {
        // Only this charset and US-ASCII are declared as contained. ISO-8859-1 is not, even though
        // it maps every byte to the same char.
        return cs instanceof DTCO_ASCII || "US-ASCII".equals(cs.name());
    }

    @Override
    public CharsetDecoder newDecoder() {
        // An average and maximum of one char per byte let the JDK size the output buffer exactly
        // to the input length.
        return new CharsetDecoder(this, 1f, 1f) {
            @Override
            protected CoderResult decodeLoop(ByteBuffer in, CharBuffer out) {
                while (in.hasRemaining()) {
                    if (!out.hasRemaining()) {
                        return CoderResult.OVERFLOW;
                    }
                    // Masking with 0xFF stops bytes 0x80-0xFF from sign-extending. For example,
                    // (byte) 0xE9 becomes U+00E9, not U+FFE9.
                    out.put((char) (in.get() & 0xFF));
                }
                return CoderResult.UNDERFLOW;
            }
        };
    }

    @Override
    public CharsetEncoder newEncoder() {
        return new CharsetEncoder(this, 1f, 1f) {
            @Override
            protected CoderResult encodeLoop(CharBuffer in, ByteBuffer out) {
                while (in.hasRemaining()) {
                    char c = in.get();
                    if (c > 0xFF) {
                        // Steps back over the char just read, so the coding error action sees it
                        // still waiting in the input.
                        in.position(in.position() - 1);
                        return CoderResult.unmappableForLength(1);
                    }
                    if (!out.hasRemaining()) {
                        // Un-reads the char so the next call retries it once the caller has made
                        // room in the output.
                        in.position(in.position() - 1);
                        return CoderResult.OVERFLOW;
                    }
                    out.put((byte) c);
                }
                return CoderResult.UNDERFLOW;
            }
        };
    }
}
