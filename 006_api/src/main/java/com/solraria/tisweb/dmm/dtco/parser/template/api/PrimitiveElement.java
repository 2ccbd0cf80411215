/*
 * Builds a primitive template element from an XML node by reading its type, a fixed length or a
 * length reference, and an optional info reference. Construction fails unless one of the two
 * length sources is given.
 */
package com.solraria.tisweb.dmm.dtco.parser.template.api;

import java.util.function.Function;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import org.w3c.dom.Node;

@Getter
@ToString
@EqualsAndHashCode(callSuper = true)
public class PrimitiveElement extends BaseElement {
    private final String type;
    private final int length;
    private final String lengthRef;
    private String infoReference;

    PrimitiveElement(Node node) throws XmlParsingException {
        super(node);
        type = getNamedItem(node, "type");
        length = readOptional(node, "length", Integer::parseInt, () -> -1);
        lengthRef = readOptional(node, "lengthRef", Function.identity(), () -> null);
        infoReference = readOptional(node, "refInfo", Function.identity(), () -> null);
        // If neither length nor lengthRef is present, length falls back to -1 and lengthRef to
        // null, so this check throws; a length of 0 passes.
        if (lengthRef == null && length < 0) throw new IllegalArgumentException(String.format("Primitive element: %s. Length has to be initialzed by either length or lengthRef", getName()));
    }
}
