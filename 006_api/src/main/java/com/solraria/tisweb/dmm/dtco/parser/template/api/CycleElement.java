package com.solraria.tisweb.dmm.dtco.parser.template.api;

import com.solraria.tisweb.dmm.dtco.parser.api.ParserContext;

import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import org.w3c.dom.Node;

/**
 * Cycle template node wrapping exactly one child element, with its size and pointer positions
 * resolved from the parser context.
 */
@ToString
@EqualsAndHashCode(callSuper = true)
public class CycleElement extends BaseElement {
	@Getter(AccessLevel.PRIVATE)
	private int size;
	@Getter
	private Element element;
	@Getter(AccessLevel.PRIVATE)
	private String sizeReference;
	@Getter
	private String startPointerReference;
	@Getter
	private String endPointerReference;
	
	CycleElement(Node node) throws XmlParsingException {
		super(node);
		this.size = readOptional(node, "size", Integer::parseInt, () -> 0);
		this.startPointerReference = readOptional(node, "startPointerRef", Function.identity(), () -> null);
		this.endPointerReference = readOptional(node, "endPointerRef", Function.identity(), () -> null);
		this.sizeReference = readOptional(node, "sizeRef", Function.identity(), () -> null);
		// Only the first child element is kept; any further children are ignored, and a node
		// without children throws.
		this.element = XmlTemplateReader.readElements(node).get(0);
	}
	
	/** Takes the size and if there is a sizeRef in the CycleElement reads it from the {@link ParserContext} 
	 * parsing process. 
	 * 
	 * @param parseContext the parse context to search for the size
	 * @return the size from the context, otherwise size
	 */
	public int getSize(ParserContext parseContext) {
		if (getSizeReference() != null) {
			// A sizeRef in the context overrides the fixed size, which defaults to 0.
			return (Integer) parseContext.get(getSizeReference());
		} else {
			return getSize();
		}
	}
	
	/**
	 * Reads the start pointer from the {@code parseContext}. It is set during the parsing process
	 * @param parseContext the context to search the start in
	 * @return the index of the start pointer
	 */
	public int getStartPointer(ParserContext parseContext) {
		// Unboxing the context value means this throws if no startPointerRef was configured or its
		// value was never stored.
		return (Integer) parseContext.get(getStartPointerReference());
	}
	
	/** Reads the end pointer from the {@code parseContext}. It is set during the parsing process
	 * @param parseContext the context to search the end in
	 * @return the index of the end pointer
	 */
	public int getEndPointer(ParserContext parseContext) {
		// Same unboxing rule as the start pointer applies to endPointerRef.
		return (Integer) parseContext.get(getEndPointerReference());
	}

	@Override
	public List<Element> getElements() {
		// The single child is exposed as a one-element list so that callers can treat every
		// element the same way.
		return Collections.singletonList(element);
	}
}
