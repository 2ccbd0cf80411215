/*
 * Maps three POST routes onto ReportService, one per report kind: download, upload and
 * infringement. Each handler deserializes the body into its own input DTO and, if that succeeds,
 * returns whatever printReport produces for it. Otherwise it answers 400 with a fixed message. The
 * handlers differ only in the DTO class, so adding a report kind needs a new URI constant, DTO
 * class, handler and definition.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.controller;

import com.solraria.tisweb.osgi.dmm.httpserver.print.ReportService;
import com.solraria.tisweb.osgi.dmm.httpserver.restclient.DownloadReportInputDto;
import com.solraria.tisweb.osgi.dmm.httpserver.restclient.InfringementReportInputDto;
import com.solraria.tisweb.osgi.dmm.httpserver.restclient.UploadReportInputDto;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.endpoint.EndpointProvider;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.endpoint.definition.EndpointDefinition;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.endpoint.definition.PostEndpointDefinition;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.endpoint.definition.RequestHandler;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.response.BadRequestResponse;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.response.Response;

import java.util.Arrays;
import java.util.List;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class ReportFilesEndpointController implements EndpointProvider {

    private static final String DOWNLOAD_REPORT_URI = "/api/v1/report/print/download";
    private static final String UPLOAD_REPORT_URI = "/api/v1/report/print/upload";
    private static final String INFRINGEMENT_REPORT_URI = "/api/v1/report/print/infringement";

    private final ReportService reportService;

    @Override
    public List<EndpointDefinition> getDefinitions() {
        PostEndpointDefinition downloadReport = new PostEndpointDefinition(DOWNLOAD_REPORT_URI, true, this::getDownloadReport);
        PostEndpointDefinition uploadReport = new PostEndpointDefinition(UPLOAD_REPORT_URI, true, this::getUploadReport);
        PostEndpointDefinition infringementReport = new PostEndpointDefinition(INFRINGEMENT_REPORT_URI, true, this::getInfringementReport);

        return Arrays.asList(downloadReport, uploadReport, infringementReport);
    }

    private Response getDownloadReport(RequestHandler.RequestDescriptor requestDescriptor) {
        // The method reference is resolved against DownloadReportInputDto, so each handler may
        // reach a different printReport overload under the same name.
        return requestDescriptor.getBodyAs(DownloadReportInputDto.class)
                .map(reportService::printReport)
                .orElse(new BadRequestResponse("Body is malformed"));
    }

    /**
     * Same shape as the download handler; only the DTO class and therefore the printReport target
     * change.
     */
    private Response getUploadReport(RequestHandler.RequestDescriptor requestDescriptor) {
        return requestDescriptor.getBodyAs(UploadReportInputDto.class)
                .map(reportService::printReport)
                .orElse(new BadRequestResponse("Body is malformed"));
    }

    private Response getInfringementReport(RequestHandler.RequestDescriptor requestDescriptor) {
        // An empty Optional from getBodyAs gives the identical "Body is malformed" 400 in all
        // three handlers, so the message alone does not tell a client which report kind failed.
        return requestDescriptor.getBodyAs(InfringementReportInputDto.class)
                .map(reportService::printReport)
                .orElse(new BadRequestResponse("Body is malformed"));
    }
}
