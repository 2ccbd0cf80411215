/*
 * Holds the parsed content of a second-generation card download, with one field per elementary
 * file plus certificate validity data. Lombok's @Data generates the accessors, equals, hashCode
 * and toString. The overridden methods expose this content through the DtcoDataFile interface:
 * certificate lookups return Optionals, and the two list methods collect field values by their
 * runtime type. Every elementary-file field except applicationIdentification starts as an empty
 * instance, so it shows up in those lists even before a parser fills it.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.time.Instant;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.Data;

@Data
public class CardDtcoGeneration2 implements DtcoDataFile, Serializable {

    /**
     * Unlike the other elementary-file fields this one starts null, so the nonNull filters in the
     * list methods drop it until a value is set.
     */
    private DriverCardApplicationIdentificationGeneration2 applicationIdentification = null;

    private CardMaCertificate cardMaCertificate = new CardMaCertificate();

    private CardSignCertificate cardSignCertificate = new CardSignCertificate();

    private MemberStateEccCertificate caCertificate = new MemberStateEccCertificate();

    private LinkCertificate linkCertificate = new LinkCertificate();

    private Identification identification = new Identification();

    private CardDownload cardDownload = new CardDownload();

    private CardDrivingLicenseInformation drivingLicenseInfo = new CardDrivingLicenseInformation();

    private CardEventData cardEventData = new CardEventData();

    private CardFaultData cardFaultData = new CardFaultData();

    private CardDriverActivity activityData = new CardDriverActivity();

    private VehicleUsed vehicleUsed = new VehicleUsed();

    private Places places = new Places();

    private CurrentUsage currentUsage = new CurrentUsage();

    private ControlActivityData controlActivityData = new ControlActivityData();

    private SpecificConditions specificConditions = new SpecificConditions();

    private VehicleUnitsUsed vehicleUnitsUsed = new VehicleUnitsUsed();

    private GnssPlaces gnssPlaces = new GnssPlaces();

    private boolean certificatesValid;

    /**
     * Lombok skips generating a getter for this field and the next one because explicit methods
     * with the same names exist below, but it still generates their setters.
     */
    private Instant equipmentCertificateEndOfValidity;

    private Instant authorityCertificateEndOfValidity;

    private DriverCardApplicationIdentificationGeneration2v2 applicationIdentificationV2 = new DriverCardApplicationIdentificationGeneration2v2();

    private PlacesAuthentication placesAuthentication = new PlacesAuthentication();

    private GNSSPlacesAuthentication gnssPlacesAuthentication = new GNSSPlacesAuthentication();

    private BorderCrossing borderCrossings = new BorderCrossing();

    private LoadUnloadOperations loadUnloadOperations = new LoadUnloadOperations();

    private LoadTypeEntries loadTypeEntries = new LoadTypeEntries();

    private VUConfiguration vuConfiguration = new VUConfiguration();

    @Override
    public Optional<SignedCertificate> getCertificationAuthorityCertificateContent() {
        // Gives an empty Optional when the certificate holder is null, and also when the holder's
        // getCertificate returns null, because map turns a null result into empty.
        return Optional.ofNullable(
                getCaCertificate()).map(MemberStateEccCertificate::getCertificate
        );
    }

    @Override
    public Optional<SignedCertificate> getEquipmentCertificateContent() {
        return Optional.ofNullable(
                getCardSignCertificate()).map(CardSignCertificate::getCertificate
        );
    }

    @Override
    public List<Signable> getSignableElementaryFiles() {
        // Builds a new list on every call from the field values that DefaultModelFactory returns
        // for this class. Null fields are dropped and only values implementing Signable are kept.
        return new DefaultModelFactory()
                .getFieldValues(CardDtcoGeneration2.class, this)
                .filter(Objects::nonNull)
                .filter(Signable.class::isInstance)
                .map(Signable.class::cast)
                .collect(Collectors.toList());
    }

    @Override
    public List<ElementaryFileContent> getElementaryFiles() {
        // Same pipeline as the signable list but filtered on ElementaryFileContent, so a value
        // implementing both interfaces appears in both lists.
        return new DefaultModelFactory()
                .getFieldValues(CardDtcoGeneration2.class, this)
                .filter(Objects::nonNull)
                .filter(ElementaryFileContent.class::isInstance)
                .map(ElementaryFileContent.class::cast)
                .collect(Collectors.toList());
    }

    @Override
    public Optional<Instant> getEquipmentCertificateEndOfValidity() {
        // An unset field yields an empty Optional rather than null.
        return Optional.ofNullable(equipmentCertificateEndOfValidity);
    }

    @Override
    public Optional<Instant> getAuthorityCertificateEndOfValidity() {
        return Optional.ofNullable(authorityCertificateEndOfValidity);
    }
}
