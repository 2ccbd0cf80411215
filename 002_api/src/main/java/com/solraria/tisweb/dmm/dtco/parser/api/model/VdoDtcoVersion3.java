/*
 * One version-specific data file. It holds the parsed overview, activities, certificate validity
 * data and several optional data blocks. The certificate accessors walk from the overview to a
 * certificate and then to its signed content. The file-list accessors collect this object's field
 * values through DefaultModelFactory and keep those of a given interface type. A new field whose
 * type implements that interface is therefore picked up without changing these methods.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.time.Instant;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class VdoDtcoVersion3 implements DtcoDataFile, Serializable {

    private VuDataOverview overview;
    private List<VuDataActivities> activities;

    /**
     * This is a primitive, so it defaults to false until it is set.
     */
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
    public Optional<SignedCertificate> getCertificationAuthorityCertificateContent() {
        // Gives an empty Optional when the overview, its member state certificate or that
        // certificate's signed content is null.
        return Optional.ofNullable(getOverview())
                .map(VuDataOverview::getMemberStateCertificate)
                .map(MemberStateCertificate::getSignedCertificate);
    }

    @Override
    public Optional<SignedCertificate> getEquipmentCertificateContent() {
        return Optional.ofNullable(getOverview())
                .map(VuDataOverview::getVuCertificate)
                .map(VuCertificate::getSignedCertificate);
    }

    @Override
    public List<Signable> getSignableElementaryFiles() {
        // A new factory is created on every call. Because isInstance is false for null, unset
        // fields drop out, and only values whose runtime type implements Signable are kept.
        Stream<Object> fieldValues = new DefaultModelFactory().getFieldValues(VdoDtcoVersion3.class, this);
        return fieldValues
                .filter(Signable.class::isInstance)
                .map(Signable.class::cast)
                .collect(Collectors.toList());
    }

    @Override
    public List<ElementaryFileContent> getElementaryFiles() {
        // Works like the signable lookup above, but keeps only values that implement
        // ElementaryFileContent.
        Stream<Object> fieldValues = new DefaultModelFactory().getFieldValues(VdoDtcoVersion3.class, this);
        return fieldValues
                .filter(ElementaryFileContent.class::isInstance)
                .map(ElementaryFileContent.class::cast)
                .collect(Collectors.toList());
    }

    /**
     * Lombok skips its own getter when a method of that name exists. Callers therefore see only
     * this Optional form of the field.
     */
    @Override
    public Optional<Instant> getEquipmentCertificateEndOfValidity() {
        return Optional.ofNullable(equipmentCertificateEndOfValidity);
    }

    @Override
    public Optional<Instant> getAuthorityCertificateEndOfValidity() {
        return Optional.ofNullable(authorityCertificateEndOfValidity);
    }

    /**
     * Wraps the field in an Optional, so a missing detailed speed block comes back empty rather
     * than null.
     */
    public Optional<VuDataDetailedSpeed> getDetailedSpeed() {
        return Optional.ofNullable(detailedSpeed);
    }
}
