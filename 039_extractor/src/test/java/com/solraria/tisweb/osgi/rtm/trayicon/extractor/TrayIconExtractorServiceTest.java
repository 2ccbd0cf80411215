/*
 * Checks that init replaces an existing rtm-tray-icon/app.jar under the karaf.data folder with the
 * bytes of the bundle resource rtm-tray-icon.jar, which here is backed by a temporary file.
 */
package com.solraria.tisweb.osgi.rtm.trayicon.extractor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

class TrayIconExtractorServiceTest {
    private static final Path DATA = Path.of("target", "karaf-data").toAbsolutePath();

    static {
        // Set in the static initializer so the property exists before any test builds the service.
        System.setProperty("karaf.data", DATA.toString());
    }

    @Test
    void replacesTheExtractedJarWithTheEmbeddedOne() throws Exception {
        Path jar = Files.createTempFile("tray", ".jar");
        Files.write(jar, new byte[] {5, 6});
        Bundle bundle = mock(Bundle.class);
        when(bundle.getResource("rtm-tray-icon.jar")).thenReturn(jar.toUri().toURL());
        Path target = DATA.resolve("rtm-tray-icon/app.jar");
        Files.createDirectories(target.getParent());
        // A different old content proves the file is overwritten rather than kept.
        Files.write(target, new byte[] {9});

        new TrayIconExtractorService(bundle).init();

        assertArrayEquals(new byte[] {5, 6}, Files.readAllBytes(target));
    }
}
