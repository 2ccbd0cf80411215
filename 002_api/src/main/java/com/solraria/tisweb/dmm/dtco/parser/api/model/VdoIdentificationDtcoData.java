package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.Generated;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class VdoIdentificationDtcoData implements Serializable, DtcoData {

    private VdoDtcoVersion3 dtcoVersion3;
    private VdoDtcoVersion4 dtcoVersion4;
    private VdoDtcoVersion4v1 dtcoVersion4v1;


    /**
     * Check if VDO Identifications
     *
     * @return boolean true or false
     */
    @SuppressWarnings({"BooleanExpressionComplexity", "PMD.BooleanGetMethodName"})
    public boolean isVdoIdentification() {
        return (Objects.nonNull(dtcoVersion3) && Objects.nonNull(dtcoVersion3.getOverview()))
                || (Objects.nonNull(dtcoVersion4) && Objects.nonNull(dtcoVersion4.getOverview()))
                || (Objects.nonNull(dtcoVersion4v1) && Objects.nonNull(dtcoVersion4v1.getOverview()));
    }

    /**
     * Check if VDO Blocks
     *
     * @return boolean true or false
     */
    @SuppressWarnings({"BooleanExpressionComplexity", "PMD.BooleanGetMethodName"})
    public boolean isVdoBlocks() {

        if (Objects.nonNull(dtcoVersion3)) {
            return Objects.nonNull(dtcoVersion3.getVehicleSpeedProfilesData())
                    || Objects.nonNull(dtcoVersion3.getHighResolutionSpeedData())
                    || Objects.nonNull(dtcoVersion3.getEngineSpeedProfilesData())
                    || Objects.nonNull(dtcoVersion3.getStatusInputsStatesData())
                    || Objects.nonNull(dtcoVersion3.getTraceBufferEntries())
                    || Objects.nonNull(dtcoVersion3.getStatusInputsStatesAndOdometerData())
                    || Objects.nonNull(dtcoVersion3.getDataAtVehicleStop())
                    || Objects.nonNull(dtcoVersion3.getAdditionalDataToIMS());
        } else if (Objects.nonNull(dtcoVersion4)) {
            return Objects.nonNull(dtcoVersion4.getVehicleSpeedProfilesData())
                    || Objects.nonNull(dtcoVersion4.getHighResolutionSpeedData())
                    || Objects.nonNull(dtcoVersion4.getEngineSpeedProfilesData())
                    || Objects.nonNull(dtcoVersion4.getStatusInputsStatesData())
                    || Objects.nonNull(dtcoVersion4.getTraceBufferEntries())
                    || Objects.nonNull(dtcoVersion4.getStatusInputsStatesAndOdometerData())
                    || Objects.nonNull(dtcoVersion4.getDataAtVehicleStop())
                    || Objects.nonNull(dtcoVersion4.getAdditionalDataToIMS());
        } else if (Objects.nonNull(dtcoVersion4v1)) {
            return Objects.nonNull(dtcoVersion4v1.getVehicleSpeedProfilesData())
                    || Objects.nonNull(dtcoVersion4v1.getHighResolutionSpeedData())
                    || Objects.nonNull(dtcoVersion4v1.getEngineSpeedProfilesData())
                    || Objects.nonNull(dtcoVersion4v1.getStatusInputsStatesData())
                    || Objects.nonNull(dtcoVersion4v1.getTraceBufferEntries())
                    || Objects.nonNull(dtcoVersion4v1.getStatusInputsStatesAndOdometerData())
                    || Objects.nonNull(dtcoVersion4v1.getDataAtVehicleStop())
                    || Objects.nonNull(dtcoVersion4v1.getAdditionalDataToIMS());
        }
        return false;
    }

    @Override
    public List<DtcoDataFile> getDataFiles() {
        return Stream.of(dtcoVersion3, dtcoVersion4, dtcoVersion4v1)
                .filter(Objects::nonNull).collect(Collectors.toList());
    }

    @Generated
    public void setDtcoVersion3(VdoDtcoVersion3 dtcoVersion3) {
        this.dtcoVersion3 = dtcoVersion3;
    }

    @Generated
    public void setDtcoVersion4(VdoDtcoVersion4 dtcoVersion4) {
        this.dtcoVersion4 = dtcoVersion4;
    }

    @Generated
    public void setDtcoVersion4v1(VdoDtcoVersion4v1 dtcoVersion4v1) {
        this.dtcoVersion4v1 = dtcoVersion4v1;
    }

}
