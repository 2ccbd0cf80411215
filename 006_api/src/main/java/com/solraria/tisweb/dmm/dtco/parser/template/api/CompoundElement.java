/*
 * Holds a template node's child elements, read once at construction by
 * XmlTemplateReader.readElements after the BaseElement part is built from the same node, and
 * returned unchanged by getElements.
 */
package com.solraria.tisweb.dmm.dtco.parser.template.api;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.w3c.dom.Node;

/**
 * Template node built from its child elements, in document order.
 */
@ToString
@EqualsAndHashCode(callSuper = true)
public class CompoundElement extends BaseElement {
	private final List<Element> elements;

	CompoundElement(Node node) throws XmlParsingException {
		super(node);
		// Any XmlParsingException from reading the children propagates, so no instance exists for
		// a subtree that cannot be read.
		this.elements = XmlTemplateReader.readElements(node);
	}

	@Override
	public List<Element> getElements() {
		return elements;
	}
}
