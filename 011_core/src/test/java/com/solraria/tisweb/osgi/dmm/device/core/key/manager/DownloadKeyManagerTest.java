/*
 * Tests how DownloadKeyManager picks a download key. OSHI's SystemInfo is replaced with
 * mockConstruction, so getHardware().getDiskStores() returns hand-built disks, each with a single
 * partition mounted on a folder under the temporary root. On Linux a disk counts when its mount
 * folder is named DOWNLOADKEY or when its model marks it as a key. The key's data path is then the
 * "download" folder under the mount, and a folder without one gives no key. One test runs
 * DefaultDownloadKeyService over the same setup to list and fetch files. The Windows test mocks
 * FileStoreResolver and DownloadKeyFactory.
 */
package com.solraria.tisweb.osgi.dmm.device.core.key.manager;

import com.solraria.tisweb.osgi.dmm.device.api.file.TachographFile;
import com.solraria.tisweb.osgi.dmm.device.api.file.TachographType;
import com.solraria.tisweb.osgi.dmm.device.api.hdd.ExtensionDetails;
import com.solraria.tisweb.osgi.dmm.device.api.time.BackendTimeProviderService;
import com.solraria.tisweb.osgi.dmm.device.core.CardImages;
import com.solraria.tisweb.osgi.dmm.device.core.file.DefaultFileSettingsService;
import com.solraria.tisweb.osgi.dmm.device.core.file.FileInfoFactory;
import com.solraria.tisweb.osgi.dmm.device.core.key.DefaultDownloadKeyService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.time.Instant;
import java.util.Collection;
import java.util.Optional;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockito.MockedConstruction;

import oshi.PlatformEnum;
import oshi.SystemInfo;
import oshi.hardware.HWDiskStore;
import oshi.hardware.HWPartition;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockConstruction;
import static org.mockito.Mockito.when;
import static org.mockito.Mockito.withSettings;

/** How a download key is recognised; the disk lookup (OSHI, file stores) is mocked. */
class DownloadKeyManagerTest {

    @TempDir
    Path root;

    /**
     * Creates the mount folder with a "download" subfolder, the layout a key must have.
     */
    private Path mountPoint(String name) throws Exception {
        Path mount = root.resolve(name);
        Files.createDirectories(mount.resolve("download"));
        return mount;
    }

    /**
     * The disk has one partition, so its mount point is the only path the manager can take from
     * it.
     */
    private static HWDiskStore disk(String model, Path mountPoint) {
        HWPartition partition = mock(HWPartition.class);
        when(partition.getMountPoint()).thenReturn(mountPoint.toString());
        HWDiskStore disk = mock(HWDiskStore.class);
        when(disk.getModel()).thenReturn(model);
        when(disk.getPartitions()).thenReturn(new HWPartition[]{partition});
        return disk;
    }

    private static Optional<DownloadKey> findKey(PlatformEnum platform, FileStoreResolver resolver, HWDiskStore... disks) {
        // The construction mock is active only inside this block. Every SystemInfo built here
        // returns deep stubs, with getDiskStores fixed to the given disks, so the manager must be
        // built and queried in here.
        try (MockedConstruction<SystemInfo> ignored = mockConstruction(SystemInfo.class,
                withSettings().defaultAnswer(RETURNS_DEEP_STUBS),
                (systemInfo, context) -> when(systemInfo.getHardware().getDiskStores()).thenReturn(disks))) {
            return new DownloadKeyManager(platform, resolver, new DownloadKeyFactory()).getAvailableKey();
        }
    }

    @Test
    void onLinuxTheMountPointNamedDownloadkeyIsTheKey() throws Exception {
        Path key = mountPoint("DOWNLOADKEY");

        // The "stick" disk is listed first and must be passed over. Only the DOWNLOADKEY mount is
        // taken.
        Optional<DownloadKey> found = findKey(PlatformEnum.LINUX, new FileStoreResolver(),
                disk("SanDisk Cruzer", mountPoint("stick")), disk("SanDisk Cruzer", key));

        assertEquals(key.resolve("download"), found.orElseThrow().getDataPath());
    }

