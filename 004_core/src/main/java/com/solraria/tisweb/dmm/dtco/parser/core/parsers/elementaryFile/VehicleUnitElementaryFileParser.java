package com.solraria.tisweb.dmm.dtco.parser.core.parsers.elementaryFile;

import com.solraria.tisweb.dmm.dtco.parser.api.ParserContext;
import com.solraria.tisweb.dmm.dtco.parser.api.model.ModelFactory;
import com.solraria.tisweb.dmm.dtco.parser.api.model.Signable;
import com.solraria.tisweb.dmm.dtco.parser.core.DataParsingException;
import com.solraria.tisweb.dmm.dtco.parser.core.parsers.ByteDataStore;
import com.solraria.tisweb.dmm.dtco.parser.core.parsers.DataStoreParserContext;
import com.solraria.tisweb.dmm.dtco.parser.core.parsers.Signature;
import com.solraria.tisweb.dmm.dtco.parser.core.parsers.VehicleUnitSignatureStoringParserContext;
import com.solraria.tisweb.dmm.dtco.parser.core.stream.DtcoFileInputStream;
import com.solraria.tisweb.dmm.dtco.parser.template.api.ElementaryFileNode;
import com.solraria.tisweb.dmm.dtco.parser.template.api.SignatureRequirementStatus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import lombok.extern.slf4j.Slf4j;

/**
 * Parser implementation for elementary file objects (see {@link ElementaryFileNode}) for vehicle unit source.
 * Parsing sequence:
 * <ul>
 *     <li>Reading the elementary file id</li>
 *     <li>Parsing the data content of the elementary file: Uses elementary file parser {@see parseElementaryFile} (see base class {@link ElementaryFileParser}</li>
 *     <li>Collecting the signatures: for required signatures the signable contents and signature bytes stored in the parse context
 *         during parsing are paired up and attached to the result, then cleared from the context. Optional signatures are not supported.</li>
 * </ul>
 */
@Slf4j
public class VehicleUnitElementaryFileParser extends ElementaryFileParser {

    /**
     * The VU format has no per-file marker for optional signatures, so this requirement is
     * rejected.
     */
    private static final String UNSUPPORTED_OPTIONAL_SIGNATURE_MESSAGE = "Optional signature is not supported for VU";

    VehicleUnitElementaryFileParser(ParserContext parseContext, ModelFactory modelFactory) {
        super(parseContext, modelFactory);
    }

    @Override
    public Object parseSource(ElementaryFileNode ef, DtcoFileInputStream inputData) throws DataParsingException {
        try {
            // VU files have no type or length header; the content is parsed straight from the
            // shared stream.
            inputData.readFileId();
        } catch (IOException e) {
            throw new DataParsingException(e);
        }

        if (ef.isSkip()) {
            throw new UnsupportedOperationException("Skipping VU files is not supported");
        }

        // Parses directly on the outer stream, so a child that misreads shifts every following
        // file.
        Object result = parseElementaryFile(ef, inputData);

        SignatureRequirementStatus signatureRequirement = ef.getSignatureRequirement();
        if (signatureRequirement == SignatureRequirementStatus.OPTIONAL) {
            throw new IllegalArgumentException(UNSUPPORTED_OPTIONAL_SIGNATURE_MESSAGE);
        }

        if (signatureRequirement == SignatureRequirementStatus.REQUIRED) {
            // Signable contents and signature bytes are gathered in the parse context by child
            // parsers while this file is being parsed.
            DataStoreParserContext context = new DataStoreParserContext(getParseContext());
            VehicleUnitSignatureStoringParserContext vuSignatureContext = new VehicleUnitSignatureStoringParserContext(context);
            List<ByteDataStore> dataStore = context.getAllStoredData("signatures").stream().map(ByteDataStore.class::cast).collect(Collectors.toList());
            if (!dataStore.isEmpty()) {
                List<Signature> signatures = createSignatures(dataStore, vuSignatureContext.getSignatureBytes());
                storeSignature((Signable) result, signatures);
            }
            // Both stores are cleared even when nothing was stored, so this file's data cannot
            // pair with the next file's signatures.
            context.resetDataStore("signatures");
            vuSignatureContext.clearSignatureBytes();
        }

        return result;
    }

    /**
     * Pairs contents and signatures by index; extra entries on either side are dropped (e.g. 3
     * contents and 2 signatures give 2 Signatures). Null signature bytes give an empty list.
     */
    private List<Signature> createSignatures(List<ByteDataStore> dataStore, List<byte[]> signatureBytes) {
        return signatureBytes != null
                ? IntStream.range(0, Math.min(dataStore.size(), signatureBytes.size()))
                .mapToObj(index -> new Signature(signatureBytes.get(index), dataStore.get(index).getContent())).collect(Collectors.toList()) : new ArrayList<>();
    }

}
