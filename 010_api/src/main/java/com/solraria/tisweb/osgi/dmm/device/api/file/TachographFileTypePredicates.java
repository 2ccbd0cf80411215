/*
 * Builds file-name predicates that classify tachograph download files by extension. Each check
 * upper-cases the file name and tests its suffix against dotted upper-case constants, so a name
 * like "card.ddd" matches ".DDD". Small predicates per extension are combined with Predicate.or
 * into the common, French and Spanish checks and into the driver-card, mass-memory and special
 * groups, which predicate() merges. @UtilityClass makes the fields static and the class
 * non-instantiable.
 */
package com.solraria.tisweb.osgi.dmm.device.api.file;

import java.io.File;
import java.util.Arrays;
import java.util.function.Predicate;

import lombok.experimental.UtilityClass;

@UtilityClass
public class TachographFileTypePredicates {
    /**
     * Constants must stay upper case with a leading dot, since names are upper-cased before
     * matching and a name without the dot fails.
     */
    public final String COMMON_FILE_EXT = ".DDD";

    private final String[] MASS_MEMORY_FRANCE_FILE_EXT = {".V1B"};
    public final String[] DRIVER_CARD_FRANCE_FILE_EXT = {".C1B"};
    private final String SPECIAL_VDO_FRANCE_FILE_EXT = ".A1B";

    public final String SPAIN_FILE_EXT = ".TGD";

    /**
     * Accepts any file ending in .DDD, .V1B, .C1B, .A1B or .TGD, as the union of all three groups.
     */
    public static Predicate<File> predicate() {
        return driverCardFilePredicate()
                .or(massMemoryFilePredicate())
                .or(vdoSpecificFilePredicate());
    }

    public static Predicate<File> commonFilePredicate() {
        return getFileNameExtensionPredicate(COMMON_FILE_EXT);
    }

    public static Predicate<File> frenchFilePredicate() {
        // Matches .V1B, .C1B or .A1B names.
        return (massMemoryFrenchFilePredicate().or(driverCardFrenchFilePredicate())).or(getFileNameExtensionPredicate(SPECIAL_VDO_FRANCE_FILE_EXT));
    }

    public static Predicate<File> spanishFilePredicate() {
        return getFileNameExtensionPredicate(SPAIN_FILE_EXT);
    }

    private static Predicate<File> massMemoryFilePredicate() {
        return getFileNameExtensionPredicate(COMMON_FILE_EXT)
                .or(massMemoryFrenchFilePredicate())
                .or(getFileNameExtensionPredicate(SPAIN_FILE_EXT));
    }

    private static Predicate<File> driverCardFilePredicate() {
        return getFileNameExtensionPredicate(COMMON_FILE_EXT)
                .or(driverCardFrenchFilePredicate())
                .or(getFileNameExtensionPredicate(SPAIN_FILE_EXT));
    }

    private static Predicate<File> vdoSpecificFilePredicate() {
        return getFileNameExtensionPredicate(COMMON_FILE_EXT)
                .or(getFileNameExtensionPredicate(SPECIAL_VDO_FRANCE_FILE_EXT))
                .or(getFileNameExtensionPredicate(SPAIN_FILE_EXT));
    }

    private static Predicate<File> massMemoryFrenchFilePredicate() {
        return getFileNameExtensionsPredicate(MASS_MEMORY_FRANCE_FILE_EXT);
    }

    private static Predicate<File> driverCardFrenchFilePredicate() {
        return getFileNameExtensionsPredicate(DRIVER_CARD_FRANCE_FILE_EXT);
    }

    /**
     * Ors one suffix check per array entry; an empty array yields a predicate that rejects every
     * file.
     */
    private static Predicate<File> getFileNameExtensionsPredicate(String... extensions) {
        return Arrays.stream(extensions)
                .map(TachographFileTypePredicates::getFileNameExtensionPredicate)
                .reduce(Predicate::or)
                .orElse((f) -> false);
    }

    private static Predicate<File> getFileNameExtensionPredicate(String extension) {
        return (file) -> file.getName().toUpperCase().endsWith(extension);
    }
}
