/*
 * Details of an infringement report, filled by InfringementReportInputDto from a driver id, a date
 * range and report parameters, and read through Lombok getters.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.restclient;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Builder
@Getter
@NoArgsConstructor
@AllArgsConstructor
public class InfringementReportDetailsDto extends ReportDetailsDto {
    private long subjectId;

    private String dateFrom;

    private String dateTo;

    private String paperSize;

    private String workshopId;

    private String tachomatId;
}
