/*
 * Carries the display choices for drivers, vehicles and sites as a JSON-mapped bean. Unknown JSON
 * properties are ignored, so extra fields in the server reply do not fail deserialization.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.user;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@JsonIgnoreProperties(ignoreUnknown = true)
@Setter
@Getter
@NoArgsConstructor
@AllArgsConstructor
public class SettingsDto {
    private DriverDisplaySettings driverDisplaySettings;
    private VehicleDisplaySettings vehicleDisplaySettings;
    private SiteDisplaySettings siteDisplaySettings;
}
