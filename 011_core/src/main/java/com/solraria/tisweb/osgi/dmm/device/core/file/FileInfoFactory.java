/*
 * Reads tachograph download files into summary records: driver card files become a DriverInfo, and
 * vehicle unit and Vdo files become a VehicleInfo. Each public method streams the file through a
 * parser built once in the constructor and wraps the parsed data in a facade. It then hands the
 * facade to a private overload that pulls out the identity fields and a download date. Any failure
 * while reading, parsing or extracting is logged and returned as an empty Optional rather than
 * thrown.
 */
package com.solraria.tisweb.osgi.dmm.device.core.file;

import com.solraria.tisweb.dmm.dtco.parser.api.DtcoDataParser;
import com.solraria.tisweb.dmm.dtco.parser.api.DtcoDataParserFactory;
import com.solraria.tisweb.dmm.dtco.parser.api.facade.DriverCard;
import com.solraria.tisweb.dmm.dtco.parser.api.facade.ParserApiFacadeFactory;
import com.solraria.tisweb.dmm.dtco.parser.api.facade.Vdo;
import com.solraria.tisweb.dmm.dtco.parser.api.facade.VehicleUnit;
import com.solraria.tisweb.dmm.dtco.parser.api.model.CardIdentification;
import com.solraria.tisweb.dmm.dtco.parser.api.model.DriverCardDtcoData;
import com.solraria.tisweb.dmm.dtco.parser.api.model.HolderName;
import com.solraria.tisweb.dmm.dtco.parser.api.model.Identification;
import com.solraria.tisweb.dmm.dtco.parser.api.model.NationCode;
import com.solraria.tisweb.dmm.dtco.parser.api.model.NationNumeric;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VdoDtcoData;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VehicleUnitDtcoData;
import com.solraria.tisweb.dmm.dtco.parser.core.parsers.root.DtcoParserFactoryBuilder;
import com.solraria.tisweb.osgi.dmm.device.api.file.info.DriverInfo;
import com.solraria.tisweb.osgi.dmm.device.api.file.info.VehicleInfo;
import com.solraria.tisweb.osgi.dmm.device.api.time.BackendTimeProviderService;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Instant;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class FileInfoFactory {

    /**
     * Handed on to DownloadDateUtil for every download date lookup; this class uses it for nothing
     * else.
     */
    private final BackendTimeProviderService backendTimeProviderService;
    private final DtcoDataParser<DriverCardDtcoData> driverCardParser;
    private final DtcoDataParser<VehicleUnitDtcoData> vehicleUnitParser;
    private final DtcoDataParser<VdoDtcoData> vdoParser;
    private final DownloadDateUtil downloadDateUtil;

    public FileInfoFactory(BackendTimeProviderService backendTimeProviderService) {
        this.backendTimeProviderService = backendTimeProviderService;
        // One parser factory serves all three data kinds, and each parser is created once here and
        // reused for every file this instance reads.
        DtcoDataParserFactory dtcoDataParserFactory = new DtcoParserFactoryBuilder()
                .build();
        driverCardParser = dtcoDataParserFactory.createFor(DriverCardDtcoData.class);
        vehicleUnitParser = dtcoDataParserFactory.createFor(VehicleUnitDtcoData.class);
        vdoParser = dtcoDataParserFactory.createFor(VdoDtcoData.class);
        downloadDateUtil = new DownloadDateUtil();
    }

    public Optional<DriverInfo> createDriverInfo(File file) {
        // The stream is closed only after the private overload returns. Because that overload runs
        // inside this try, a runtime error from a missing nested field is also caught and logged
        // below.
        try (InputStream inputStream = new BufferedInputStream(Files.newInputStream(file.toPath()))) {
            DriverCardDtcoData driverData = driverCardParser.parse(inputStream);
            DriverCard driverCard = new ParserApiFacadeFactory().getDriverCard(driverData);
            return createDriverInfo(driverCard, file);
        } catch (Exception e) {
            log.error("Could not create driver data from file: " + file.getAbsolutePath(), e);
            return Optional.empty();
        }
    }

    private Optional<DriverInfo> createDriverInfo(DriverCard driverCard, File file) {
        Optional<Identification> identification = driverCard.getIdentification();
        // Without an identification block there are no names or card number, so the result is
        // empty and only a warning is logged.
        if (!identification.isPresent()) {
            log.warn("Could not create driver data due to no identification from file: " + file.getAbsolutePath());
            return Optional.empty();
        }
        HolderName holderName = identification.get().getDriverCardHolderIdentification().getCardHolderName();
        // Names are unwrapped through two getValue calls. A null at the first level throws, and
        // the public method's catch turns that into an empty result.
        String firstName = holderName.getHolderFirstNames().getValue().getValue();
        String lastName = holderName.getHolderSurname().getValue().getValue();
        CardIdentification cardIdentification = identification.get().getCardIdentification();
        Instant downloadDate = downloadDateUtil.getDownloadDate(driverCard, file.toPath(), backendTimeProviderService);
        // The card number comes from the identification's CardNumber, and the issuing member state
        // is passed through as returned.
        return Optional.of(new DriverInfo(firstName, lastName,
                cardIdentification.getCardNumber().getCardId(),
                cardIdentification.getCardIssuingMemberState(),
                downloadDate));
    }

    public Optional<VehicleInfo> createVehicleInfo(File file) {
        try (InputStream inputStream = new BufferedInputStream(Files.newInputStream(file.toPath()))) {
            VehicleUnitDtcoData vehicleData = vehicleUnitParser.parse(inputStream);
            VehicleUnit vehicleUnit = new ParserApiFacadeFactory().getVehicleUnit(vehicleData);
            return createVehicleInfo(vehicleUnit, file);
        } catch (Exception e) {
            log.error("Could not create vehicle data from file: " + file.getAbsolutePath(), e);
            return Optional.empty();
        }
    }

    private Optional<VehicleInfo> createVehicleInfo(VehicleUnit vehicleUnit, File file) {
        Optional<String> vrn = vehicleUnit.getVrn();
        // The VRN is the only field checked here. Without it no VehicleInfo is made, while a
        // missing registration country or an unchecked VIN does not stop creation.
        if (!vrn.isPresent()) {
            log.warn("Could not create vehicle data due to no VRN from file: " + file.getAbsolutePath());
            return Optional.empty();
        }
        // An absent registration country falls back to the numeric value of
        // NationNumeric.NO_INFORMATION_PROVIDED, so registrationNation always holds some int.
        int registrationNation = vehicleUnit.getRegistrationCountry()
                .map(NationCode::getNationNumericValue)
                .orElse(NationNumeric.NO_INFORMATION_PROVIDED.getValue());

        Instant downloadDate = downloadDateUtil.getDownloadDate(vehicleUnit, file.toPath(), backendTimeProviderService);
        return Optional.of(new VehicleInfo(vehicleUnit.getVin(), vrn.get(), registrationNation, downloadDate));
    }

    /**
     * Same flow as createVehicleInfo, but it parses with the Vdo parser and reads the Vdo facade,
     * giving a VehicleInfo of the same shape.
     */
    public Optional<VehicleInfo> createVehicleVdoInfo(File file) {
        try (InputStream inputStream = new BufferedInputStream(Files.newInputStream(file.toPath()))) {
            VdoDtcoData vehicleData = vdoParser.parse(inputStream);
            Vdo vdo = new ParserApiFacadeFactory().getVdo(vehicleData);
            return createVehicleVdoInfo(vdo, file);
        } catch (Exception e) {
            log.error("Could not create vdo vehicle data from file: " + file.getAbsolutePath(), e);
            return Optional.empty();
        }
    }

    private Optional<VehicleInfo> createVehicleVdoInfo(Vdo vdo, File file) {
        Optional<String> vrn = vdo.getVrn();
        if (!vrn.isPresent()) {
            log.warn("Could not create vehicle vdo data due to no VRN from file: " + file.getAbsolutePath());
            return Optional.empty();
        }
        // Same fallback as for vehicle units: no country gives the NO_INFORMATION_PROVIDED numeric
        // value.
        int registrationNation = vdo.getRegistrationCountry()
                .map(NationCode::getNationNumericValue)
                .orElse(NationNumeric.NO_INFORMATION_PROVIDED.getValue());

        Instant downloadDate = downloadDateUtil.getDownloadDate(vdo, file.toPath(), backendTimeProviderService);
        return Optional.of(new VehicleInfo(vdo.getVin(), vrn.get(), registrationNation, downloadDate));
    }
}
