/*
 * Keeps a map from each parsed data file to its signable items and signatures inside a shared
 * ParserContext, under a single fully qualified key. init stores a fresh empty map and must run
 * before putSignatures, which writes into that stored map. Calling init again replaces the map and
 * drops earlier entries.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.parsers;

import com.solraria.tisweb.dmm.dtco.parser.api.ParserContext;
import com.solraria.tisweb.dmm.dtco.parser.api.model.DtcoDataFile;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SignatureAwareParserContext {

    private static final String SIGNATURES_CONTEXT_KEY = "com.solraria.tisweb.dmm.dtco.parser.core.parsers.SignatureAwareParserContext.signatures";

    private static final String SIGNATURE_PROPERTY_KEY = "signature";
    private static final String SIGNATURE_ARRAY_PROPERTY_KEY = "signatureRecordArray";

    private ParserContext parserContext;

    public SignatureAwareParserContext(ParserContext parserContext) {
        this.parserContext = parserContext;
    }

    public SignatureAwareParserContext init() {
        Map<DtcoDataFile, List<SignableSignatures>> signatures = new HashMap<>();
        parserContext.put(SIGNATURES_CONTEXT_KEY, signatures);
        return this;
    }

    /**
     * Uses Map.put, so a second call for the same file replaces its earlier list rather than
     * appending to it.
     */
    public void putSignatures(DtcoDataFile parsedApplicationNode, List<SignableSignatures> signableSignatures) {
        Map<DtcoDataFile, List<SignableSignatures>> signatures = getSignatures();
        signatures.put(parsedApplicationNode, signableSignatures);
    }

    /**
     * Unchecked cast of the live stored map, so changes made through the returned map are seen by
     * every holder of the same context.
     */
    public Map<DtcoDataFile, List<SignableSignatures>> getSignatures() {
        return (Map<DtcoDataFile, List<SignableSignatures>>) parserContext.get(SIGNATURES_CONTEXT_KEY);
    }

}
