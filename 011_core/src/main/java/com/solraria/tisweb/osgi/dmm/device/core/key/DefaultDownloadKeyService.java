package com.solraria.tisweb.osgi.dmm.device.core.key;

import com.solraria.tisweb.dmm.dtco.parser.api.FileType;
import com.solraria.tisweb.osgi.dmm.device.api.file.FileSettingsService;
import com.solraria.tisweb.osgi.dmm.device.api.file.TachographFile;
import com.solraria.tisweb.osgi.dmm.device.api.file.TachographFileTypePredicates;
import com.solraria.tisweb.osgi.dmm.device.api.file.TachographType;
import com.solraria.tisweb.osgi.dmm.device.api.hdd.ExtensionDetails;
import com.solraria.tisweb.osgi.dmm.device.api.key.DownloadKeyService;
import com.solraria.tisweb.osgi.dmm.device.core.file.ContentAwareFileTypeParser;
import com.solraria.tisweb.osgi.dmm.device.core.file.FileInfoFactory;
import com.solraria.tisweb.osgi.dmm.device.core.key.manager.DownloadKey;
import com.solraria.tisweb.osgi.dmm.device.core.key.manager.DownloadKeyManager;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import lombok.AllArgsConstructor;
import lombok.val;

import static java.util.Collections.emptyList;
import static java.util.stream.Collectors.collectingAndThen;
import static java.util.stream.Collectors.toSet;

/**
 * The default implementation of {@link DownloadKeyService} which uses {@link DownloadKeyManager}
 * to detect DownloadKeys and retrieve the information they carry.
 *
 *
 */
@AllArgsConstructor
public class DefaultDownloadKeyService implements DownloadKeyService {

    private final DownloadKeyManager keyManager;

    private final FileInfoFactory fileInfoFactory;

    private final FileSettingsService fileSettingsService;

    @Override
    public boolean isDlkConnected() {
        // True as soon as the manager finds any key, either by name or by device model.
        return keyManager.getAvailableKey().isPresent();
    }

    @Override
    public Collection<TachographFile> listFiles(List<ExtensionDetails> fileExtensions) {
        // The key is resolved once here, so every file listed comes from the same key.
        val key = keyManager.getAvailableKey();
        if (!key.isPresent()) {
            return emptyList();
        }

        // Files that fail the extension check, or whose content gives no known type, are dropped.
        // Collecting into a set merges files that are equal as TachographFile, keeps no order, and
        // returns a result that cannot be modified.
        return fetchTachographFiles(key.get())
                .filter(file -> fileSettingsService.verifyFileExtension(file, fileExtensions))
                .map(this::toDownloadKeyFile)
                .filter(Optional::isPresent)
                .map(Optional::get)
                .collect(collectingAndThen(toSet(), Collections::unmodifiableSet));
    }

    @Override
    public Optional<TachographFile> getDownloadKeyFile(String id) {
        val key = keyManager.getAvailableKey();
        return key.flatMap(downloadKey -> fetchTachographFiles(downloadKey)
                .filter(file -> id.equals(file.getName()))
                .findFirst()
                .flatMap(this::toDownloadKeyFile));
    }

    /**
     * The type comes from the content, not the name; the mapping and the empty cases match the
     * disk service's.
     */
    private Optional<TachographFile> toDownloadKeyFile(File tachographFile) {
        val optionalType = ContentAwareFileTypeParser.judgeType(tachographFile);
        if (optionalType.isPresent()) {
            FileType type = optionalType.get();
            String id = tachographFile.getName();

            switch (type) {
                case DRIVER_CARD:
                    return fileInfoFactory.createDriverInfo(tachographFile)
                            .map(driverInfo -> new TachographFile(id, TachographType.DRIVER, driverInfo, tachographFile));

                case VEHICLE_UNIT:
                    return fileInfoFactory.createVehicleInfo(tachographFile)
                            .map(vehicleInfo -> new TachographFile(id, TachographType.VEHICLE, vehicleInfo, tachographFile));
                case VDO:
                    return fileInfoFactory.createVehicleVdoInfo(tachographFile)
                            .map(vehicleInfo -> new TachographFile(id, TachographType.SPECIAL, vehicleInfo, tachographFile));

            }
        }
        return Optional.empty();
    }


    /**
     * listFiles does not recurse, so files in subdirectories of the data path are never seen.
     */
    private Stream<File> fetchTachographFiles(DownloadKey key) {
        return Stream.of(key.getDataPath().toFile().listFiles())
                .filter(TachographFileTypePredicates.predicate());
    }
}
