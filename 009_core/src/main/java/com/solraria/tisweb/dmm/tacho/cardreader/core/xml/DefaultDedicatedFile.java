/*
 * Builds a dedicated file (application) from a df node of the card structure, with its ef children
 * as ElementaryFileImpl objects in card order. Each ef receives this object, so it can take its
 * generation from it and may be signed. The query methods match the file against an application
 * identification or a list of other dedicated files and pick out its identification files.
 */
package com.solraria.tisweb.dmm.tacho.cardreader.core.xml;

import com.solraria.tisweb.dmm.tacho.cardreader.api.DedicatedFile;
import com.solraria.tisweb.dmm.tacho.cardreader.api.ElementaryFile;
import com.solraria.tisweb.dmm.tacho.cardreader.api.FileIdentifier;
import com.solraria.tisweb.dmm.tacho.cardreader.api.model.ApplicationIdentification;
import com.solraria.tisweb.dmm.tacho.cardreader.api.model.EquipmentType;
import com.solraria.tisweb.dmm.tacho.cardreader.api.model.StructureIndex;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Dedicated file (application) read from a {@code df} element: name, identifier, generation
 * (1 or 2), equipmentType (for example driver_card) and its {@code ef} children in card order.
 */
@Getter
@ToString
@Slf4j
public class DefaultDedicatedFile implements DedicatedFile {

	private static final String APPLICATION_IDENTIFICATION = "APPLICATION_IDENTIFICATION";

	private final String name;
	private final FileIdentifier identifier;
	private final StructureIndex generation;
	private final EquipmentType equipmentType;
	private final List<ElementaryFile> elementaryFiles;

	/**
	 * Missing name, identifier or generation throws IllegalArgumentException, and a non-numeric
	 * generation throws NumberFormatException; equipmentType is optional and stays null when
	 * absent.
	 */
	DefaultDedicatedFile(Node dfNode) {
		this.name = XmlAttributes.require(dfNode, "name");
		this.identifier = new FileIdentifierImpl(XmlAttributes.require(dfNode, "identifier"));
		// Must be set before the ef loop below, because each ElementaryFileImpl without its own
		// generation reads it through dedicatedFile.getGeneration() while this constructor is
		// still running.
		this.generation = StructureIndex.getByNumber(Integer.parseInt(XmlAttributes.require(dfNode, "generation")));
		this.equipmentType = XmlAttributes.get(dfNode, "equipmentType").map(EquipmentType::getByName).orElse(null);
		this.elementaryFiles = new ArrayList<>();
		// Only direct ef element children are taken (case-insensitive); nested or other nodes are
		// ignored.
		NodeList nodes = dfNode.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (Node.ELEMENT_NODE == node.getNodeType() && "ef".equalsIgnoreCase(node.getNodeName())) {
				elementaryFiles.add(new ElementaryFileImpl(node, this));
			}
		}
	}

	@Override
	public boolean isApplicable(ApplicationIdentification applicationIdentification) {
		// Enum identity comparison; a file with no equipmentType is applicable only when the
		// identification's equipment type is also null.
		return equipmentType == applicationIdentification.getEquipmentType()
				&& generation == applicationIdentification.getStructureIndex();
	}

	@Override
	public Optional<ElementaryFile> getApplicationIdentificationFile() {
		// Exact case-insensitive name match, and the first one wins, whereas the method below
		// matches by prefix.
		return elementaryFiles.stream()
				.filter(ef -> APPLICATION_IDENTIFICATION.equalsIgnoreCase(ef.getName()))
				.findFirst();
	}

	/**
	 * The application identification file and its later-version companions (for example
	 * APPLICATION_IDENTIFICATION_V2), in card order.
	 */
	@Override
	public List<ElementaryFile> getApplicationIdentificationFiles() {
		// A prefix match after upper-casing, so "APPLICATION_IDENTIFICATION" and
		// "Application_Identification_V2" are both kept.
		return elementaryFiles.stream()
				.filter(ef -> ef.getName().toUpperCase().startsWith(APPLICATION_IDENTIFICATION))
				.collect(Collectors.toList());
	}

	@Override
	public boolean matches(List<? extends DedicatedFile> dedicatedFiles) {
		// True when any file in the list has the same name (ignoring case) and the same
		// generation; an empty list gives false.
		return dedicatedFiles.stream()
				.anyMatch(df -> name.equalsIgnoreCase(df.getName()) && generation == df.getGeneration());
	}
}
