/*
 * Parses each generated vehicle-unit download (generation 1, 2 and version 2) with the
 * factory-built parser. It then reads back the signatures recorded for the first data file through
 * a signature-aware view of the same parser context. For every recorded block it checks two
 * things. The stored signature must be the filler signature. The signed content, followed by the
 * signature (and its record header in generation 2), must occur in the file right after a 0x76
 * TREP marker and its one TREP-number byte.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.parsers.root;

import static com.solraria.tisweb.dmm.dtco.parser.core.testdata.VehicleUnitDownloadFiles.*;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solraria.tisweb.dmm.dtco.parser.api.model.VehicleUnitDtcoData;
import com.solraria.tisweb.dmm.dtco.parser.core.parsers.DefaultParserContext;
import com.solraria.tisweb.dmm.dtco.parser.core.parsers.SignableSignatures;
import com.solraria.tisweb.dmm.dtco.parser.core.parsers.Signature;
import com.solraria.tisweb.dmm.dtco.parser.core.parsers.SignatureAwareParserContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

/** The VU parse keeps, for every block, its signature with the bytes it signs (what the verifying parser checks). */
class VehicleUnitSignaturesTest {

    /**
     * The first argument is the generation code that the test body branches on: 1 means a bare
     * 128-byte signature, while 2 and 22 mean a 64-byte signature inside a record-array header.
     */
    static Stream<Arguments> generations() {
        return Stream.of(Arguments.of(1, generation1()), Arguments.of(2, generation2()), Arguments.of(22, generation2v2()));
    }

    @ParameterizedTest
    @MethodSource("generations")
    @SuppressWarnings("unchecked")
    void eachBlockKeepsItsSignatureWithTheBytesItSigns(int generation, byte[] file) throws Exception {
        DefaultParserContext context = new DefaultParserContext();
        // The parser fills the context passed to parse, and the next statement reads the
        // signatures back out of that same context.
        VehicleUnitDtcoData data = ((DelegableDtcoDataParser<VehicleUnitDtcoData>) new DtcoParserFactoryBuilder().build()
                .createFor(VehicleUnitDtcoData.class)).parse(new ByteArrayInputStream(file), context);

        List<SignableSignatures> blocks = new SignatureAwareParserContext(context).getSignatures().get(data.getDataFiles().get(0));
        // One block per activity day plus overview, events, speed and technical data; with two
        // days that is 6. The unsigned TREP 00 block of version 2 is not counted.
        assertEquals(DAYS.length + 4, blocks.size());
        byte[] signature = new byte[generation == 1 ? 128 : 64];
        Arrays.fill(signature, (byte) 0x5A);
        // The record-array header that signed2 writes before a generation 2 signature: record type
        // 0, size 64 as two bytes (0, 64), and record count 1 as two bytes (0, 1).
        byte[] signatureHeader = generation == 1 ? new byte[0] : new byte[]{0, 0, 64, 0, 1};
        for (SignableSignatures block : blocks) {
            Signature stored = block.getSignatures().get(0);
            assertArrayEquals(signature, stored.getSignatureBytes());
            // the signed bytes run from right after the TREP id up to the signature
            int at = indexOf(file, concat(stored.getSignedContent(), signatureHeader, signature));
            // The block identifier is the failure message, so a failing run names the block whose
            // bytes were not found.
            assertTrue(at >= 2 && file[at - 2] == 0x76, block.getSignable().getIdentifier());
        }
    }

    /**
     * Joins the parts in order; an empty part (the generation 1 header) adds nothing.
     */
    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    /**
     * Linear search for the first start position where all of part matches; an empty part matches
     * at 0.
     */
    private static int indexOf(byte[] file, byte[] part) {
        for (int i = 0; i + part.length <= file.length; i++) {
            if (Arrays.equals(file, i, i + part.length, part, 0, part.length)) {
                return i;
            }
        }
        return -1;
    }
}
