/*
 * A Response with status 400 that carries any result object the caller supplies.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.response;

public class BadRequestResponse extends SimpleResponse {
    
    static final int STATUS_CODE = 400;

    public BadRequestResponse(Object result) {
        super(STATUS_CODE, result);
    }
}
