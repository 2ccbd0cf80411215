/*
 * Input for a download report that turns itself into DownloadReportDetailsDto. It combines its own
 * four fields with the paper size, tachomat id and workshop read from ReportParameters.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.restclient;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Getter
@Builder
public class DownloadReportInputDto implements ReportInputDto {

  private String uploadPackageId;
  private String sanDriveId;
  private String transferDate;
  private String driverName;

  @Override
  public ReportDetailsDto getReportDetailsDtoFromReportInput(ReportParameters reportParameters) {
    return mapDownloadReportInputToReportDetails(this, reportParameters);
  }

  /**
   * Copies each field through the Lombok builder, so any field not listed here stays null in the
   * result. The builder on the subclass sets only fields declared in DownloadReportDetailsDto, not
   * inherited ones.
   */
  private DownloadReportDetailsDto mapDownloadReportInputToReportDetails(
      DownloadReportInputDto reportInputDto, ReportParameters reportParameters) {
    return DownloadReportDetailsDto.builder()
        .uploadPackageId(reportInputDto.getUploadPackageId())
        .transferDate(reportInputDto.getTransferDate())
        .sanDriveId(reportInputDto.getSanDriveId())
        .driverName(reportInputDto.getDriverName())
        .paperSize(reportParameters.getPaperSize())
        .tachomatId(reportParameters.getTachomatId())
        .workshop(reportParameters.getWorkshop())
        .build();
  }
}
