/*
 * Holds the parsed content of a Generation 2 Version 2 vehicle unit download: overview,
 * activities, events and faults, detailed speed, technical data and the download interface
 * version, plus certificate validity results. Optional blocks are exposed as Optional through
 * hand-written getters, while the elementary-file and signable views are built by reading all
 * field values through DefaultModelFactory and filtering them by type. The certificate lookups
 * depend only on the overview, so they return empty until an overview is set.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import static java.util.Collections.emptyList;
import static java.util.Optional.ofNullable;
import static java.util.stream.Collectors.toList;
import static java.util.stream.Stream.concat;

import java.io.Serializable;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.Data;

/**
 * DTCO- Data format of VU for "VU data download interface Generation 2 Version 2"
 *
 */
@Data
public class VehicleUnitDtcoGeneration2v2 implements DtcoDataFile, Serializable {

    private VuDataOverviewGeneration2v2 overview;
    /**
     * Starts as an empty list rather than null, so callers and the list flattening in
     * getSignableElementaryFiles get nothing instead of failing when no activity blocks were read.
     */
    private List<VuDataActivitiesGeneration2v2> activities = new ArrayList<>();
    private VuDataEventsAndFaultsGeneration2v2 eventsAndFaults;
    private VuDataDetailedSpeedGeneration2v2 detailedSpeed;
    private VuDataTechnicalDataGeneration2v2 technicalData;
    private DownloadInterfaceVersionGeneration2v2 downloadInterfaceVersion;

    /**
     * Plain flag kept alongside the end-of-validity instants; no method here computes or reads it.
     */
    private boolean certificatesValid;

    private Instant equipmentCertificateEndOfValidity;

    private Instant authorityCertificateEndOfValidity;


    /**
     * @return the events and faults if available, otherwise empty
     */
    public Optional<VuDataEventsAndFaultsGeneration2v2> getEventsAndFaults() {
        return ofNullable(eventsAndFaults);
    }

    /**
     * @return the detailed speed if available, otherwise empty
     */
    public Optional<VuDataDetailedSpeedGeneration2v2> getDetailedSpeed() {
        return ofNullable(detailedSpeed);
    }

    /**
     * @return the technical data if available, otherwise empty
     */
    public Optional<VuDataTechnicalDataGeneration2v2> getTechnicalData() {
        return ofNullable(technicalData);
    }

    /**
     * Builds the result in two passes over the non-null field values: first fields that are
     * themselves Signable, then Signable elements inside list fields such as activities. Direct
     * fields come first in the result, followed by list elements in list order.
     */
    @Override
    public List<Signable> getSignableElementaryFiles() {
        List<Object> fieldValues = getFieldValues();

        List<Signable> signables =
                fieldValues
                        .stream()
                        .filter(Signable.class::isInstance)
                        .map(Signable.class::cast)
                        .collect(Collectors.toList());

        List<Signable> signablesContainedInList =
                fieldValues.stream()
                        .filter(List.class::isInstance)
                        .map(List.class::cast)
                        .flatMap(list -> ((List<?>) list).stream())
                        .filter(Signable.class::isInstance)
                        .map(Signable.class::cast)
                        .collect(Collectors.toList());

        return concat(signables.stream(), signablesContainedInList.stream()).collect(toList());
    }

    /**
     * Drops null fields so the unset optional blocks never reach the instanceof filters or the
     * list flattening.
     */
    private List<Object> getFieldValues() {
        return new DefaultModelFactory().getFieldValues(VehicleUnitDtcoGeneration2v2.class, this)
                .filter(Objects::nonNull)
                .collect(toList());
    }

    /**
     * Needs no explicit null filter, because isInstance is false for null, so absent blocks are
     * simply left out.
     */
    @Override
    public List<ElementaryFileContent> getElementaryFiles() {
        return new DefaultModelFactory()
                .getFieldValues(VehicleUnitDtcoGeneration2v2.class, this)
                .filter(ElementaryFileContent.class::isInstance)
                .map(ElementaryFileContent.class::cast)
                .collect(toList());
    }

    @Override
    public Optional<SignedCertificate> getCertificationAuthorityCertificateContent() {
        // Empty if the overview is null, if its member state certificate array is null (map gives
        // empty, orElse substitutes an empty list) or if the array is empty; otherwise the first
        // record's signed certificate.
        return ofNullable(getOverview())
                .map(VuDataOverviewGeneration2v2::getMemberStateCertificateRecordArray)
                .orElse(emptyList())
                .stream()
                .map(MemberStateCertificate::getSignedCertificate)
                .findFirst();
    }

    @Override
    public Optional<SignedCertificate> getEquipmentCertificateContent() {
        // Same null and empty handling as the authority lookup, but reads the first VU certificate
        // record.
        return ofNullable(getOverview())
                .map(VuDataOverviewGeneration2v2::getVuCertificateRecordArray)
                .orElse(emptyList())
                .stream()
                .map(VuCertificate::getSignedCertificate)
                .findFirst();
    }

    @Override
    public Optional<Instant> getEquipmentCertificateEndOfValidity() {
        return ofNullable(this.equipmentCertificateEndOfValidity);
    }

    @Override
    public Optional<Instant> getAuthorityCertificateEndOfValidity() {
        return ofNullable(this.authorityCertificateEndOfValidity);
    }

    public Optional<DownloadInterfaceVersionGeneration2v2> getDownloadInterfaceVersion() {
        return ofNullable(this.downloadInterfaceVersion);
    }
}
