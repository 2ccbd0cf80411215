/*
 * Request body for the upload history report, mapped to that path by ReportFilesImpl and
 * serialized through its getters.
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
public class UploadReportDetailsDto extends ReportDetailsDto {
    /**
     * Primitive, so a builder that omits it sends 0 rather than null.
     */
    private long uploaderId;
    private String uploaderType;
    private String dateFrom;
    private String dateTo;
    private String paperSize;
    private String workshopId;
    private String tachomatId;


}
