package com.solraria.tisweb.osgi.dmm.proxy.configurer.app.resolution;

import com.github.markusbernhardt.proxy.selector.pac.PacScriptSource;

import java.io.IOException;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

/**
 * A PAC script source wrapper, automatically logging any failures.
 *
 */
@Slf4j
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public final class IssueLoggingPacScriptSource implements PacScriptSource {

    /**
     * Wraps a given PAC script source into instance of this class.
     *
     * @param source source to be wrapped
     * @return new instance of this class
     */
    public static IssueLoggingPacScriptSource of(PacScriptSource source) {
        return new IssueLoggingPacScriptSource(source);
    }

    private final PacScriptSource source;

    @Override
    public String getScriptContent() throws IOException {
        try {
            return source.getScriptContent();
        } catch (IOException exc) {
            // Rethrows after logging so the wrapped selector still sees the failure and handles it
            // as before.
            log.warn("Could not download proxy using source {}: {}: {}",
                    source,
                    exc.getClass(),
                    exc.getMessage());
            throw exc;
        }
    }

    @Override
    public boolean isScriptValid() {
        return source.isScriptValid();
    }
}
