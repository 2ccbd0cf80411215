/*
 * Contract for printing a report from its input and getting back an HTTP-style response. It also
 * holds route path constants.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.print;

import com.solraria.tisweb.osgi.dmm.httpserver.restclient.ReportInputDto;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.response.Response;

public interface ReportService {

	/**
	 * These are version-one route paths under the shared report print prefix.
	 */
	String DOWNLOAD_PATH = "/v1/report/print/download";
	String UPLOAD_PATH = "/v1/report/print/upload";
	String INFRINGEMENT_PATH = "/v1/report/print/infringement";

	Response printReport(ReportInputDto reportInputDto);
}
