/*
 * Maps each card generation (StructureIndex) to its fixed six-byte application identifier.
 * getByGeneration finds the constant by a linear search over the values, and getApplicationIdData
 * hands out a copy of the bytes.
 */
package com.solraria.tisweb.dmm.tacho.cardreader.core.xml;

import com.solraria.tisweb.dmm.tacho.cardreader.api.ApplicationID;
import com.solraria.tisweb.dmm.tacho.cardreader.api.model.StructureIndex;

/**
 * The tachograph application identifiers (6 bytes each), one per card generation.
 */
public enum DefaultApplicationID implements ApplicationID {
	GEN_1(StructureIndex.GEN_1, new byte[] {(byte) 0xFF, 0x54, 0x41, 0x43, 0x48, 0x4F}),
	GEN_2(StructureIndex.GEN_2, new byte[] {(byte) 0xFF, 0x53, 0x4D, 0x52, 0x44, 0x54});

	private final StructureIndex generation;
	private final byte[] applicationIdData;

	DefaultApplicationID(StructureIndex generation, byte[] applicationIdData) {
		this.generation = generation;
		this.applicationIdData = applicationIdData;
	}

	public static ApplicationID getByGeneration(StructureIndex generation) {
		for (DefaultApplicationID id : values()) {
			if (id.generation == generation) {
				return id;
			}
		}
		// Reached for any generation that has no constant here; only GEN_1 and GEN_2 are defined.
		throw new IllegalArgumentException("There is no application id for " + generation);
	}

	@Override
	public byte[] getApplicationIdData() {
		// A clone is returned so a caller cannot change the bytes shared by the enum constant.
		return applicationIdData.clone();
	}
}
