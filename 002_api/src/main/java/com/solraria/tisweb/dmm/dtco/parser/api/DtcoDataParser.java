package com.solraria.tisweb.dmm.dtco.parser.api;

import com.solraria.tisweb.dmm.dtco.parser.api.model.DtcoData;

import java.io.InputStream;

/**
 * API to parse digital tachograph binary files.
 */
public interface DtcoDataParser<D extends DtcoData> {

    /**
     * Try to parse the binary stream.
     * 
     * @param inputStream to parse
     * @return DtcoData
     * @throws DtcoException if parsing fails
     */
    D parse(InputStream inputStream) throws DtcoException;
}
