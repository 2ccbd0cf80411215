/*
 * Describes one elementary file of the card structure, built either from an ef node (with an
 * optional owning dedicated file) or from a name, identifier and fixed length given in code. The
 * constructors resolve the length bounds and generation from the attributes and defaults. For
 * files that carry a property attribute, the nested Details computes the variable length from a
 * record count.
 */
package com.solraria.tisweb.dmm.tacho.cardreader.core.xml;

import com.solraria.tisweb.dmm.tacho.cardreader.api.DedicatedFile;
import com.solraria.tisweb.dmm.tacho.cardreader.api.ElementaryFile;
import com.solraria.tisweb.dmm.tacho.cardreader.api.ElementaryFileDetails;
import com.solraria.tisweb.dmm.tacho.cardreader.api.FileIdentifier;
import com.solraria.tisweb.dmm.tacho.cardreader.api.model.StructureIndex;

import java.util.Optional;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.w3c.dom.Node;

/**
 * Elementary file read from an {@code ef} element of the card structure: name, identifier
 * (4 hex digits), length or minLength/maxLength, signature, checkIfPresent, generation (1 or 2,
 * else taken from the dedicated file) and, for variable-length files, the sizing details
 * (property, recordLength, typeCount, additionalSize).
 */
@Getter
@ToString(exclude = "dedicatedFile")
public class ElementaryFileImpl implements ElementaryFile {

	private final String name;
	private final FileIdentifier identifier;
	/**
	 * The only mutable field, so a caller can replace the template length after construction.
	 */
	@Setter
	private int length;
	private final int minLength;
	private final int maxLength;
	private final boolean signature;
	private final boolean checkIfPresent;
	private final StructureIndex generation;
	@Getter(AccessLevel.NONE)
	private final ElementaryFileDetails fileDetails;
	/**
	 * Kept out of the getters and out of toString; DefaultDedicatedFile's toString prints its
	 * elementary files, so printing the owner here would recurse without end.
	 */
	@Getter(AccessLevel.NONE)
	private final DedicatedFile dedicatedFile;

	ElementaryFileImpl(Node efNode) {
		this(efNode, null);
	}

	ElementaryFileImpl(Node efNode, DedicatedFile dedicatedFile) {
		this.dedicatedFile = dedicatedFile;
		this.name = XmlAttributes.require(efNode, "name");
		this.identifier = new FileIdentifierImpl(XmlAttributes.require(efNode, "identifier"));
		Optional<Integer> fixedLength = XmlAttributes.getInt(efNode, "length");
		// minLength comes from minLength, else from length; with neither attribute present
		// construction fails.
		this.minLength = XmlAttributes.getInt(efNode, "minLength").orElseGet(() -> fixedLength.orElseThrow(
				() -> new IllegalArgumentException("Missing length of ef " + name)));
		// With no maxLength, the bounds collapse to minLength: length="26" alone gives min = max =
		// length = 26.
		this.maxLength = XmlAttributes.getInt(efNode, "maxLength").orElse(minLength);
		// Without a length attribute the largest size is used: minLength="0" maxLength="100" gives
		// length 100.
		this.length = fixedLength.orElse(maxLength);
		this.signature = XmlAttributes.getBoolean(efNode, "signature");
		// A signed file needs an owning dedicated file, so the single-argument constructor can
		// never build one.
		if (signature && dedicatedFile == null) {
			throw new IllegalArgumentException("Signed ef " + name + " has to be in a dedicated file");
		}
		this.checkIfPresent = XmlAttributes.getBoolean(efNode, "checkIfPresent");
		// Precedence: the ef's own generation attribute, then the dedicated file's generation,
		// then GEN_1.
		this.generation = XmlAttributes.getInt(efNode, "generation")
				.map(StructureIndex::getByNumber)
				.orElse(dedicatedFile != null ? dedicatedFile.getGeneration() : StructureIndex.GEN_1);
		// Sizing details exist only when a property attribute is present; Details then requires
		// that attribute again.
		this.fileDetails = XmlAttributes.get(efNode, "property").isPresent() ? new Details(efNode) : null;
	}

	/**
	 * Used by ElementaryFileDto for files made in code: one fixed length for all three bounds,
	 * unsigned, GEN_1, no details and no dedicated file.
	 */
	ElementaryFileImpl(String name, FileIdentifier identifier, int length) {
		this.name = name;
		this.identifier = identifier;
		this.length = length;
		this.minLength = length;
		this.maxLength = length;
		this.signature = false;
		this.checkIfPresent = false;
		this.generation = StructureIndex.GEN_1;
		this.fileDetails = null;
		this.dedicatedFile = null;
	}

	@Override
	public boolean isSignature() {
		return signature;
	}

	@Override
	public Optional<ElementaryFileDetails> getDetails() {
		return Optional.ofNullable(fileDetails);
	}

	@Override
	public Optional<DedicatedFile> getDedicatedFile() {
		return Optional.ofNullable(dedicatedFile);
	}

	@Override
	public boolean checkIfPresent() {
		return checkIfPresent;
	}

	/**
	 * Length of a variable file: additionalSize + number * typeCount * recordLength, for example
	 * events: 0 + n * 6 * 24.
	 */
	@Getter
	@ToString
	static class Details implements ElementaryFileDetails {
		private final String property;
		private final int recordLength;
		private final int typeCount;
		private final int additionalSize;

		Details(Node efNode) {
			this.property = XmlAttributes.require(efNode, "property");
			// Absent sizing attributes default so that they do not change the result: factor 1 for
			// recordLength and typeCount, 0 for additionalSize.
			this.recordLength = XmlAttributes.getInt(efNode, "recordLength").orElse(1);
			this.typeCount = XmlAttributes.getInt(efNode, "typeCount").orElse(1);
			this.additionalSize = XmlAttributes.getInt(efNode, "additionalSize").orElse(0);
		}

		@Override
		public int calculateBlockVariableLength(int number) {
			// Example: additionalSize 0, typeCount 6, recordLength 24 and number 12 give 0 + 12 *
			// 6 * 24 = 1728 bytes.
			return additionalSize + number * typeCount * recordLength;
		}
	}
}
