/*
 * Contract for fetching the report that a details DTO describes.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.restclient;

import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.response.Response;

public interface ReportFiles {

    Response getReport(ReportDetailsDto reportDetailsDto);

}
