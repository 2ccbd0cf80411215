package com.solraria.tisweb.dmm.dtco.parser.template.api;

import java.util.function.Function;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import org.w3c.dom.Node;

/**
 * A function (validator, evaluator, supplier) named by its class in the parser's functions
 * package; {@code argumentRef} names the context value an evaluator reads.
 */
@Getter
@ToString
@EqualsAndHashCode(callSuper = true)
public class FunctionElement extends BaseElement {
	private final String argumentReference;

	FunctionElement(Node node) throws XmlParsingException {
		super(node);
		// Stays null when the node has no argumentRef attribute.
		this.argumentReference = readOptional(node, "argumentRef", Function.identity(), () -> null);
	}
}
