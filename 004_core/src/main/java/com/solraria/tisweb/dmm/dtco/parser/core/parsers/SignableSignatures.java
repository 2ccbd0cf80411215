/*
 * Immutable pairing of one signable item with the signatures found for it, kept per data file by
 * SignatureAwareParserContext.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.parsers;

import com.solraria.tisweb.dmm.dtco.parser.api.model.Signable;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public final class SignableSignatures {
    private final Signable signable;
    private final List<Signature> signatures;
}
