/*
 * Holds the same kind of technical data as the generation-2 class, but names its lists as records
 * and keeps calibrations as VuCalibrationRecord2v2, with accessors generated by @Data.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class VuDataTechnicalDataGeneration2v2 implements Serializable, Signable {

	private List<VuIdentification> vuIdentificationRecords;
	private List<SensorPaired> vuSensorPairedRecords;
	private List<SensorPaired> vuSensorExternalGNSSCoupledRecords;
	private List<VuCalibrationRecord2v2> vuCalibrationRecords;
	private List<VuCardRecord> vuCardRecords;
	private List<VuItsConsentRecord> vuItsConsentRecords;
	private List<VuPowerSupplyInterruptionRecord> vuPowerSupplyInterruptionRecords;
	
	private boolean signatureVerified;

	@Override
	public String getIdentifier() {
		// Fixed identifier for Signable, distinct from the non-v2 class's value.
		return "7635";
	}

}
