/*
 * Builds an elementary-file template node from an XML element, on top of what the parent
 * constructor reads. The identifier and source attributes are required, while skip, signature,
 * signatureContentOffset, lengthEvaluatorRef and container are optional and get defaults. The one
 * identifier is exposed through IdentifiedFile as a single-item list, and the nested enum maps the
 * container attribute text to a constant.
 */
package com.solraria.tisweb.dmm.dtco.parser.template.api;

import com.solraria.tisweb.dmm.dtco.parser.api.model.DtcoDataSource;

import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import org.w3c.dom.Node;

@EqualsAndHashCode(callSuper = true)
@ToString
@Getter
public class ElementaryFileNode extends CompoundElement implements IdentifiedFile {
	private final ElementaryFileContainer container;
	private String identifier;
	private boolean skip;
	private SignatureRequirementStatus signatureRequirement;
	private DtcoDataSource source;
	private int signatureContentOffset;
	private String lengthEvaluatorReference;

	public ElementaryFileNode(Node item) throws XmlParsingException {
		super(item);
		this.identifier = getNamedItem(item, "identifier");
		// A missing source attribute makes getNamedItem throw XmlParsingException before any
		// DtcoDataSource lookup runs.
		this.source = DtcoDataSource.getByKey(getNamedItem(item, "source"));
		this.skip = readOptional(item, "skip", Boolean::parseBoolean, () -> false);
		this.signatureRequirement = readOptional(item, "signature", 
				SignatureRequirementStatus::getByValueIgnoreCase, () -> SignatureRequirementStatus.EMPTY);
		this.signatureContentOffset = readOptional(item, "signatureContentOffset", Integer::parseInt, () -> 0);
		this.lengthEvaluatorReference = readOptional(item, "lengthEvaluatorRef", Function.identity(), () -> null);
		
		// An absent container gives "single", which maps to SINGLE; an unknown value throws
		// UnsupportedOperationException, not XmlParsingException.
		this.container = ElementaryFileContainer.getByKey(readOptional(item, "container", Function.identity(), () -> "single"));
	}
	
	@Override
	public List<String> getIdentifiers() {
		return Collections.singletonList(identifier);
	}
	
	@AllArgsConstructor
	public static enum ElementaryFileContainer {
		LIST("list"), SINGLE("single");
		
		private String key;
		
		public static ElementaryFileContainer getByKey(String key) {
			// The match ignores case, so both "LIST" and "list" give LIST.
			for (ElementaryFileContainer container : values()) {
				if (container.key.equalsIgnoreCase(key)) {
					return container;
				}
			}
			
			throw new UnsupportedOperationException("There is no elementary container: " + key);
		}
	}
}
