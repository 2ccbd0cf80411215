/*
 * Checks the single-byte charset in both directions: decoding with the charset that CharactersSet
 * returns for code page 0, and encoding with DTCO_ASCII directly.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.charset;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.solraria.tisweb.dmm.dtco.parser.api.model.CharactersSet;

import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;

import org.junit.jupiter.api.Test;

class DTCO_ASCIITest {

    @Test
    void unknownCodePageDecodesThroughDtcoAscii() {
        Charset charset = CharactersSet.getByValue(0).getCharset();
        // 0xE9 must come out as é, which needs the unsigned byte mapping; the two trailing spaces
        // must survive untrimmed.
        byte[] text = {'M', 'u', 'e', 'l', 'l', 'e', 'r', (byte) 0xE9, ' ', ' '};
        assertEquals("Muelleré  ", new String(text, charset));
    }

    @Test
    void encodesSingleBytesAndRejectsWideCharacters() throws CharacterCodingException {
        Charset charset = new DTCO_ASCII();
        // getBytes must encode Ä (U+00C4) to the single byte 0xC4.
        assertArrayEquals(new byte[]{'A', 'B', (byte) 0xC4}, "ABÄ".getBytes(charset));
        // The euro sign lies above 0xFF, and a fresh encoder reports unmappable input by default,
        // so encode throws instead of substituting a replacement.
        assertThrows(CharacterCodingException.class, () -> charset.newEncoder().encode(CharBuffer.wrap("€")));
    }
}
