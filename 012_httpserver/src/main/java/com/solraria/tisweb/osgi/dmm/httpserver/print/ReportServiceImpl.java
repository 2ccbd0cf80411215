/*
 * Prints a report receipt. init reads the OSGi configuration once and stores paper size, tachomat
 * id and workshop in reportParameters. Each printReport call then turns the input into report
 * details using those parameters and fetches the report through reportFiles. On a 200 status it
 * downloads the bytes from the returned URL and hands them to the printer service; any other
 * status is passed back unchanged. init must run before printReport, because the field stays null
 * until then and is passed on as it is.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.print;

import com.solraria.tisweb.osgi.dmm.device.api.printer.DmmPrintService;
import com.solraria.tisweb.osgi.dmm.httpserver.downloadkey.ErrorResponse;
import com.solraria.tisweb.osgi.dmm.httpserver.restclient.GcpStorageUrlDto;
import com.solraria.tisweb.osgi.dmm.httpserver.restclient.ReportDetailsDto;
import com.solraria.tisweb.osgi.dmm.httpserver.restclient.ReportFiles;
import com.solraria.tisweb.osgi.dmm.httpserver.restclient.ReportInputDto;
import com.solraria.tisweb.osgi.dmm.httpserver.restclient.ReportParameters;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.response.OkResponse;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.response.Response;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.response.ServerSideExceptionResponse;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.response.SimpleResponse;

import io.netty.handler.codec.http.HttpResponseStatus;

import java.io.IOException;
import java.net.URL;
import java.util.Dictionary;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.io.IOUtils;
import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;

import static java.util.Optional.empty;
import static java.util.Optional.of;
import static java.util.Optional.ofNullable;

@Slf4j
@RequiredArgsConstructor
public class ReportServiceImpl implements ReportService {

	private static final String PRINT_CONFIGURATION_PID = "com.solraria.tisweb.osgi.dmm.tachomat";
	private static final String P_WORKSHOP_KEY = "pWorkshop";
	private static final String P_TACHOMAT_ID_KEY = "pTachomatId";
	private static final String P_PAPER_SIZE_KEY = "pPaperSize";
	private static final String DEFAULT_PAPER_SIZE = "A4";
	/**
	 * This is a regex alternation, 8CM|A4. String.matches needs the whole value to match, so A4X
	 * fails while a4 passes after upper-casing.
	 */
	private static final String ALLOWED_PAPER_SIZES = "8CM" + "|" + DEFAULT_PAPER_SIZE;

	private final DmmPrintService dmmPrintService;
	private final ReportFiles reportFiles;
	private final ConfigurationAdmin configurationAdmin;

	private ReportParameters reportParameters;

	@Override
	public Response printReport(ReportInputDto reportInputDto) {
		final ReportDetailsDto reportDetailsDto = reportInputDto.getReportDetailsDtoFromReportInput(reportParameters);
		final Response response = reportFiles.getReport(reportDetailsDto);
		return validateResponseAndPrintReceipt(response);
	}

	public void init() throws IOException {
		// A configuration whose properties were never set returns null from getProperties. The
		// chain then falls back to the defaults, which also log a warning.
		reportParameters = ofNullable(configurationAdmin.getConfiguration(PRINT_CONFIGURATION_PID))
				.map(Configuration::getProperties)
				.map(this::getReportParameters)
				.orElseGet(this::getDefaultReportParameters);
	}

	private ReportParameters getReportParameters(Dictionary<String, Object> configuration) {
		return ReportParameters.builder()
				.paperSize(getPaperSize(configuration))
				.tachomatId(checkEmptyString(P_TACHOMAT_ID_KEY, configuration).orElse(null))
				.workshop(checkEmptyString(P_WORKSHOP_KEY, configuration).orElse(null))
				.build();
	}

	private ReportParameters getDefaultReportParameters() {
		log.warn("Configuration for print is not present!");
		// Only paper size is set here; tachomat id and workshop are left unset.
		return ReportParameters.builder().paperSize(DEFAULT_PAPER_SIZE).build();
	}

	private Response validateResponseAndPrintReceipt(Response response) {
		if (response.getStatusCode() == HttpResponseStatus.OK.code()) {
			try {
				// Some failures are caught below and returned as a server-side error carrying the
				// exception message: a result that is not a GcpStorageUrlDto, a malformed URL, or
				// a failure while downloading or printing.
				final GcpStorageUrlDto gcpStorageUrlDto = (GcpStorageUrlDto) response.getResult();
				final URL reportUrl = new URL(gcpStorageUrlDto.getUrl());
				// Reads the whole document at the URL into memory before it is sent to the
				// printer.
				dmmPrintService.printReceipt(IOUtils.toByteArray(reportUrl));
				return new OkResponse();
			} catch (Exception e) {
				log.error("Exception occurred while executing printing job", e);
				return new ServerSideExceptionResponse(new ErrorResponse(e.getMessage()));
			}
		} else {
			return new SimpleResponse(response.getStatusCode(), response.getResult());
		}
	}

	private Optional<String> checkEmptyString(String key, Dictionary<String, Object> configuration) {
		// A missing key and a value whose toString is empty are both treated as absent. A
		// whitespace value such as a single space is kept.
		String value = ofNullable(configuration.get(key))
				.map(Object::toString).orElse("");
		return value.equals("") ? empty() : of(value);
	}

	private String getPaperSize(Dictionary<String, Object> configuration) {
		// Example: 8cm upper-cases to 8CM, matches, and is returned as 8cm in its original case;
		// Letter or a missing key yields A4.
		return checkEmptyString(P_PAPER_SIZE_KEY, configuration)
				.filter(value -> value.toUpperCase().matches(ALLOWED_PAPER_SIZES))
				.orElse(DEFAULT_PAPER_SIZE);
	}
}
