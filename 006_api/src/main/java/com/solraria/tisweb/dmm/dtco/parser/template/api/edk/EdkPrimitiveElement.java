/*
 * Holds three string attribute values of a primitive template element, read from a DOM attribute
 * map and built only through of().
 */
package com.solraria.tisweb.dmm.dtco.parser.template.api.edk;

import lombok.Getter;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Representation of EDK primitive element
 *
 */
@Getter
class EdkPrimitiveElement {

    private final String name;
    private final String type;
    private final String value;

    private EdkPrimitiveElement(final Node name, final Node type, final Node value) {
        this.name = name.getNodeValue();
        this.type = type.getNodeValue();
        this.value = value.getNodeValue();
    }

    public static EdkPrimitiveElement of(final NamedNodeMap map) {
        try {
            // A missing attribute gives a null node, and the NullPointerException this causes in
            // the constructor is rethrown as IllegalArgumentException.
            return new EdkPrimitiveElement(map.getNamedItem("value"), map.getNamedItem("type"), map.getNamedItem("value"));
        } catch (final Exception e) {
            throw new IllegalArgumentException("Could not construct EdkPrimitiveElement", e);
        }
    }

}
