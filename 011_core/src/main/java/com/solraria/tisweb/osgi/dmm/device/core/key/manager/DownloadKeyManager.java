package com.solraria.tisweb.osgi.dmm.device.core.key.manager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import lombok.extern.slf4j.Slf4j;
import lombok.val;

import oshi.PlatformEnum;
import oshi.SystemInfo;
import oshi.hardware.HWDiskStore;
import oshi.hardware.HWPartition;

import static java.util.stream.Collectors.collectingAndThen;
import static java.util.stream.Collectors.toList;

/**
 * Detects Download Keys and provides information related to them.
 */
@Slf4j
public class DownloadKeyManager {
    private static final String DEVICE_MODEL_REGEX = ".*Downloadkey.*";
    private static final String DOWNLOAD_KEY_DEVICE_NAME = "DOWNLOADKEY";
    private static final String TIS_COMPACT_DEVICE_NAME = "TIS-COMPACT";


    private final PlatformEnum platformInformation;

    private final FileStoreResolver fileStoreResolver;

    private final DownloadKeyFactory downloadKeyFactory;

    /**
     * Detects the running platform once; the package-private constructor below lets callers supply
     * the platform, resolver and factory instead.
     */
    public DownloadKeyManager() {
        platformInformation = SystemInfo.getCurrentPlatformEnum();
        this.fileStoreResolver = new FileStoreResolver();
        this.downloadKeyFactory = new DownloadKeyFactory();
    }

    DownloadKeyManager(PlatformEnum platformInformation, FileStoreResolver fileStoreResolver, DownloadKeyFactory downloadKeyFactory) {
        this.platformInformation = platformInformation;
        this.fileStoreResolver = fileStoreResolver;
        this.downloadKeyFactory = downloadKeyFactory;
    }

    /**
     * Gets the available downloadkey.
     * Will first try to find a key by its store name or mount point. If that is not possible it will
     * return the first key found among mounted stores whose model is a download key.
     *
     * @return Returns an Optional of {@link DownloadKey}
     */
    public Optional<DownloadKey> getAvailableKey() {
        // A match by name or mount point wins over a match by device model; a name match that
        // fails validation falls through to the model search.
        val downloadKeyByName = getDownloadKeyByName();
        if (downloadKeyByName.isPresent()) {
            return downloadKeyByName;
        }

        return getAvailableKeys().stream().findFirst();
    }


    /**
     * List all available download keys which are mounted
     *
     * @return available download keys
     */
    public List<DownloadKey> getAvailableKeys() {
        // Each disk store is enumerated freshly on every call, so the list reflects keys plugged
        // in or removed since the last call.
        return getMountedStores()
                .filter(this::isDownloadKeyStore)
                .map(this::getMountPoint)
                .map(this::createDownloadKey)
                .filter(Optional::isPresent)
                .map(Optional::get)
                .collect(collectingAndThen(toList(), Collections::unmodifiableList));
    }

    /**
     * If on Linux, it tries to find mount points ending with "DOWNLOADKEY" or "TIS-COMPACT". Otherwise,
     * it tries to find file stores whose names start with "DOWNLOADKEY" or "TIS-COMPACT".
     *
     * @return Returns an Optional of {@link DownloadKey}
     */
    Optional<DownloadKey> getDownloadKeyByName() {
        // On Linux, mount points are matched by suffix, case-sensitive; elsewhere, store names are
        // matched by prefix after upper-casing.
        if (isLinuxSystem()) {
            return getMountedStores()
                    .map(this::getMountPoint)
                    .filter(mount -> mount.endsWith(DOWNLOAD_KEY_DEVICE_NAME) || mount.endsWith(TIS_COMPACT_DEVICE_NAME))
                    .map(this::createDownloadKey)
                    .filter(Optional::isPresent)
                    .map(Optional::get)
                    .findFirst();
        }
        // Stops at the first store whose name matches even when its key fails validation; later
        // stores are not tried.
        for (String store : fileStoreResolver.getRootNames()) {
            String storeWithUpperCase = store.toUpperCase();
            if (storeWithUpperCase.startsWith(DOWNLOAD_KEY_DEVICE_NAME)) {
                String path = fetchPathFromStoreName(store, DOWNLOAD_KEY_DEVICE_NAME);
                return createDownloadKey(path);
            } else if (storeWithUpperCase.startsWith(TIS_COMPACT_DEVICE_NAME)) {
                String path = fetchPathFromStoreName(store, TIS_COMPACT_DEVICE_NAME);
                return createDownloadKey(path);
            }
        }
        return Optional.empty();
    }

