/*
 * Holds parsed vehicle unit overview data as one list per record array, plus a signatureVerified
 * flag. Lombok @Data generates the accessors, equals, hashCode and toString, so the only
 * hand-written logic is the fixed identifier.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.time.Instant;
import java.util.List;

import lombok.Data;

@Data
public class VuDataOverviewGeneration2v2 implements Signable, Serializable {

    private List<MemberStateCertificate> memberStateCertificateRecordArray;
    private List<VuCertificate> vuCertificateRecordArray;
    private List<String> vehicleIdentificationNumberRecordArray;
    private List<VehicleRegistrationIdentification> vehicleRegistrationIdentificationRecordArray;
    private List<Instant> currentDateTimeRecordArray;
    private List<VuDownloadablePeriod> vuDownloadablePeriodRecordArray;
    private List<CardSlotsStatus> cardSlotsStatusRecordArray;
    private List<VuDownloadActivityData> vuDownloadActivityDataRecordArray;
    private List<VuCompanyLocksRecord> vuCompanyLocksRecordArray;
    private List<VuControlActivityRecord> vuControlActivityRecordArray;
    private boolean signatureVerified;

    /**
     * Returns the same constant string for every instance, whatever the lists contain.
     */
    @Override
    public String getIdentifier() {
        return "7631";
    }
}
