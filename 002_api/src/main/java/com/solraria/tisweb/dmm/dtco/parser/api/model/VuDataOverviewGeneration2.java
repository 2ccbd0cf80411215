/*
 * Carries the same overview content as VuDataOverview, but each item is a list of records instead
 * of a single value, with registration held as VehicleRegistrationNumber entries and locks and
 * control activity as record lists. Lombok @Data generates the accessors, equals, hashCode and
 * toString.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.time.Instant;
import java.util.List;

import lombok.Data;

@Data
public class VuDataOverviewGeneration2 implements Signable, Serializable {

    private List<MemberStateCertificate> memberStateCertificateRecordArray;
    private List<VuCertificate> vuCertificateRecordArray;
    private List<String> vehicleIdentificationNumberRecordArray;
    private List<VehicleRegistrationNumber> vehicleRegistrationNumberRecordArray;
    private List<Instant> currentDateTimeRecordArray;

    private List<VuDownloadablePeriod> vuDownloadablePeriodRecordArray;
    private List<CardSlotsStatus> cardSlotsStatusRecordArray;

    private List<VuDownloadActivityData> vuDownloadActivityDataRecordArray;
    private List<VuCompanyLocksRecord> vuCompanyLocksRecordArray;
    private List<VuControlActivityRecord> vuControlActivityRecordArray;

    private boolean signatureVerified;

    @Override
    public String getIdentifier() {
        // Differs from the value VuDataOverview returns, so the two shapes report distinct
        // identifiers.
        return "7621";
    }
}
