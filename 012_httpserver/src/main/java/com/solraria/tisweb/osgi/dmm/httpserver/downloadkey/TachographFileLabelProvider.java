/*
 * Builds the display label for a tachograph file. Driver and vehicle files fill a configured
 * template through StringSubstitutor, special files use the registration number as it stands, and
 * the result is trimmed.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.downloadkey;

import com.solraria.tisweb.osgi.dmm.device.api.file.TachographFile;
import com.solraria.tisweb.osgi.dmm.device.api.file.info.DriverInfo;
import com.solraria.tisweb.osgi.dmm.device.api.file.info.VehicleInfo;
import com.solraria.tisweb.osgi.dmm.httpserver.user.SettingsDto;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.text.StringSubstitutor;

public class TachographFileLabelProvider {

    private final String driverTemplate;
    private final String vehicleTemplate;

    /**
     * Both templates are read once here, so later changes to the settings need a new provider
     * before they take effect.
     */
    public TachographFileLabelProvider(SettingsDto settings) {
        driverTemplate = settings.getDriverDisplaySettings().getTemplate();
        vehicleTemplate = settings.getVehicleDisplaySettings().getTemplate();
    }

    /**
     * Trimming removes the space a template leaves where a variable resolves to empty; any other
     * file type gets an empty label.
     */
    public String getLabel(TachographFile file) {
        switch (file.getType()) {
            case DRIVER:
                return getDriverLabel(file).trim();
            case VEHICLE:
                return getVehicleLabel(file).trim();
            case SPECIAL:
                return getSpecialLabel(file).trim();
            default:
                return "";
        }
    }

    private String getDriverLabel(TachographFile file) {
        DriverInfo driverInfo = file.getInfo();

        // Template keys are firstName, lastName and referenceNumber; referenceNumber is always
        // empty, so with the template "${lastName} ${referenceNumber}" and the last name "X" the
        // result is "X " before trimming.
        Map<String, String> variables = Collections.unmodifiableMap(new HashMap<String, String>() {{
            put("firstName", driverInfo.getFirstNames());
            put("lastName", driverInfo.getLastName());
            put("referenceNumber", "");
        }});

        StringSubstitutor substitutor = new StringSubstitutor(variables);
        // Each ${name} placeholder in the template is replaced from the map.
        return substitutor.replace(driverTemplate);
    }

    private String getVehicleLabel(TachographFile file) {
        VehicleInfo vehicleInfo = file.getInfo();

        // Template keys are vrn and label, and label is always empty.
        Map<String, String> variables = Collections.unmodifiableMap(new HashMap<String, String>() {{
            put("vrn", vehicleInfo.getVehicleRegistrationNumber());
            put("label", "");
        }});

        StringSubstitutor substitutor = new StringSubstitutor(variables);
        return substitutor.replace(vehicleTemplate);
    }

    /**
     * Special files bypass the vehicle template entirely.
     */
    private String getSpecialLabel(TachographFile file) {
        VehicleInfo vehicleVdoInfo = file.getInfo();
        return vehicleVdoInfo.getVehicleRegistrationNumber();
    }
}
