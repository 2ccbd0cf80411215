/*
 * Contract for a parser that exposes the signable items and signatures it collected.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.parsers;

import java.util.List;

public interface SignatureParser {
    List<SignableSignatures> getSignatures();
}
