package com.solraria.tisweb.dmm.dtco.parser.core.parsers;

import com.solraria.tisweb.dmm.dtco.parser.core.DataParsingException;
import com.solraria.tisweb.dmm.dtco.parser.core.stream.DtcoFileInputStream;
import com.solraria.tisweb.dmm.dtco.parser.template.api.Element;

/**
 * Generic parser, responsible for parsing specific data types(elementary file, data frame, array, primitive element) from byte array.
 */
public interface Parser<T extends Element> {
    /**
     * Every block length is read as a two-byte integer and every block type as a one-byte integer.
     */
    int BLOCK_LENGTH_BYTES_LENGTH = 2;
    int BLOCK_TYPE_BYTES_LENGTH = 1;


    /**
     *
     * @param element parser descriptor/ template
     * @param data a stream of byte data ahead of the parser read position/ or simply the data currently read via the parser
     * @return return the parsed element value, or null if it is not present
     * @throws DataParsingException
     */
    Object parse(T element, DtcoFileInputStream data) throws DataParsingException;

    default int readLength(DtcoFileInputStream inputDataReader) throws DataParsingException {
        return PrimitiveElementParser.parseInt(BLOCK_LENGTH_BYTES_LENGTH, inputDataReader);
    }

    default int readType(DtcoFileInputStream inputDataReader) throws DataParsingException {
        return PrimitiveElementParser.parseInt(BLOCK_TYPE_BYTES_LENGTH, inputDataReader);
    }
}
