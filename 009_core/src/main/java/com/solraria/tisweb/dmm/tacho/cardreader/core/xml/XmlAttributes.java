/*
 * Reads attributes of card-structure nodes as trimmed values, treating absent and blank attributes
 * alike as missing. require, getInt and getBoolean all build on get.
 */
package com.solraria.tisweb.dmm.tacho.cardreader.core.xml;

import java.util.Optional;

import org.w3c.dom.Node;

/**
 * Reads the attributes of a card-structure node; absent attributes give an empty Optional.
 */
final class XmlAttributes {

	private XmlAttributes() {
	}

	static Optional<String> get(Node node, String name) {
		// Nodes other than elements have no attribute map, which is treated as the attribute being
		// absent.
		if (node.getAttributes() == null) {
			return Optional.empty();
		}
		// Trimming happens before the emptiness check, so an attribute such as length=" " counts
		// as absent.
		return Optional.ofNullable(node.getAttributes().getNamedItem(name))
				.map(Node::getNodeValue)
				.map(String::trim)
				.filter(value -> !value.isEmpty());
	}

	static String require(Node node, String name) {
		return get(node, name)
				.orElseThrow(() -> new IllegalArgumentException("Missing attribute " + name + " in " + node.getNodeName()));
	}

	static Optional<Integer> getInt(Node node, String name) {
		// A present but non-numeric value throws NumberFormatException instead of giving an empty
		// Optional.
		return get(node, name).map(Integer::parseInt);
	}

	static boolean getBoolean(Node node, String name) {
		// Only "true" in any letter case gives true; an absent or any other value gives false.
		return get(node, name).map(Boolean::parseBoolean).orElse(false);
	}
}
