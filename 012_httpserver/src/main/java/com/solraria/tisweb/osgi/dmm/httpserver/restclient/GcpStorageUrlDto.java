package com.solraria.tisweb.osgi.dmm.httpserver.restclient;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Backend reply to a report request: where the generated PDF can be downloaded.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class GcpStorageUrlDto {
    /**
     * The no-argument constructor and setter let a JSON reader fill this field.
     */
    private String url;
}
