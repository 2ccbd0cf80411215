/*
 * Serializable holder for signature bytes and the content they sign. Both default to empty arrays,
 * so a no-arg instance prints empty brackets, although the all-args constructor accepts whatever
 * arrays it is given.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.parsers;

import com.solraria.tisweb.dmm.dtco.parser.util.ByteUtil;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class Signature implements Serializable {

    private byte[] signatureBytes = new byte[0];
    private byte[] signedContent = new byte[0];

    /**
     * Both arrays are rendered as space-separated hex through ByteUtil, so the output reads as
     * byte dumps rather than array identities.
     */
    @Override
    public String toString() {
        return "Signature(" +
                "signatureBytes=[" + ByteUtil.bytesToHexString(signatureBytes, " ") + "], " +
                "signedContent=[" + ByteUtil.bytesToHexString(signedContent, " ") +
                "])";
    }
}
