/*
 * Maps a file-type code to its constant, ignoring case. For example, "VDML" gives VDML and "n/a"
 * gives NA, while an unmatched code yields an empty Optional.
 */
package com.solraria.tisweb.dmm.domain.file;

import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@Getter
public enum FileType {

    DC("dc"),
    VU("vu"),
    VDO("vdo"),
    EDK("edk"),
    VDML("vdml"),
    NA("N/A");

    private final String fileType;

    public static Optional<FileType> parse(final CharSequence name) {
        // A null name throws NullPointerException here instead of yielding empty.
        Objects.requireNonNull(name);
        String asString = name.toString();
        return Stream.of(FileType.values())
                .filter(t -> t.fileType.equalsIgnoreCase(asString))
                .findFirst();
    }
}
