package com.solraria.tisweb.osgi.dmm.httpserver.downloadkey;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Error body sent to the browser, and read from backend error replies.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ErrorResponse {
    /**
     * The no-argument constructor and setter let a JSON reader fill this field.
     */
    private String message;
}
