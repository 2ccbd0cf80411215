package com.solraria.tisweb.dmm.dtco.parser.template.api;

import java.util.function.Function;
import java.util.function.Supplier;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.w3c.dom.Node;

/**
 * Common attributes of every template element, read from the XML node once at construction.
 */
@EqualsAndHashCode
@ToString
public abstract class BaseElement implements Element {
	@Getter
	@Setter
	private String name;
	@Getter
	@Setter
	private String type;
	@Getter
	@Setter
	private boolean inContext;
	@Getter
	@Setter
	private boolean property;
	@Getter
	@Setter
	private String validatorReference;
	@Getter
	@Setter
	private String contextKey;
	@Getter
	@Setter
	private String sizeValidatorReference;

	BaseElement(Node node) throws XmlParsingException {
		this.name = getNamedItem(node, "name");
		this.type = getNamedItem(node, "type");
		// Defaults when the attribute is absent: inContext false, property true, and the
		// references null.
		this.inContext = readOptional(node, "inContext", Boolean::parseBoolean, () -> false);
		this.property = readOptional(node, "property", Boolean::parseBoolean, () -> true);
		this.validatorReference = readOptional(node, "validatorReference", Function.identity(), () -> null);
		this.contextKey = readOptional(node, "contextKey", Function.identity(), () -> null);
		this.sizeValidatorReference = readOptional(node, "sizeValidatorReference", Function.identity(), () -> null);
	}
	
	/** Read an attribute value and call the {@code extractor} function to extract the value from the attribute value
	 * String. If the attribute in {@code item} is absent, call the {@code defaultValue} function to provide a
	 * default value.
	 * 
	 * @param <T> the type of the result, must fit with the return value of the {@code defaultValue} function
	 * @param item the Node which contains the attribute
	 * @param attributeName the name of the attribute to read
	 * @param extractor the method to parse the attribute value
	 * @param defaultValue default value if the attribute was not found
	 * @return the extracted attribute
	 */
	protected <T> T readOptional(Node item, String attributeName, Function<String, T> extractor, Supplier<T> defaultValue) {
		// The attribute is absent only when getNamedItem returns null; an empty attribute value is
		// still passed to the extractor, so Integer::parseInt would throw on it.
		Node node = item.getAttributes().getNamedItem(attributeName);
		if (node != null) {
			return extractor.apply(node.getNodeValue());
		} else {
			return defaultValue.get();
		}
	}

	/** Get an attribute from {@link Node} 
	 * @param node the node tag descriptor which should contain the attribute as property 
	 * @param property the attribute to search for in the node
	 * @return the extracted attribute
	 * @throws XmlParsingException Could not found property in {@link Node} node
	 */
	protected String getNamedItem(Node node, String property) throws XmlParsingException {
		try {
			// A missing attribute makes getNamedItem return null, and the resulting
			// NullPointerException is turned into the parsing error below.
			return node.getAttributes().getNamedItem(property).getNodeValue();
		} catch (NullPointerException npe) {
			// The message uses the runtime subclass name, so it shows which element kind lacked
			// the required attribute.
			String errorMessage = String.format("Could not found property: %s for %s", property, this.getClass().getSimpleName());
			throw new XmlParsingException(errorMessage, npe);
		}
	}
}
