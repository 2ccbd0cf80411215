/*
 * Tests DefaultHddService with a real FileInfoFactory, DefaultFileSettingsService and
 * FileManagerServiceImpl, and a mocked backend clock. A driver-card image is written under a name
 * in the driver-card naming pattern. getHddFile parses it, checks its type against the requested
 * extensions, fixes its download date using the backend time, and caches it so getTachographFile
 * finds it by name. When a step rejects the file, getHddFile gives empty.
 */
package com.solraria.tisweb.osgi.dmm.device.core.hdd;

import com.solraria.tisweb.osgi.dmm.device.api.file.TachographFile;
import com.solraria.tisweb.osgi.dmm.device.api.file.TachographType;
import com.solraria.tisweb.osgi.dmm.device.api.file.info.DriverInfo;
import com.solraria.tisweb.osgi.dmm.device.api.hdd.ExtensionDetails;
import com.solraria.tisweb.osgi.dmm.device.api.time.BackendTimeProviderService;
import com.solraria.tisweb.osgi.dmm.device.core.CardImages;
import com.solraria.tisweb.osgi.dmm.device.core.Configs;
import com.solraria.tisweb.osgi.dmm.device.core.file.DefaultFileSettingsService;
import com.solraria.tisweb.osgi.dmm.device.core.file.FileInfoFactory;
import com.solraria.tisweb.osgi.dmm.device.core.file.FileManagerServiceImpl;
import com.solraria.tisweb.osgi.dmm.device.core.time.BackendTimeNotAvailableException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

/**
 * The HDD file lookup as 011 wires it: real parser, file settings and id cache; backend time is a
 * mock.
 */
class DefaultHddServiceTest {

    /**
     * The entry is a lower-case "ddd" while the file ends in ".DDD", so the service must match
     * extensions regardless of case.
     */
    private static final Optional<List<ExtensionDetails>> DRIVER_DDD =
            Optional.of(List.of(new ExtensionDetails(TachographType.DRIVER, List.of("ddd"))));

    @TempDir
    Path folder;

    private final BackendTimeProviderService backendTime = mock(BackendTimeProviderService.class);
    private DefaultHddService service;
    private Path file;

    @BeforeEach
    void setUp() throws Exception {
        service = new DefaultHddService(new FileInfoFactory(backendTime), new DefaultFileSettingsService(),
                new FileManagerServiceImpl(Configs.with()));
        // named by the common driver-card rule; the date in the name lies after the backend's "now"
        file = Files.write(folder.resolve("C_20230305_1000_H_MEIER_DF000000123456.DDD"), CardImages.card(false, true));
        // Backend "now" is placed after the card's last download and before the date in the file
        // name.
        when(backendTime.getNow()).thenReturn(Instant.parse("2023-03-04T12:00:00Z"));
    }

    @Test
    void driverCardFileIsParsedAndKeptUnderItsName() {
        TachographFile found = service.getHddFile(file, DRIVER_DDD).orElseThrow();

        assertEquals(file.getFileName().toString(), found.getId());
        assertEquals(TachographType.DRIVER, found.getType());
        DriverInfo info = found.getInfo();
        assertEquals(CardImages.SURNAME, info.getLastName());
        // the name's date is in the future for the backend, so the card's last download is used
        assertEquals(CardImages.LAST_DOWNLOAD, info.getDownloadDate());
        // getHddFile cached the file under its file name.
        assertEquals(Optional.of(found), service.getTachographFile(found.getId()));
    }

    @Test
    void fileWhoseContentTypeIsNotRequestedIsSkipped() {
        assertEquals(Optional.empty(), service.getHddFile(file,
                Optional.of(List.of(new ExtensionDetails(TachographType.VEHICLE, List.of("DDD"))))));
        // A rejected file is not cached either.
        assertEquals(Optional.empty(), service.getTachographFile(file.getFileName().toString()));
    }

    @Test
    void withoutBackendTimeNoFileIsListed() {
        // A missing backend time gives empty instead of an exception.
        when(backendTime.getNow()).thenThrow(new BackendTimeNotAvailableException());

        assertEquals(Optional.empty(), service.getHddFile(file, DRIVER_DDD));
    }

    @Test
    void fileWithoutATachographExtensionIsNotLooked() throws Exception {
        Path text = Files.write(folder.resolve("C_20230305_1000_H_MEIER.txt"), CardImages.card(false, true));

        // Even with no extension list given, the .txt file is not returned.
        assertEquals(Optional.empty(), service.getHddFile(text, Optional.empty()));
    }
}
