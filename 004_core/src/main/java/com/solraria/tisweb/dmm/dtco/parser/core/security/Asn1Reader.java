/*
 * Decodes the raw bytes of a wrapped DER tagged object as ASN.1 and returns the first object read,
 * which must be an object identifier.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.security;

import com.solraria.tisweb.dmm.dtco.parser.api.model.DerTaggedObject;
import com.solraria.tisweb.dmm.dtco.parser.core.parsers.DerTaggedObjectWrapper;

import java.io.IOException;

import lombok.AllArgsConstructor;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;

@AllArgsConstructor
public class Asn1Reader {

    private DerTaggedObject value;

    public ASN1ObjectIdentifier getObjectIdentifier() {
        // Only the first ASN.1 object is read. Any other type fails the cast with
        // ClassCastException, while read errors become a SecurityException.
        try (ASN1InputStream inputStream = new ASN1InputStream(new DerTaggedObjectWrapper(value).getRawData())) {
            return (ASN1ObjectIdentifier) inputStream.readObject();
        } catch (IOException e) {
            throw new SecurityException("Could not extract object identifier", e);
        }
    }
}
