/*
 * Input for an infringement report that converts itself into report details.
 * getReportDetailsDtoFromReportInput copies the driver id and date range from this object, and the
 * paper size, tachomat id and workshop from the given ReportParameters, into a new
 * InfringementReportDetailsDto.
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
public class InfringementReportInputDto implements ReportInputDto {
    private long driverId;
    private String fromDate;
    private String toDate;

    @Override
    public ReportDetailsDto getReportDetailsDtoFromReportInput(ReportParameters reportParameters) {
        return mapInfringementReportInputToInfringementReportDetails(this, reportParameters);
    }

    /**
     * Takes the input as a parameter, although the only caller passes this.
     */
    private InfringementReportDetailsDto mapInfringementReportInputToInfringementReportDetails(InfringementReportInputDto reportInputDto,
                                                                                   ReportParameters reportParameters) {
        // driverId becomes subjectId, the date strings are passed on unchanged, and getWorkshop
        // feeds workshopId.
        return InfringementReportDetailsDto.builder()
                .subjectId(reportInputDto.getDriverId())
                .dateFrom(reportInputDto.getFromDate())
                .dateTo(reportInputDto.getToDate())
                .paperSize(reportParameters.getPaperSize())
                .tachomatId(reportParameters.getTachomatId())
                .workshopId(reportParameters.getWorkshop())
                .build();
    }
}
