package com.solraria.tisweb.osgi.dmm.httpserver.restclient;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * Builds the details DTO for a report from its input plus shared parameters.
 */
public interface ReportInputDto {

    /**
     * Excluded from JSON so serialising the input does not invoke this method.
     */
    @JsonIgnore
    ReportDetailsDto getReportDetailsDtoFromReportInput(ReportParameters reportParameters);

}
