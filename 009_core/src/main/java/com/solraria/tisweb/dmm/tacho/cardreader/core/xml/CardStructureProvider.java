/*
 * Loads the card structure XML from the classpath once and builds MasterFile and DedicatedFile
 * objects from it on demand. getRoot parses the resource lazily and keeps the root element; the
 * master file and each section's dedicated-file list are built on first request and then cached,
 * so later calls return the same objects. A missing or unreadable resource is logged and gives
 * null or an empty list, and nothing is cached in that case.
 */
package com.solraria.tisweb.dmm.tacho.cardreader.core.xml;

import com.solraria.tisweb.dmm.tacho.cardreader.api.DedicatedFile;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import lombok.experimental.UtilityClass;
import lombok.extern.slf4j.Slf4j;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Card structure templates from the bundle resource {@value #CARD_STRUCTURE_RESOURCE}: the
 * complete master file ({@code mf}), the application templates ({@code applications}, the first
 * applicable one wins) and the dedicated files whose first elementary file receives the card
 * download timestamp ({@code cardDownloadUpdate}). The templates are loaded once and shared.
 */
@Slf4j
@UtilityClass
public class CardStructureProvider {

	static final String CARD_STRUCTURE_RESOURCE = "/cardstructure/driverCardStructure.xml";

	/**
	 * Cache from section tag name to its dedicated files, filled by getDedicatedFiles under the
	 * class lock.
	 */
	private static final Map<String, List<DedicatedFile>> DEDICATED_FILES = new HashMap<>();

	/**
	 * Set only after a successful parse, so a failed load is attempted again on the next call.
	 */
	private static Element root;
	private static MasterFile masterFile;

	/**
	 * Null when the template cannot be read.
	 */
	public static MasterFile getCompleteCardStructure() {
		Element structure = getRoot();
		if (structure == null) {
			return null;
		}
		NodeList mfNodes = structure.getElementsByTagName("mf");
		// getElementsByTagName searches all descendants in document order, so the first mf element
		// anywhere in the document is used.
		return mfNodes.getLength() == 0 ? null : getMasterFile(mfNodes.item(0));
	}

	public static List<DedicatedFile> getApplications() {
		return getDedicatedFiles("applications");
	}

	public static List<DedicatedFile> getCardDownloadUpdateStructure() {
		return getDedicatedFiles("cardDownloadUpdate");
	}

	private static synchronized MasterFile getMasterFile(Node mfNode) {
		if (masterFile == null) {
			// Built once; any later call returns this instance whatever node it is given.
			masterFile = new MasterFile(mfNode);
		}
		return masterFile;
	}

	private static synchronized List<DedicatedFile> getDedicatedFiles(String section) {
		Element structure = getRoot();
		if (structure == null) {
			// Not cached, so a later call can still succeed once the root has been read.
			return Collections.emptyList();
		}
		return DEDICATED_FILES.computeIfAbsent(section, key -> {
			List<DedicatedFile> files = new ArrayList<>();
			// Every element with the section's tag name is searched, and the direct df children of
			// all of them are gathered into one list in document order.
			NodeList sections = structure.getElementsByTagName(key);
			for (int s = 0; s < sections.getLength(); s++) {
				NodeList nodes = sections.item(s).getChildNodes();
				for (int i = 0; i < nodes.getLength(); i++) {
					Node node = nodes.item(i);
					// Only element children named df (case-insensitive) count; text and comment
					// nodes between them are skipped.
					if (Node.ELEMENT_NODE == node.getNodeType() && "df".equalsIgnoreCase(node.getNodeName())) {
						files.add(new DefaultDedicatedFile(node));
					}
				}
			}
			return files;
		});
	}

	private static synchronized Element getRoot() {
		if (root == null) {
			// Any parse or I/O exception is caught below, logged and turned into null;
			// try-with-resources closes the stream on both paths.
			try (InputStream stream = CardStructureProvider.class.getResourceAsStream(CARD_STRUCTURE_RESOURCE)) {
				if (stream == null) {
					log.error("Card structure template {} not found", CARD_STRUCTURE_RESOURCE);
					return null;
				}
				Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream);
				root = document.getDocumentElement();
			} catch (Exception e) {
				log.error("Could not read card structure template", e);
				return null;
			}
		}
		return root;
	}
}
