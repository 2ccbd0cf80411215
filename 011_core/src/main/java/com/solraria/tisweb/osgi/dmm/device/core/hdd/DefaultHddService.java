/*
 * Builds TachographFile objects for files on disk, either from a path the caller gives or from a
 * path the FileManagerService holds for an id. Both lookups drop paths that the shared tachograph
 * predicate rejects, then read each file's content to choose its kind. getHddFile hands each file
 * it builds to the file manager, and getTachographFile resolves ids through that manager's
 * getFilePath.
 */
package com.solraria.tisweb.osgi.dmm.device.core.hdd;

import com.solraria.tisweb.dmm.dtco.parser.api.FileType;
import com.solraria.tisweb.osgi.dmm.device.api.file.FileSettingsService;
import com.solraria.tisweb.osgi.dmm.device.api.file.TachographFile;
import com.solraria.tisweb.osgi.dmm.device.api.file.TachographFileTypePredicates;
import com.solraria.tisweb.osgi.dmm.device.api.file.TachographType;
import com.solraria.tisweb.osgi.dmm.device.api.hdd.ExtensionDetails;
import com.solraria.tisweb.osgi.dmm.device.api.hdd.HddService;
import com.solraria.tisweb.osgi.dmm.device.core.file.ContentAwareFileTypeParser;
import com.solraria.tisweb.osgi.dmm.device.core.file.FileInfoFactory;
import com.solraria.tisweb.osgi.dmm.device.core.file.FileManagerService;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import lombok.val;

/**
 * Create {@link TachographFile} for files stored on hdd or in internal {@link FileManagerService} cache.
 *
 */
@Slf4j
@AllArgsConstructor
public class DefaultHddService implements HddService {

    private final FileInfoFactory fileInfoFactory;

    private final FileSettingsService fileSettingsService;

    private final FileManagerService fileManager;

    @Override
    public boolean checkPath(Path path) {
        // False both for a missing path and for a directory.
        return path.toFile().isFile();
    }

    /**
     * Only a file that passes the predicate, the extension check and parsing is handed to the file
     * manager.
     */
    @Override
    public Optional<TachographFile> getHddFile(Path path, Optional<List<ExtensionDetails>> fileExtensions) {
        val file = fetchTachographFiles(Optional.of(path))
                .filter(f -> verifyFileExtension(f, fileExtensions))
                .flatMap(this::toTachographFile);

        file.ifPresent(fileManager::addToPathMap);

        return file;
    }

    /**
     * An absent extension list means no restriction, so the file passes; a present list, even an
     * empty one, is judged by the settings service.
     */
    private boolean verifyFileExtension(File f, Optional<List<ExtensionDetails>> fileExtensions) {
        return fileExtensions
                .map(extensionDetails -> fileSettingsService.verifyFileExtension(f, extensionDetails))
                .orElse(true);
    }

    @Override
    public Optional<TachographFile> getTachographFile(String id) {
        // ofNullable turns a null path from the manager into an empty result rather than an
        // exception.
        val tachographFile = fetchTachographFiles(Optional.ofNullable(fileManager.getFilePath(id)))
                .flatMap(this::toTachographFile);

        if (!tachographFile.isPresent()) {
            log.info("Unable to find tachograph file in cache");
        }

        return tachographFile;
    }


    private Optional<File> fetchTachographFiles(Optional<Path> path) {
        return path.map(Path::toFile)
                .filter(TachographFileTypePredicates.predicate());
    }


    /**
     * The id is the bare file name, so same-named files in two directories share an id.
     */
    private Optional<TachographFile> toTachographFile(File file) {
        val optionalType = ContentAwareFileTypeParser.judgeType(file);
        if (optionalType.isPresent()) {
            FileType type = optionalType.get();
            String id = file.getName();

            // Maps DRIVER_CARD to DRIVER, VEHICLE_UNIT to VEHICLE and VDO to SPECIAL; any other
            // type, or empty info from the factory, gives an empty result.
            switch (type) {
                case DRIVER_CARD:
                    return fileInfoFactory.createDriverInfo(file)
                            .map(driverInfo -> new TachographFile(id, TachographType.DRIVER, driverInfo, file));

                case VEHICLE_UNIT:
                    return fileInfoFactory.createVehicleInfo(file)
                            .map(vehicleInfo -> new TachographFile(id, TachographType.VEHICLE, vehicleInfo, file));

                case VDO:
                    return fileInfoFactory.createVehicleVdoInfo(file)
                            .map(vehicleInfo -> new TachographFile(id, TachographType.SPECIAL, vehicleInfo, file));
            }
        }

        return Optional.empty();
    }

}
