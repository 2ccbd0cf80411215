/*
 * Resolves a model class from a bare type name by prefixing this class's own package, so only
 * classes in this package can be found.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import com.solraria.tisweb.dmm.dtco.parser.api.DtcoException;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public final class DefaultModelFactory implements ModelFactory {

    @Override
    public Class getForName(String type) throws DtcoException {

        // model classes are looked up by simple name within this package
        String packageName = DefaultModelFactory.class.getPackage().getName();
        // For type "DerEncodedInt" this yields
        // com.solraria.tisweb.dmm.dtco.parser.api.model.DerEncodedInt.
        String fullQualifiedClassName = String.format("%s.%s", packageName, type);

        try {
            return Class.forName(fullQualifiedClassName);
        } catch (Exception e) {
            // Any lookup failure, such as ClassNotFoundException, is wrapped in a DtcoException
            // that keeps the type name and the cause.
            throw new DtcoException(String.format("Could not found model for type: %s", type), e);
        }
    }
}
