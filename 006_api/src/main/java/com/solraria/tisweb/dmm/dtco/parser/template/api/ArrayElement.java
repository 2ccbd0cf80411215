package com.solraria.tisweb.dmm.dtco.parser.template.api;

import com.solraria.tisweb.dmm.dtco.parser.api.ParserContext;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import org.w3c.dom.Node;

/**
 * Array template node: its children are read from the XML node, and the first child that is a
 * BaseElement is the element type repeated in the array.
 */
@ToString
@EqualsAndHashCode(callSuper = true)
public class ArrayElement extends BaseElement {
	@Getter
	private final BaseElement typedElement;
	
	@Getter(AccessLevel.PRIVATE)
	private int size;
	@Getter(AccessLevel.PUBLIC)
	private List<Element> elements;
	@Getter(AccessLevel.PRIVATE)
	private String countReference;
	@Getter(AccessLevel.PRIVATE)
	private String sizeFunctionReference;
	
	@Getter
	private boolean incrementIndex;
	
	@SuppressWarnings("unchecked")
	ArrayElement(Node node) throws XmlParsingException {
		super(node);
		// Without a size attribute the fixed size is 0, which matters only when neither
		// sizeFunction nor sizeref is given.
		this.size = readOptional(node, "size", Integer::parseInt, () -> 0);
		this.countReference = readOptional(node, "sizeref", Function.identity(), () -> null);
		this.sizeFunctionReference = readOptional(node, "sizeFunction", Function.identity(), () -> null);
		this.incrementIndex = readOptional(node, "incrementIndex", Boolean::parseBoolean, () -> false);
		
		try {
			// Children must be read before the typed element lookup and the context key
			// propagation, both of which walk this list.
			this.elements = XmlTemplateReader.readElements(node);
			this.typedElement = doGetTypedElement();
			// A contextKey read from the XML is pushed down to every BaseElement child so they
			// share the array's key.
			if (getContextKey() != null) {
				String contextKey = getContextKey();
				setTransitively(e -> e.setContextKey(contextKey));
			}
		} catch (XmlParsingException e) {
			// Only XmlParsingException is wrapped here; the IllegalArgumentException from a
			// missing child element passes through unchanged.
			throw new XmlParsingException("Could not construct ArrayElement: " + getType(), e);			
		}
	}
	
	/**
	 * - If sizeFunctionReference is set, return the value of the {@link Supplier} stored under it in the
	 * {@link ParserContext}
	 * 
	 * - Else, return the count reference from {@link ParserContext} if it is set
	 * 
	 * - Else, return {@link #size}
	 * 
	 * @param parseContext the parse context to search for the size
	 * @return index the return value from the supplier, may return size
	 */
	public int getSize(ParserContext parseContext) {
		// The size function reference takes priority over sizeref, and both take priority over the
		// fixed size.
		if (getSizeFunctionReference() != null) {
			return ((Supplier<Integer>) parseContext.get(getSizeFunctionReference())).get();
		} else if (getCountReference() != null) {
			// Unboxing the context value means a missing count entry ends in an exception rather
			// than a size of 0.
			return (Integer) parseContext.get(getCountReference());
		} else {
			return getSize();			
		}
	}

	private BaseElement doGetTypedElement() {
		Optional<BaseElement> first = elements.stream()
				.filter(element -> element instanceof BaseElement)
				.map(element -> (BaseElement) element)
				.findFirst();
		// An array with no BaseElement child cannot be built.
		return first.orElseThrow(() -> new IllegalArgumentException("Missing contained element"));
	}
	
	/**
	 * Call {@link #setTransitively(Consumer)} when setting the context key
	 * @param contextKey the new context key
	 */
	@Override
	public void setContextKey(String contextKey) {
		super.setContextKey(contextKey);
		// A null key is stored on this element but not propagated, so children keep their previous
		// keys.
		if (contextKey != null) {
			setTransitively(e -> e.setContextKey(this.getContextKey()));
		}
	}

	/**
	 * Only direct BaseElement children are visited; nested arrays propagate further through their
	 * own setContextKey override.
	 */
	private void setTransitively(Consumer<BaseElement> propertyConsumer) {
		elements.stream()
		.filter(e -> e instanceof BaseElement)
		.map(e -> (BaseElement) e)
		.forEach(propertyConsumer);
	}
}
