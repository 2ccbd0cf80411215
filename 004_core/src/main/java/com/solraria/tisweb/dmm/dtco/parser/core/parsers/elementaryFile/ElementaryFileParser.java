/*
 * Builds model objects from elementary file blocks, where the data source (vehicle unit or card)
 * selects the subclass and the template node's container kind decides whether one block or a run
 * of same-id blocks is read. The public parse method routes each block to the subclass's
 * parseSource, which reads the header and signature layout for its source. Subclasses call
 * parseElementaryFile to fill a model instance from the node's child elements and storeSignature
 * to collect signatures. The parse context and the signature list are shared by all these calls on
 * one instance.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.parsers.elementaryFile;

import com.solraria.tisweb.dmm.dtco.parser.api.ParserContext;
import com.solraria.tisweb.dmm.dtco.parser.api.model.ModelFactory;
import com.solraria.tisweb.dmm.dtco.parser.api.model.Signable;
import com.solraria.tisweb.dmm.dtco.parser.core.DataParsingException;
import com.solraria.tisweb.dmm.dtco.parser.core.RuntimeDataParsingException;
import com.solraria.tisweb.dmm.dtco.parser.core.parsers.ParserImpl;
import com.solraria.tisweb.dmm.dtco.parser.core.parsers.PrimitiveElementParser;
import com.solraria.tisweb.dmm.dtco.parser.core.parsers.SignableSignatures;
import com.solraria.tisweb.dmm.dtco.parser.core.parsers.Signature;
import com.solraria.tisweb.dmm.dtco.parser.core.parsers.SignatureParser;
import com.solraria.tisweb.dmm.dtco.parser.core.parsers.generic.BeanValidationException;
import com.solraria.tisweb.dmm.dtco.parser.core.stream.DtcoFileInputStream;
import com.solraria.tisweb.dmm.dtco.parser.template.api.Element;
import com.solraria.tisweb.dmm.dtco.parser.template.api.ElementaryFileNode;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public abstract class ElementaryFileParser extends ParserImpl<ElementaryFileNode> implements SignatureParser {

    @Getter
    private final ModelFactory modelFactory;
    /**
     * Entries are added only by storeSignature and nothing here removes them, so one parser
     * instance collects the signatures of every file it has parsed.
     */
    @Getter
    private final List<SignableSignatures> signatures = new ArrayList<>();

    protected ElementaryFileParser(ParserContext parseContext, ModelFactory modelFactory) {
        super(parseContext);
        this.modelFactory = modelFactory;
    }

    /**
     * Each call returns a new parser, so signatures collected by an earlier parser are not carried
     * over; any source other than VU or CARD throws.
     */
    public static ElementaryFileParser of(ElementaryFileNode ef, ParserContext context, ModelFactory modelFactory) {
        switch (ef.getSource()) {
            case VU:
                return new VehicleUnitElementaryFileParser(context, modelFactory);
            case CARD:
                return new CardElementaryFileParser(context, modelFactory);
            default:
                throw new UnsupportedOperationException("Unsupported parsing strategy for data source:" + ef.getSource().toString());
        }
    }

    protected abstract Object parseSource(ElementaryFileNode ef, DtcoFileInputStream inputData) throws DataParsingException;

    @Override
    public final Object parse(ElementaryFileNode ef, DtcoFileInputStream data) throws DataParsingException {
        Object parseResult = null;
        log.debug("start parse element: " + ef.getName());

        switch (ef.getContainer()) {
            case LIST:
                parseResult = parseListContainedElementaryFile(ef, data);
                break;
            case SINGLE:
                parseResult = parseSingleElementaryFile(ef, data);
                break;
            default:
                throw new UnsupportedOperationException("Unsupported elementary file container");
        }
        return parseResult;
    }

    private List<Object> parseListContainedElementaryFile(ElementaryFileNode ef, DtcoFileInputStream inputData) throws DataParsingException {
        List<Object> container = new ArrayList<>();
        // A do-while loop, so at least one block is parsed even if the stream does not start with
        // a matching id. Reading continues while the next id matches, and an empty Optional counts
        // as no match. Null results are dropped, so the list can be shorter than the number of
        // blocks read, or empty.
        do {
            Object parseResult = parseSingleElementaryFile(ef, inputData);
            if (parseResult != null) {
                container.add(parseResult);
            }
        } while (inputData.matchesFileId(ef).orElse(false));
        return container;
    }

    private Object parseSingleElementaryFile(ElementaryFileNode ef, DtcoFileInputStream inputData) throws DataParsingException {
        log.debug("Parsing elementary file" + ef.getType() + " for id:" + ef.getIdentifier());
        return parseSource(ef, inputData);
    }

    @Override
    public int readLength(DtcoFileInputStream inputDataReader) throws DataParsingException {
        // Block lengths are read as a two-byte integer, while block types in readType take one
        // byte.
        return PrimitiveElementParser.parseInt(2, inputDataReader);
    }

    @Override
    public int readType(DtcoFileInputStream inputDataReader) throws DataParsingException {
        return PrimitiveElementParser.parseInt(1, inputDataReader);
    }

    protected Object parseElementaryFile(ElementaryFileNode element, DtcoFileInputStream input) throws DataParsingException {
        try {

            Object result = getInstance(element, getModelFactory());

            // With no model instance the method returns before reading any child, so none of the
            // child bytes in the stream are consumed.
            if (result == null) {
                return null;
            }

            // Children are read one after another from the same stream, so the template order must
            // match the byte layout; a child out of order shifts every later field.
            for (Element child : element.getElements()) {
                Object parsedValue = getParser(child, getModelFactory()).parse(child, input);

                if (parsedValue == null) {
                    continue;
                }
                // Values put into the context under the child's name are available to parsers that
                // run after this one; a null value is neither stored nor set.
                if (child.isInContext()) {
                    getParseContext().put(child.getName(), parsedValue);
                }
                if (child.isProperty()) {
                    setProperty(result, parsedValue, child.getName());
                }
            }

            return validate(element, result);
        } catch (BeanValidationException e) {
            throw new RuntimeDataParsingException(e);
        } catch (Exception e) {
            log.info("Could not parse ElementaryFile: {}. Details: {}", element.getName(), e.getMessage());
            return null;
        }
    }

    protected void storeSignature(Signable signable, List<Signature> signature) {
        // A null model, for example from a failed parse, records no signature entry.
        if (signable != null) {
            signatures.add(new SignableSignatures(signable, signature));
        }
    }

}
