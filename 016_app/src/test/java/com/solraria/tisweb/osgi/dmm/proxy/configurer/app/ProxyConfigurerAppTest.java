/*
 * Runs the proxy configurer's main with every input in system properties and checks the JSON it
 * prints on stdout, one test for each proxy type. For AUTOMATIC a PAC file in a temporary folder
 * is used, and the proxy it picks depends on the target URI. Two tests call the parts directly:
 * SettingsSource without a type, and ProxySettingsResolutionService parsing a proxy list of
 * "protocol=host:port" entries. System properties and System.out are JVM-wide, so run restores
 * stdout and clear removes the properties after each test.
 */
package com.solraria.tisweb.osgi.dmm.proxy.configurer.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.solraria.tisweb.osgi.dmm.proxy.configurer.app.data.ResolvedSettings;
import com.solraria.tisweb.osgi.dmm.proxy.configurer.app.resolution.ProxySettingsResolutionService;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.lang3.SystemUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProxyConfigurerAppTest {

    /**
     * Each configuration key from run is appended to this prefix, for example "type" becomes
     * "proxy.configuration.resolver.config.type".
     */
    private static final String PREFIX = "proxy.configuration.resolver.config.";
    private static final String PAC = "function FindProxyForURL(url, host) {\n"
            + "  if (shExpMatch(url, \"https://localhost:*\")) return \"PROXY localhost:3129; DIRECT\";\n"
            + "  return \"DIRECT\";\n}\n";

    @TempDir
    Path dir;

    @AfterEach
    void clear() {
        // Removes the target URI and every config key, so a later test, above all the missing-type
        // one, starts with no input.
        System.getProperties().stringPropertyNames().stream()
                .filter(k -> k.startsWith("proxy.configuration.resolver."))
                .forEach(System::clearProperty);
        // Resets the JVM-wide default uncaught-exception handler so none carries over into other
        // tests.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /** Runs the program as 015 does: all input in system properties, the JSON on stdout. */
    private String run(String target, String... typeAndValues) throws Exception {
        System.setProperty("proxy.configuration.resolver.target.uri", target);
        for (int i = 0; i < typeAndValues.length; i += 2) {
            System.setProperty(PREFIX + typeAndValues[i], typeAndValues[i + 1]);
        }
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Autoflush and UTF-8 make sure everything main prints is in the buffer when it is
        // decoded.
        System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        try {
            ProxyConfigurerApp.main(new String[0]);
        } finally {
            // Stdout is restored in finally, so a failing main does not leave later output going
            // into the buffer.
            System.setOut(out);
        }
        return buffer.toString(StandardCharsets.UTF_8);
    }

    @Test
    void manualPrintsTheGivenProxyAsTheJsonThat015Reads() throws Exception {
        String json = run("https://localhost:8443", "type", "MANUAL", "host", "localhost", "port", "3128",
                "username", "bob", "password", "pw");

        assertEquals("{\"enabled\":true,\"host\":\"localhost\",\"port\":\"3128\",\"username\":\"bob\",\"password\":\"pw\"}", json);
    }

    @Test
    void noneIsDisabledWithEmptyStrings() throws Exception {
        // Type NONE disables the proxy and ignores the given host and port, printing empty
        // strings.
        String json = run("https://localhost:8443", "type", "NONE", "host", "localhost", "port", "3128");

        assertEquals("{\"enabled\":false,\"host\":\"\",\"port\":\"\",\"username\":\"\",\"password\":\"\"}", json);
    }

    @Test
    void automaticTakesTheFirstProxyThePacScriptPicksAndAddsTheCredentials() throws Exception {
        // The script is passed as a file: URI through the url key.
        Path pac = Files.writeString(dir.resolve("proxy.pac"), PAC);

        String json = run("https://localhost:8443/api", "type", "AUTOMATIC", "url", pac.toUri().toString(),
                "username", "bob", "password", "pw");

        assertEquals("{\"enabled\":true,\"host\":\"localhost\",\"port\":\"3129\",\"username\":\"bob\",\"password\":\"pw\"}", json);
    }

    @Test
    void automaticFallsBackToDisabledWhenTheScriptAnswersDirect() throws Exception {
        Path pac = Files.writeString(dir.resolve("proxy.pac"), PAC);

        String json = run("http://localhost:8080/api", "type", "AUTOMATIC", "url", pac.toUri().toString());

        assertEquals("{\"enabled\":false,\"host\":\"\",\"port\":\"\",\"username\":\"\",\"password\":\"\"}", json);
    }

    @Test
    void systemIsDisabledOnLinux() throws Exception {
        // Skips the test on any OS that is not Linux.
        assumeTrue(SystemUtils.IS_OS_LINUX);

        String json = run("https://localhost:8443", "type", "SYSTEM");

        assertEquals("{\"enabled\":false,\"host\":\"\",\"port\":\"\",\"username\":\"\",\"password\":\"\"}", json);
    }

    @Test
    void aMissingTypeEndsTheRun() {
        // No type property is set, so get() throws; this relies on clear() having removed the
        // properties.
        assertThrows(IllegalArgumentException.class, () -> new SettingsSource().get());
    }

    @Test
    void registryProxyServerSkipsSocksAndFtpAndPrefersHttps() {
        ProxySettingsResolutionService service = new ProxySettingsResolutionService(URI.create("https://localhost"));

        // The HTTPS entry secure:443 wins over the HTTP entry, and socks and ftp entries are
        // skipped.
        ResolvedSettings both = service.buildProxySettings("http=plain:80;socks=s:1080;https=secure:443;ftp=f:21");
        // With only socks and ftp entries, nothing usable is left and the result is disabled.
        ResolvedSettings onlyUnsupported = service.buildProxySettings("socks=s:1080;ftp=f:21");

        assertEquals("secure:443", both.getHost() + ":" + both.getPort());
        assertEquals(false, onlyUnsupported.isEnabled());
    }
}
