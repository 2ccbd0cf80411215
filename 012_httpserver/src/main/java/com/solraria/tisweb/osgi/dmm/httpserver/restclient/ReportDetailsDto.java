package com.solraria.tisweb.osgi.dmm.httpserver.restclient;

import lombok.NoArgsConstructor;

/**
 * Common base type so one request method can accept every report details DTO.
 */
@NoArgsConstructor
public class ReportDetailsDto {
    // this is empty class to uniform all Detailed Dtos for generic request function
}
