/*
 * Checks DefaultFileSettingsService.verifyFileExtension on real files. The tachograph type is
 * taken from the file's content, and the file's extension must be listed for that type.
 */
package com.solraria.tisweb.osgi.dmm.device.core.file;

import com.solraria.tisweb.osgi.dmm.device.api.file.TachographType;
import com.solraria.tisweb.osgi.dmm.device.api.hdd.ExtensionDetails;
import com.solraria.tisweb.osgi.dmm.device.core.CardImages;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DefaultFileSettingsServiceTest {

    private final DefaultFileSettingsService settings = new DefaultFileSettingsService();

    @TempDir
    Path folder;

    private File driverCard(String name) throws Exception {
        return Files.write(folder.resolve(name), CardImages.card(false, true)).toFile();
    }

    @Test
    void extensionMustBeListedForTheTypeFoundInTheContent() throws Exception {
        File card = driverCard("card.ddd");

        // The lower-case ".ddd" file matches the upper-case entry "DDD".
        assertTrue(settings.verifyFileExtension(card, List.of(new ExtensionDetails(TachographType.DRIVER, List.of("DDD")))));
        // The type is right, but the extension is not listed for it.
        assertFalse(settings.verifyFileExtension(card, List.of(new ExtensionDetails(TachographType.DRIVER, List.of("C1B")))));
        // The extension is listed, but under a type the content does not have.
        assertFalse(settings.verifyFileExtension(card, List.of(new ExtensionDetails(TachographType.VEHICLE, List.of("DDD")))));
    }

    @Test
    void fileWithoutTachographContentNeverMatches() throws Exception {
        // Three bytes that do not parse as tachograph data. A matching extension alone is not
        // enough.
        File other = Files.write(folder.resolve("notes.ddd"), new byte[]{1, 2, 3}).toFile();

        assertFalse(settings.verifyFileExtension(other, List.of(new ExtensionDetails(TachographType.DRIVER, List.of("DDD")))));
    }
}
