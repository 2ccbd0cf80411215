package com.solraria.tisweb.dmm.dtco.parser.core.parsers;

import com.solraria.tisweb.dmm.dtco.parser.api.FileType;

import java.io.File;
import java.util.Arrays;
import java.util.Optional;
import java.util.function.Predicate;

import lombok.experimental.UtilityClass;

/**
 * A helper for File Type checks
 */
@UtilityClass
public class FileTypeParser {
    /**
     * Compared against upper-cased names, so extensions and prefixes must stay upper case here.
     */
    public static final String COMMON_FILE_EXT = ".DDD";
    private static final String MASS_MEMORY_COMMON_FILE_PREFIX = "M_";
    private static final String DRIVER_CARD_COMMON_FILE_PREFIX = "C_";
    private static final String SPECIAL_VDO_COMMON_FILE_PREFIX = "S_";

    private static final String[] MASS_MEMORY_FRANCE_FILE_EXT = {".V1B", ".V1C"};
    /**
     * The French names must have exactly this length including the extension, e.g. 26 characters
     * plus ".V1B".
     */
    private static final int MASS_MEMORY_FRANCE_FILENAME_WITH_EXT_SIZE = 30;
    public static final String[] DRIVER_CARD_FRANCE_FILE_EXT = {".C1B", ".C1C"};
    private static final int DRIVER_CARD_FRANCE_FILENAME_WITH_EXT_SIZE = 31;
    private static final String SPECIAL_VDO_FRANCE_FILE_EXT = ".A1B";

    private static final String MASS_MEMORY_SPAIN_FILE_PREFIX = "V_";
    public static final String SPAIN_FILE_EXT = ".TGD";

    private static final String EDK_FILE_PREFIX = "R_";
    private static final String EDK_FILE_EXT = ".EDK";

    /**
     * Get the Dtco File type for given file if possible
     * @param file the file
     * @return the determined FileType or an empty Optional
     */
    public Optional<FileType> getForFile(final File file) {
        // Order matters where predicates overlap: the first match decides the type.
        if(massMemoryFilePredicate().test(file)) {
            return Optional.of(FileType.VEHICLE_UNIT);
        }

        if(driverCardFilePredicate().test(file)) {
            return Optional.of(FileType.DRIVER_CARD);
        }

        if(vdoSpecificFilePredicate().test(file)) {
            return Optional.of(FileType.VDO);
        }

        if(edkFilePredicate().test(file)) {
            return Optional.of(FileType.EDK);
        }

        return Optional.empty();
    }

    /**
     * Predicate for driver card, mass memory and vdo specific files
     * @return the predicate
     */
    public static Predicate<File> predicate() {
        // Excludes EDK files, unlike getForFile.
        return driverCardFilePredicate()
                .or(massMemoryFilePredicate())
                .or(vdoSpecificFilePredicate());
    }

    /**
     * Predicate for a mass memory file
     * @return the predicate
     */
    private static Predicate<File> massMemoryFilePredicate() {
        return getFileNamePredicate(MASS_MEMORY_COMMON_FILE_PREFIX, COMMON_FILE_EXT)
                .or(getFileNameExtensionsPredicate(MASS_MEMORY_FRANCE_FILE_EXT)
                        .and(getFileNameLengthPredicate(MASS_MEMORY_FRANCE_FILENAME_WITH_EXT_SIZE)))
                .or(getFileNamePredicate(MASS_MEMORY_SPAIN_FILE_PREFIX, SPAIN_FILE_EXT));
    }

    /**
     * Predicate for a edk file
     * @return the predicate
     */
    private static Predicate<File> edkFilePredicate() {
        return getFileNamePredicate(EDK_FILE_PREFIX, EDK_FILE_EXT);
    }

    /**
     * Predicate for a driver card file
     * @return the predicate
     */
    private static Predicate<File> driverCardFilePredicate() {
        return getFileNamePredicate(DRIVER_CARD_COMMON_FILE_PREFIX, COMMON_FILE_EXT)
                .or(getFileNameExtensionsPredicate(DRIVER_CARD_FRANCE_FILE_EXT)
                        .and(getFileNameLengthPredicate(DRIVER_CARD_FRANCE_FILENAME_WITH_EXT_SIZE)))
                .or(getFileNamePredicate(DRIVER_CARD_COMMON_FILE_PREFIX, SPAIN_FILE_EXT));
    }

    /**
     * Predicate for a vdo specific file
     * @return the predicate
     */
    private static Predicate<File> vdoSpecificFilePredicate() {
        return getFileNamePredicate(SPECIAL_VDO_COMMON_FILE_PREFIX, COMMON_FILE_EXT)
                .or(getFileNamePredicate(SPECIAL_VDO_COMMON_FILE_PREFIX, SPECIAL_VDO_FRANCE_FILE_EXT))
                .or(getFileNamePredicate(SPECIAL_VDO_COMMON_FILE_PREFIX, SPAIN_FILE_EXT));
    }

    /**
     * Get a file name predicate for a file prefix and a file ext
     * @param prefix the prefix
     * @param extension the extension
     * @return the file name predicate
     */
    private static Predicate<File> getFileNamePredicate(final String prefix, final String extension) {
        return getFileNamePrefixPredicate(prefix)
                .and(getFileNameExtensionPredicate(extension));
    }

    /**
     * Get a file name extension predicate for all given file extensions to check
     * for, or-ed together
     * @param extensions the extensions
     * @return the predicate
     */
    private static Predicate<File> getFileNameExtensionsPredicate(final String... extensions) {
        return Arrays.stream(extensions)
                .map(FileTypeParser::getFileNameExtensionPredicate)
                .reduce(Predicate::or)
                .orElse(file -> false);
    }

    /**
     * Get a file name extension predicate for a file extension to check case-insensitive
     * @param extension the extension to check for
     * @return the predicate
     */
    private static Predicate<File> getFileNameExtensionPredicate(final String extension) {
        // toUpperCase uses the default locale, so a name with letters that change case per locale
        // may not match.
        return file -> file.getName().toUpperCase().endsWith(extension);
    }

    /**
     * Get a file name prefix predicate for a prefix to check case-insensitive
     * @param prefix the prefix to check for
     * @return the predicate
     */
    private static Predicate<File> getFileNamePrefixPredicate(final String prefix) {
        return file -> file.getName().toUpperCase().startsWith(prefix);
    }

    private static Predicate<File> getFileNameLengthPredicate(final int length) {
        // Length is compared case-sensitively on the raw name, independent of the upper-casing
        // used elsewhere.
        return file -> file.getName().length() == length;
    }

}
