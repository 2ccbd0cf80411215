/*
 * Data model for the parsed sections of one downloaded file, with Lombok @Data generating its
 * getters, setters, equals, hashCode and toString. Callers reach the sections through two filtered
 * lists, the Signable ones and the ElementaryFileContent ones, both rebuilt from the current field
 * values on each call. The two certificates come from the overview's certificate arrays. The
 * end-of-validity instants and certificatesValid are only stored here, filled in through the
 * setters.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.time.Instant;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.Data;

@Data
public class VdoDtcoVersion4v1 implements DtcoDataFile, Serializable {

    private VuDataOverviewGeneration2v2 overview;

    private List<VuDataActivitiesGeneration2v2> activities;

    private boolean certificatesValid;

    private Instant equipmentCertificateEndOfValidity;

    private Instant authorityCertificateEndOfValidity;

    private VdoVehicleSpeedProfilesData vehicleSpeedProfilesData;

    private VdoHighResolutionSpeedData highResolutionSpeedData;

    private VdoEngineSpeedProfilesData engineSpeedProfilesData;

    private VdoStatusInputsStatesData statusInputsStatesData;

    private VdoStatusInputsStatesAndOdometerData statusInputsStatesAndOdometerData;

    private VdoVehicleDetailedSpeedData vehicleDetailedSpeedData;

    private VuDataDetailedSpeed detailedSpeed;

    private VuDataAtVehicleStop dataAtVehicleStop;

    private VuTraceBufferEntries traceBufferEntries;

    private AdditionalDataToIMS additionalDataToIMS;

    @Override
    public List<Signable> getSignableElementaryFiles() {
        // DefaultModelFactory supplies this object's field values; a null field fails the
        // instanceof test, so unset sections never appear in the result.
        final Stream<Object> fieldValues = new DefaultModelFactory().getFieldValues(VdoDtcoVersion4v1.class, this);
        return fieldValues.filter(f -> f instanceof Signable).map(f -> (Signable) f).collect(Collectors.toList());
    }

    @Override
    public List<ElementaryFileContent> getElementaryFiles() {
        final Stream<Object> fieldValues = new DefaultModelFactory().getFieldValues(VdoDtcoVersion4v1.class, this);
        return fieldValues.filter(f -> f instanceof ElementaryFileContent).map(f -> (ElementaryFileContent) f).collect(Collectors.toList());
    }

    @Override
    public Optional<SignedCertificate> getCertificationAuthorityCertificateContent() {
        // A missing overview or a null array both fall back to an empty list, giving an empty
        // Optional; only the first record's certificate is used.
        return Optional.ofNullable(getOverview())
                .map(VuDataOverviewGeneration2v2::getMemberStateCertificateRecordArray)
                .orElse(Collections.emptyList())
                .stream()
                .map(MemberStateCertificate::getSignedCertificate)
                .findFirst();
    }

    @Override
    public Optional<SignedCertificate> getEquipmentCertificateContent() {
        // Same fallback as the authority certificate: with no overview or no records the result is
        // empty.
        return Optional.ofNullable(getOverview())
                .map(VuDataOverviewGeneration2v2::getVuCertificateRecordArray)
                .orElse(Collections.emptyList())
                .stream()
                .map(VuCertificate::getSignedCertificate)
                .findFirst();
    }

    @Override
    public Optional<Instant> getEquipmentCertificateEndOfValidity() {
        // Because this method is written out, Lombok generates no plain getter for the field,
        // while its setter still takes a raw Instant.
        return Optional.ofNullable(equipmentCertificateEndOfValidity);
    }

    @Override
    public Optional<Instant> getAuthorityCertificateEndOfValidity() {
        return Optional.ofNullable(authorityCertificateEndOfValidity);
    }

    /**
     * Returns an Optional instead of the Lombok getter, so callers must unwrap it; the generated
     * setter is unchanged.
     */
    public Optional<VuDataDetailedSpeed> getDetailedSpeed() {
        return Optional.ofNullable(detailedSpeed);
    }
}
