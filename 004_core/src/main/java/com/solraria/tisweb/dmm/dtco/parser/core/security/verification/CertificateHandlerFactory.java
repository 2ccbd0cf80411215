/*
 * Shared contract for factories that choose a handler by card structure.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.security.verification;

import com.solraria.tisweb.dmm.dtco.parser.api.model.StructureIndex;

public interface CertificateHandlerFactory<T> {

    T createFor(StructureIndex cardStructure);
}
