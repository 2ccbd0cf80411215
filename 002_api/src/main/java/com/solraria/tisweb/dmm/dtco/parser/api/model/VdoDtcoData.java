/*
 * Holds up to three version-specific data files (version 3, 4 and 4v1), any of which may be null.
 * It exposes them together as one list of data files, and separately through one overview accessor
 * per version.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class VdoDtcoData implements Serializable, DtcoData {

    private VdoDtcoVersion3 dtcoVersion3;
    private VdoDtcoVersion4 dtcoVersion4;
    private VdoDtcoVersion4v1 dtcoVersion4v1;

    @Override
    public List<DtcoDataFile> getDataFiles() {
        // The list order is version 3, then 4, then 4v1. Null entries are dropped, so the result
        // is empty when no version is set.
        return Stream.<DtcoDataFile>of(dtcoVersion3, dtcoVersion4, dtcoVersion4v1)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    /**
     * Gives an empty Optional when the version 3 file is absent or its overview is null.
     */
    public Optional<VuDataOverview> getOverviewVersion3() {
        return Optional.ofNullable(dtcoVersion3)
                .map(VdoDtcoVersion3::getOverview);
    }

    public Optional<VuDataOverviewGeneration2> getOverviewVersion4() {
        return Optional.ofNullable(dtcoVersion4)
                .map(VdoDtcoVersion4::getOverview);
    }

    public Optional<VuDataOverviewGeneration2v2> getOverviewVersion4v1() {
        return Optional.ofNullable(dtcoVersion4v1)
                .map(VdoDtcoVersion4v1::getOverview);
    }

}
