package com.solraria.tisweb.dmm.dtco.parser.api.blocks;

import com.solraria.tisweb.dmm.dtco.parser.api.model.DtcoData;

/**
 * For enum implementations, name() is the constant name used in MissingBlocksException messages.
 */
public interface Block<D extends DtcoData> {

    /**
     * Check if the current block is missing in the parsed data.
     * @param data parsed data
     * @return <code>true</code> if no data was found, <code>false</code> otherwise
     */
    boolean isMissing(D data);

    /**
     * Name of the block, e.g. OVERVIEW, ACTIVITY
     * @return name of the block
     */
    String name();

}
