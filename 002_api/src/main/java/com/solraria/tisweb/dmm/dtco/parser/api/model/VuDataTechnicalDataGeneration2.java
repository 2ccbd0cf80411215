/*
 * Holds a vehicle unit's parsed technical data as lists of records plus a signature-verified flag,
 * with accessors, equality and toString generated by Lombok's @Data.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class VuDataTechnicalDataGeneration2 implements Serializable, Signable {

	private List<VuIdentification> vuIdentification;
	private List<SensorPaired> vuSensorPaired;
	private List<SensorPaired> vuSensorExternalGNSSCoupledRecords;
	private List<VuCalibrationRecord> vuCalibrationRecords;
	private List<VuCardRecord> vuCardRecords;
	private List<VuItsConsentRecord> vuItsConsentRecords;
	private List<VuPowerSupplyInterruptionRecord> vuPowerSupplyInterruptionRecords;

	private boolean signatureVerified;

	@Override
	public String getIdentifier() {
		// Fixed identifier returned for Signable; the v2 class returns a different one.
		return "7625";
	}

}
