/*
 * Rebuilds the raw bytes of a DER tagged object by joining its tag, length and content into one
 * array.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.parsers;

import com.solraria.tisweb.dmm.dtco.parser.api.model.DerEncodedInt;
import com.solraria.tisweb.dmm.dtco.parser.api.model.DerTaggedObject;
import com.solraria.tisweb.dmm.dtco.parser.util.ByteUtil;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class DerTaggedObjectWrapper {
    private DerTaggedObject value;

    /**
     * Get the raw bytes of the underlying DerTaggedObject
     *
     * @return the raw bytes
     */
    public byte[] getRawData() {
        byte[] tag = this.value.getTag();
        DerEncodedInt length = this.value.getLength();
        byte[] data = this.value.getData();

        // The order tag, length, content follows the DER layout; the length part uses the
        // DerEncodedInt's getData bytes, not its numeric value.
        return ByteUtil.concat(tag, length.getData(), data);
    }
}