    @Test
    void aDiskWhoseModelIsADownloadkeyIsTheKeyWhereverItIsMounted() throws Exception {
        Path mount = mountPoint("usb0");

        // The mount name "usb0" does not mark a key, so the second disk can only be chosen by its
        // model.
        Optional<DownloadKey> found = findKey(PlatformEnum.LINUX, new FileStoreResolver(),
                disk("SanDisk Cruzer", mountPoint("stick")), disk("TIS Downloadkey II", mount));

        assertEquals(mount.resolve("download"), found.orElseThrow().getDataPath());
    }

    @Test
    void keyWithoutADownloadFolderIsNoKey() throws Exception {
        Path key = root.resolve("TIS-COMPACT");
        Files.createDirectories(key);

        // The folder exists but has no "download" subfolder, so no key is found.
        assertEquals(Optional.empty(), findKey(PlatformEnum.LINUX, new FileStoreResolver(), disk("x", key)));
    }

    @Test
    void downloadKeyServiceListsTheTachographFilesOfTheKeysDownloadFolder() throws Exception {
        Path key = mountPoint("DOWNLOADKEY");
        Files.write(key.resolve("download").resolve("C_20230304_0915_H_MEIER_DF000000123456.DDD"), CardImages.card(false, true));
        // readme.txt is not a tachograph file and must not appear in the listing.
        Files.write(key.resolve("download").resolve("readme.txt"), new byte[]{1});
        BackendTimeProviderService backendTime = mock(BackendTimeProviderService.class);
        // Backend "now" lies after the date in the file name.
        when(backendTime.getNow()).thenReturn(Instant.parse("2024-01-01T00:00:00Z"));
        HWDiskStore disk = disk("SanDisk Cruzer", key);

        try (MockedConstruction<SystemInfo> ignored = mockConstruction(SystemInfo.class,
                withSettings().defaultAnswer(RETURNS_DEEP_STUBS),
                (systemInfo, context) -> when(systemInfo.getHardware().getDiskStores()).thenReturn(new HWDiskStore[]{disk}))) {
            // The service and every call on it stay inside the block, so any SystemInfo built
            // along the way is the mock.
            DefaultDownloadKeyService service = new DefaultDownloadKeyService(
                    new DownloadKeyManager(PlatformEnum.LINUX, new FileStoreResolver(), new DownloadKeyFactory()),
                    new FileInfoFactory(backendTime), new DefaultFileSettingsService());

            assertTrue(service.isDlkConnected());
            Collection<TachographFile> files = service.listFiles(List.of(new ExtensionDetails(TachographType.DRIVER, List.of("DDD"))));
            assertEquals(List.of("C_20230304_0915_H_MEIER_DF000000123456.DDD"),
                    files.stream().map(TachographFile::getId).collect(Collectors.toList()));
            // getDownloadKeyFile returns a file equal to the one in the listing.
            assertEquals(files.iterator().next(), service.getDownloadKeyFile("C_20230304_0915_H_MEIER_DF000000123456.DDD").orElseThrow());
        }
    }

    @Test
    void onWindowsTheFileStoreNamedDownloadkeyIsTheKey() {
        FileStoreResolver resolver = mock(FileStoreResolver.class);
        // Root names combine a label with the drive in parentheses. The factory is stubbed only
        // for "E:\\", the root that the labelled entry must map to.
        when(resolver.getRootNames()).thenReturn(List.of("System (C:)", "DOWNLOADKEY (E:)"));
        DownloadKeyFactory factory = mock(DownloadKeyFactory.class);
        DownloadKey key = mock(DownloadKey.class);
        when(factory.create("E:\\")).thenReturn(key);

        // getDownloadKeyByName is called directly. An unstubbed factory call returns null from the
        // mock, so equality with key proves the exact root string was used.
        assertEquals(Optional.of(key), new DownloadKeyManager(PlatformEnum.WINDOWS, resolver, factory).getDownloadKeyByName());
    }
}
