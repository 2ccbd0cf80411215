package com.solraria.tisweb.osgi.dmm.device.api.hdd;

import com.solraria.tisweb.osgi.dmm.device.api.file.TachographType;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The file extensions (without the dot, e.g. "DDD") accepted for one tachograph type; read from
 * request JSON.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ExtensionDetails {
    private TachographType type;
    private List<String> extensions;
}
