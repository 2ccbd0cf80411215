/*
 * Report details for a download report. It holds the download input fields plus paper size,
 * workshop and tachomat id taken from report parameters, all as strings.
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
public class DownloadReportDetailsDto extends ReportDetailsDto {

  private String uploadPackageId;
  private String sanDriveId;
  private String transferDate;
  private String paperSize;
  private String workshop;
  private String tachomatId;
  private String driverName;
}
