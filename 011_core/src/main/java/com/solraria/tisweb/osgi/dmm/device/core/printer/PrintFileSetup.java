/*
 * Defines the two paper setups a print job can use. Each one bundles the configured name it
 * matches, a page orientation, a rendering DPI and a map of Java2D rendering hints, which
 * DefaultPrintService passes to its PDFBox pageable. getPrintFileSetup maps a configured paper
 * size to a setup and falls back to A4 for anything it does not know.
 */
package com.solraria.tisweb.osgi.dmm.device.core.printer;

import java.awt.RenderingHints;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

import org.apache.pdfbox.printing.Orientation;

@AllArgsConstructor
@Getter
@Slf4j
@SuppressWarnings("SpellCheckingInspection")
public enum PrintFileSetup {
    /**
     * Each hint map is built once per constant when the enum is initialised: THERMAL uses
     * nearest-neighbour with anti-aliasing off, and A4 uses bilinear with it on.
     */
    A4 ("A4", Orientation.AUTO, 300f, buildRenderingHints(RenderingHints.VALUE_INTERPOLATION_BILINEAR)),
    THERMAL("8CM", Orientation.PORTRAIT, 300f, buildRenderingHints(RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR));

    private String name;
    private Orientation orientation;
    private float DPI;
    private Map<RenderingHints.Key, Object> renderingHints;

    public static PrintFileSetup getPrintFileSetup(String name) {
        // Only the argument is upper-cased, so "8cm" matches THERMAL's "8CM"; an empty string
        // matches nothing and yields A4 with a log line, and a null argument throws
        // NullPointerException.
        return Arrays.stream(values())
                .filter(setup -> setup.getName().equals(name.toUpperCase()))
                .findFirst().orElseGet(() -> getDefaultPrintSetup(name));
    }

    private static PrintFileSetup getDefaultPrintSetup(String name) {
        log.info("Cannot get file print setting for paper size {}. Using default A4 instead.", name);
        return A4;
    }

    /**
     * Alpha interpolation is always set to quality; every other hint depends only on whether the
     * given interpolation is nearest-neighbour.
     */
    private static Map<RenderingHints.Key, Object> buildRenderingHints(Object interpolation) {
        Map<RenderingHints.Key, Object> renderingHints = new HashMap<>();

        renderingHints.put(RenderingHints.KEY_ALPHA_INTERPOLATION,
                RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
        renderingHints.put(RenderingHints.KEY_INTERPOLATION, interpolation);

        //turn off anti-aliasing for nearest neighbor interpolation
        if (RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR.equals(interpolation)) {
            renderingHints.put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
            renderingHints.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
            // Only this branch sets colour rendering and stroke control; the bilinear branch
            // leaves them unset.
            renderingHints.put(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_SPEED);
            renderingHints.put(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
        } else {
            renderingHints.put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            renderingHints.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        }

        return renderingHints;
    }
}
