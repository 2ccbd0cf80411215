/*
 * Holds a driver upload-report request and maps it to an UploadReportDetailsDto. Its own fields
 * fill the uploader and the date range, and the ReportParameters passed in supply paper size,
 * tachomat id and workshop. driverId becomes uploaderId, the workshop value becomes workshopId,
 * and the date strings pass through unchanged.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.restclient;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Builder
@Getter
@AllArgsConstructor
@NoArgsConstructor
public class UploadReportInputDto implements ReportInputDto {

  /**
   * This is a primitive, so an instance made with the no-args constructor maps uploaderId 0 rather
   * than null.
   */
  private long driverId;
  private String uploaderType;
  private String fromDate;
  private String toDate;

  @Override
  public ReportDetailsDto getReportDetailsDtoFromReportInput(
      ReportParameters reportParameters) {
    return mapUploadReportInputToUploadReportDetails(this, reportParameters);
  }


  private UploadReportDetailsDto mapUploadReportInputToUploadReportDetails(
      UploadReportInputDto reportInputDto, ReportParameters reportParameters) {
    return UploadReportDetailsDto.builder()
        .uploaderId(reportInputDto.getDriverId())
        .uploaderType(reportInputDto.getUploaderType())
        .dateFrom(reportInputDto.getFromDate())
        .dateTo(reportInputDto.getToDate())
        .paperSize(reportParameters.getPaperSize())
        .tachomatId(reportParameters.getTachomatId())
        .workshopId(reportParameters.getWorkshop())
        .build();
  }


}
