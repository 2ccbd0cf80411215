package com.solraria.tisweb.dmm.dtco.parser.core.parsers.elementaryFile;

import com.solraria.tisweb.dmm.dtco.parser.api.ParserContext;
import com.solraria.tisweb.dmm.dtco.parser.api.model.ModelFactory;
import com.solraria.tisweb.dmm.dtco.parser.api.model.Signable;
import com.solraria.tisweb.dmm.dtco.parser.core.DataParsingException;
import com.solraria.tisweb.dmm.dtco.parser.core.parsers.BlockType;
import com.solraria.tisweb.dmm.dtco.parser.core.parsers.PrimitiveElementParser;
import com.solraria.tisweb.dmm.dtco.parser.core.parsers.Signature;
import com.solraria.tisweb.dmm.dtco.parser.core.stream.DtcoFileInputStream;
import com.solraria.tisweb.dmm.dtco.parser.template.api.ElementaryFileNode;
import com.solraria.tisweb.dmm.dtco.parser.template.api.SignatureRequirementStatus;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

/**
 * Parser implementation for elementary file objects (see {@link ElementaryFileNode}) for card source.
 * Parsing sequence:
 * <ul>
 *     <li>Reading the elementary file header: file id, type and length of the data block</li>
 *     <li>Parsing the data content of the elementary file: Uses elementary file parser {@see parseElementaryFile} (see base class {@link ElementaryFileParser}),
 *         or only creates the model instance if the elementary file is skipped</li>
 *     <li>Reading the signature data bytes: depends on the signature requirement of the elementary file model.
 *         In case of optional signatures an empty signature block marks the result as verified.</li>
 * </ul>
 */
@Slf4j
public class CardElementaryFileParser extends ElementaryFileParser {

    /**
     * Signature blocks of any of these three generations are accepted after a card elementary
     * file; other block types leave the signature unread.
     */
    public static final List<BlockType> SIGNATURE_BLOCK_TYPES = Arrays.asList(BlockType.SIGNATURE_BLOCK_G1, BlockType.SIGNATURE_BLOCK_G2, BlockType.SIGNATURE_BLOCK_G2v2);

    CardElementaryFileParser(ParserContext parseContext, ModelFactory modelFactory) {
        super(parseContext, modelFactory);
    }

    @Override
    public Object parseSource(ElementaryFileNode ef, DtcoFileInputStream inputData) throws DataParsingException {
        try {
            inputData.readFileId();
            readType(inputData);
            int blockLength = readLength(inputData);
            validateSize(ef, blockLength);
            // The whole data block is read into a buffer even when the file is skipped, so the
            // stream lands on the signature header and the raw bytes serve as the signed content.
            byte[] efDataContent = new byte[blockLength];
            inputData.read(efDataContent);
            Object result;
            if (ef.isSkip()) {
                result = getInstance(ef, getModelFactory());
            } else {
                // Parsing works on a copy of the block, so a child parser that reads too little or
                // too much cannot shift the outer stream.
                result = parseElementaryFile(ef, new DtcoFileInputStream(new ByteArrayInputStream(efDataContent)));
            }
            // Files with no signature requirement return before the stream is checked for a
            // signature block.
            if (ef.getSignatureRequirement() == SignatureRequirementStatus.EMPTY) {
                return result;
            }
            List<Signature> signature = readSignature(ef, inputData, efDataContent);
            // An empty list only comes from a read failure; an empty Signature is still stored so
            // the result is recorded with a placeholder signature.
            if (signature.isEmpty()) {
                storeSignature((Signable) result, Collections.singletonList(new Signature()));
                return result;
            }
            // An optional signature whose block exists but holds zero bytes counts as verified
            // without being stored.
            if (canSignatureBeIgnored(ef, signature.get(0))) {
                if (result != null) {
                    ((Signable) result).setSignatureVerified(true);
                }
                return result;
            }
            storeSignature((Signable) result, signature);
            return result;
        } catch (IOException e) {
            throw new DataParsingException(e);
        }
    }

    protected List<Signature> readSignature(ElementaryFileNode ef, DtcoFileInputStream inputDataReader, byte[] signableContent) throws DataParsingException {

        try {
            if (inputDataReader.matchesFileId(ef).orElse(false)) {
                inputDataReader.readFileId();
                if (inputDataReader.matchesOneOfTypes(SIGNATURE_BLOCK_TYPES)) {
                    int length = readLength(inputDataReader);
                    byte[] signatureBytes = PrimitiveElementParser.read(length, inputDataReader);
                    return Collections.singletonList(new Signature(signatureBytes, signableContent));
                }
            }
        } catch (IOException e) {
            log.warn("Could not read elementary file signature: {}", e.getMessage());
            return Collections.emptyList();
        }
        // No signature block follows (different file id or another block type), so an empty
        // signature is returned and nothing is consumed beyond the file id.
        return Collections.singletonList(new Signature());

    }

    /**
     * Only true for OPTIONAL requirements; a zero-length signature on a REQUIRED file is still
     * stored for verification.
     */
    private boolean canSignatureBeIgnored(ElementaryFileNode elementaryFileNode, Signature signature) {
        return elementaryFileNode.getSignatureRequirement() == SignatureRequirementStatus.OPTIONAL
                && signature.getSignatureBytes().length == 0;
    }

}
