/*
 * Holds a driver card's driving licence details: the issuing authority, the issuing nation and the
 * licence number, plus whether that signed section passed its signature check.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class CardDrivingLicenseInformation implements Serializable, Signable {

	@Override
	public String getIdentifier() {
		return "0521";
	}

	private Name drivingLicenceIssuingAuthority;
	private NationNumeric drivingLicenceIssuingNation;
	private String drivingLicenceNumber;
	private boolean signatureVerified;
}
