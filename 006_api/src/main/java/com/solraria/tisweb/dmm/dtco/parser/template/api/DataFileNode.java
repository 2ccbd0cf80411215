/*
 * Describes a dedicated file in a template, keeping the child elements that CompoundElement reads
 * and adding the generation number and data source taken from the node's attributes.
 * getIdentifiers exposes the identifiers of its elementary files.
 */
package com.solraria.tisweb.dmm.dtco.parser.template.api;

import com.solraria.tisweb.dmm.dtco.parser.api.model.DtcoDataSource;

import java.util.List;
import java.util.stream.Collectors;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import org.w3c.dom.Node;

/**
 * A dedicated file (df): the elementary files and functions of one generation (1, 2 or 22) of one
 * data source.
 */
@Getter
@ToString
@EqualsAndHashCode(callSuper = true)
public class DataFileNode extends CompoundElement implements IdentifiedFile {
	private final int generation;
	private final DtcoDataSource source;

	DataFileNode(Node node) throws XmlParsingException {
		super(node);
		// A generation attribute that is not a decimal number makes Integer.parseInt throw
		// NumberFormatException, which is unchecked and not wrapped in XmlParsingException.
		this.generation = Integer.parseInt(getNamedItem(node, "generation"));
		this.source = DtcoDataSource.getByKey(getNamedItem(node, "source"));
	}

	@Override
	public List<String> getIdentifiers() {
		// Only ElementaryFileNode children contribute, in document order, and every other child
		// element is skipped; a node without elementary files gives an empty list.
		return getElements().stream()
				.filter(ElementaryFileNode.class::isInstance)
				.map(ElementaryFileNode.class::cast)
				.map(ElementaryFileNode::getIdentifier)
				.collect(Collectors.toList());
	}
}
