/*
 * Declares the driver card operations, each answering with a Response, and keeps a base path and
 * three sub-path strings as interface constants.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.smartcard;

import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.response.Response;

import java.time.LocalDate;

public interface DriverCardReader {

    String PATH = "/cardReader";
    String TACHOMAT_SUB_PATH = "/tachomat";
    String DRIVER_INFO_SUB_PATH = "/driverInfo";
    String QUICK_VIEW_SUB_PATH = "/quickView";

    Response getDriverInfo();
    /**
     * One upload overload takes a site id and start date, and the other takes no arguments.
     */
    Response uploadDriverDataFile(String siteId, LocalDate startDate);
    Response uploadDriverDataFile();
}
