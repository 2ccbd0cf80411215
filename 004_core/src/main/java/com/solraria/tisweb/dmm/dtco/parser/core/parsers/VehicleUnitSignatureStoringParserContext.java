/*
 * Reads and clears the signature bytes that parsing left in a ParserContext. The key is chosen
 * from the structure index held in the same context: GEN_1 keeps one array under "signature",
 * while GEN_2 and GEN_2v2 keep a list under "signatureRecordArray". Both methods throw
 * IllegalArgumentException for any other structure index, so the context must already hold a
 * supported index when they are called.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.parsers;

import com.solraria.tisweb.dmm.dtco.parser.api.ParserContext;
import com.solraria.tisweb.dmm.dtco.parser.api.model.StructureIndex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Helper class for reading and clearing the vehicle unit signature bytes stored in the parser context,
 * depending on the structure index (generation) of the parsed data.
 */
public class VehicleUnitSignatureStoringParserContext {

    private static final String SIGNATURE_PROPERTY_KEY = "signature";
    private static final String SIGNATURE_ARRAY_PROPERTY_KEY = "signatureRecordArray";

    private ParserContext parserContext;

    public VehicleUnitSignatureStoringParserContext(ParserContext parserContext) {
        this.parserContext = parserContext;
    }

    /**
     * GEN_1 wraps the single stored array in a one-element list, so both generations can be
     * handled as a list. For GEN_2 the stored list itself is returned, not a copy.
     */
    public List<byte[]> getSignatureBytes() {
        StructureIndex structureIndex = new DefaultApplicationIdentificationContext(parserContext).getStructureIndex();
        switch (structureIndex) {
            case GEN_1:
                return Collections.singletonList((byte[]) parserContext.get(SIGNATURE_PROPERTY_KEY));
            case GEN_2:
            case GEN_2v2:
                return (List<byte[]>) parserContext.get(SIGNATURE_ARRAY_PROPERTY_KEY);
            default:
                throw new IllegalArgumentException("Signatures are not supported for generation: " + structureIndex);
        }
    }

    public void clearSignatureBytes() {
        StructureIndex structureIndex = new DefaultApplicationIdentificationContext(parserContext).getStructureIndex();
        switch (structureIndex) {
            case GEN_1:
                // GEN_1 clears by storing null under its key instead of removing it.
                parserContext.put(SIGNATURE_PROPERTY_KEY, null);
                break;
            case GEN_2:
            case GEN_2v2:
                //reinitialisation of signature array needed
                parserContext.put(SIGNATURE_ARRAY_PROPERTY_KEY, new ArrayList<byte[]>());
                break;
            default:
                throw new IllegalArgumentException("Signatures are not supported for generation: " + structureIndex);
        }
    }

}
