/*
 * Turns the direct element children of a DOM node into card files: "ef" elements become
 * ElementaryFileImpl and "df" elements DefaultDedicatedFile, matched ignoring case, with other
 * children skipped.
 */
package com.solraria.tisweb.dmm.tacho.cardreader.core.xml;

import com.solraria.tisweb.dmm.tacho.cardreader.api.CardFile;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@ToString
@Slf4j
public class MasterFile {

	@Getter
	List<CardFile> files;

	MasterFile(Node mfNode) {
		final NodeList nodes = mfNode.getChildNodes();
		files = new ArrayList<>(nodes.getLength());
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (Node.ELEMENT_NODE ==  node.getNodeType()) {
				String nodeName = node.getNodeName();
				if ("ef".equalsIgnoreCase(nodeName)) {
					// A failing ef is logged and left out so later siblings still load; df parsing
					// is not caught, so its errors propagate.
					try {
						files.add(new ElementaryFileImpl(node));
					} catch (Exception e) {
						log.error("Could not parse elementary file", e);
					}
				}
				if ("df".equalsIgnoreCase(nodeName)) {
					files.add(new DefaultDedicatedFile(node));
				}

			}
		}
	}

}