    /**
     * Helper method for extracting the mount point path from a device name.
     *
     * @param storeName  device name with mount point path included.
     * @param deviceName download key device name.
     * @return Returns a string representation of the mount path.
     */
    private String fetchPathFromStoreName(String storeName, String deviceName) {
        // Turns a store name like "DOWNLOADKEY (E:)" into "E:\\" by dropping the device name,
        // parentheses and spaces; the device name is removed case-sensitively, so a lower-case
        // store name keeps its prefix.
        return storeName
                .replace(deviceName, "")
                .replace("(", "")
                .replace(" ", "")
                .replace(")", "\\");
    }

    /**
     * Any failure to build a key is logged and becomes empty, so callers see no exception.
     */
    private Optional<DownloadKey> createDownloadKey(String path) {
        try {
            return Optional.of(downloadKeyFactory.create(path));
        } catch (Exception e) {
            log.error("Could not access Download Key", e);
            return Optional.empty();
        }
    }

    private String getMountPoint(HWDiskStore diskStore) {
        // Uses the first partition's mount point; only a store with no partitions falls back to
        // asking the system.
        return Stream.of(diskStore.getPartitions())
                .map(HWPartition::getMountPoint)
                .findAny()
                .orElseGet(() -> resolveMountPointForLinux(diskStore));
    }

    /**
     * Failures become an empty string, which then fails key validation unless the "download"
     * folder resolved relative to the working directory happens to exist and be readable.
     */
    private String resolveMountPointForLinux(HWDiskStore diskStore) {
        try {
            return tryToResolveMountPoint(diskStore);
        } catch (Exception e) {
            log.error("Could not access Download Key", e);
            return "";
        }
    }

    private String tryToResolveMountPoint(HWDiskStore diskStore) {
        if (isLinuxSystem()) {
            // Asks findmnt for the mount target of the device
            try {
                String[] comm = {"findmnt", diskStore.getName(), "-fno", "TARGET"};
                Process process = Runtime.getRuntime().exec(comm);
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {

                    // Loops until findmnt prints a line or exits, then waits for it so the process
                    // is reaped before returning.
                    while (true) {
                        Optional<String> mountPoint = reader.lines().findFirst();
                        if (mountPoint.isPresent() || !process.isAlive()) {
                            process.waitFor();
                            if (mountPoint.isPresent()) {
                                log.info("Found mount point: {} for Download Key: {}", mountPoint.get(), diskStore.getName());
                                return mountPoint.get();
                            }
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        // Reached on non-Linux platforms and when findmnt prints nothing.
        throw new IllegalStateException("Could not find mount point for Download Key: " + diskStore.getName());
    }

    private boolean isDownloadKeyStore(HWDiskStore diskStore) {
        // The whole model string must match, so "Downloadkey" may appear anywhere in it,
        // case-sensitively.
        return diskStore.getModel().matches(DEVICE_MODEL_REGEX);
    }

    private Stream<HWDiskStore> getMountedStores() {
        return Stream.of(new SystemInfo().getHardware().getDiskStores());
    }

    private boolean isLinuxSystem() {
        return this.platformInformation == PlatformEnum.LINUX;
    }
}
