/*
 * Checks that the extractor copies a jar resource from the bundle into the karaf.data directory.
 * It leaves an identical copy that is already there untouched, and overwrites it once the content
 * differs.
 */
package com.solraria.tisweb.osgi.dmm.trayicon.extractor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;

import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

class TrayIconExtractorServiceTest {
    private static final Path DATA = Path.of("target", "karaf-data").toAbsolutePath();

    static {
        // Set in a static initializer so karaf.data points under target before any service is
        // created.
        System.setProperty("karaf.data", DATA.toString());
    }

    @Test
    void copiesTheEmbeddedJarAndSkipsAnIdenticalCopy() throws Exception {
        Path jar = Files.createTempFile("tray", ".jar");
        Files.write(jar, new byte[] {1, 2, 3});
        Bundle bundle = mock(Bundle.class);
        // The bundle resource resolves to the temp file, so the test controls the source bytes.
        when(bundle.getResource("dmm-tray-icon.core.jar")).thenReturn(jar.toUri().toURL());
        Path target = DATA.resolve("dmm-tray-icon.core/app.jar");
        // Removing the old copy makes the first init really copy.
        Files.deleteIfExists(target);

        new TrayIconExtractorService(bundle).init();
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(target));

        // A fixed old modification time: if the second init rewrote the identical file, the time
        // would change, so an unchanged time proves the copy was skipped.
        FileTime marked = FileTime.fromMillis(1_000_000L);
        Files.setLastModifiedTime(target, marked);
        new TrayIconExtractorService(bundle).init();
        assertEquals(marked, Files.getLastModifiedTime(target));

        // A single different byte must be copied over the existing file.
        Files.write(jar, new byte[] {4});
        new TrayIconExtractorService(bundle).init();
        assertArrayEquals(new byte[] {4}, Files.readAllBytes(target));
    }
}
