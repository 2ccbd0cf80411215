/*
 * Tests the proxy configurer against real files under the working directory. Changes to
 * etc/proxy.properties are picked up by InputProxyConfigurationObserverService and passed to
 * ProxyService, which resolves them through the embedded app and hands the result to
 * MavenSettingsProxyConfigurationStorage. That storage rewrites the proxies in
 * etc/mvn-settings.xml and stops and starts the maven URL bundle. Other tests run
 * AppResolverService against a generated echo jar, to see how the password reaches the app, and
 * against a file that is not a jar. A last test gives the storage a port that is not a number.
 * Every test starts from a no-proxy properties file and an empty proxies element.
 */
package com.solraria.tisweb.osgi.dmm.proxy.configurer.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.inOrder;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.solraria.tisweb.osgi.dmm.proxy.configuration.api.ProxyConfiguration;
import com.solraria.tisweb.osgi.dmm.proxy.configurer.service.resolution.AppResolverService;
import com.solraria.tisweb.osgi.dmm.proxy.configurer.service.storage.MavenSettingsProxyConfigurationStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Hashtable;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockito.InOrder;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;

/**
 * Runs in the surefire working directory target/test-home, which stands for the Karaf home: the code
 * reads etc/proxy.properties and etc/mvn-settings.xml relative to it.
 */
class ProxyServiceTest {

    /**
     * Both paths are relative, so they resolve against the working directory that the class
     * comment names as the Karaf home.
     */
    private static final Path PROXY_PROPERTIES = Paths.get("etc/proxy.properties");
    private static final Path MVN_SETTINGS = Paths.get("etc/mvn-settings.xml");
    /**
     * Every key is present with an empty value, so the tests build manual configurations by
     * replacing "Host=", "Port=" and the other keys with the key plus a value.
     */
    private static final String NO_PROXY = "http.proxyType=no-proxy\nhttp.proxyHost=\nhttp.proxyPort=\n"
            + "http.proxyUser=\nhttp.proxyPassword=\nhttp.configUrl=\n";

    /**
     * A fresh directory for each test; it serves as karaf.data and holds the generated jars.
     */
    @TempDir
    Path data;

    /**
     * Its symbolic name is the one the storage looks for among the context's bundles, so the tests
     * can verify stop and start on it.
     */
    private final Bundle mavenUrlBundle = mock(Bundle.class);
    private final BundleContext bundleContext = mock(BundleContext.class);
    /**
     * Only the first test creates an observer; it is kept in a field so tearDown can destroy it
     * even when an assertion fails.
     */
    private InputProxyConfigurationObserverService observer;

    @BeforeEach
    void setUp() throws Exception {
        // karaf.data is set before any service is built, so each test points it at its own temp
        // directory.
        System.setProperty("karaf.data", data.toString());
        Files.createDirectories(PROXY_PROPERTIES.getParent());
        // Both files are reset here, so writes made by one test never carry over into the next.
        Files.writeString(PROXY_PROPERTIES, NO_PROXY);
        Files.writeString(MVN_SETTINGS, "<settings><proxies/></settings>\n");
        when(mavenUrlBundle.getSymbolicName()).thenReturn("org.ops4j.pax.url.mvn");
        when(bundleContext.getBundles()).thenReturn(new Bundle[] {mavenUrlBundle});
    }

    @AfterEach
    void tearDown() {
        // Null for the tests that never start an observer.
        if (observer != null) {
            observer.destroy();
        }
    }

    /** The app jar embedded in the bundle (016, copied to target/embedded by the build). */
    private static AppResolverService resolverFor(File appJar) throws Exception {
        // The mock bundle serves the given file under the embedded app's resource name. init runs
        // before the resolver is returned, because callers use resolve straight away.
        Bundle bundle = mock(Bundle.class);
        when(bundle.getResource("proxy-configurer-app.jar")).thenReturn(appJar.toURI().toURL());
        AppResolverService resolver = new AppResolverService(bundle);
        resolver.init();
        return resolver;
    }

    /**
     * Only the dmmhttpserver PID is stubbed, and its properties hold just the backend address.
     */
    private static ConfigurationAdmin backendAt(String address) throws Exception {
        Hashtable<String, Object> properties = new Hashtable<>();
        properties.put("proxy.backend.address", address);
        Configuration configuration = mock(Configuration.class);
        when(configuration.getProperties()).thenReturn(properties);
        ConfigurationAdmin configurationAdmin = mock(ConfigurationAdmin.class);
        when(configurationAdmin.getConfiguration("com.solraria.tisweb.osgi.dmm.dmmhttpserver")).thenReturn(configuration);
        return configurationAdmin;
    }

    /**
     * Rereads the file every 100 ms, at most 300 times (about 30 seconds), until whether it
     * contains "<proxy>" matches withProxy. On timeout it returns the last content, so the
     * following assertions show the file in their message.
     */
    private static String awaitSettings(boolean withProxy) throws Exception {
        String settings = Files.readString(MVN_SETTINGS);
        for (int i = 0; i < 300 && settings.contains("<proxy>") != withProxy; i++) {
            Thread.sleep(100);
            settings = Files.readString(MVN_SETTINGS);
        }
        return settings;
    }

    @Test
    void editingTheProxyFileRewritesTheMavenProxiesAndRestartsPaxUrl() throws Exception {
        // The build passes the path of the real resolver app jar in the resolver.app.jar system
        // property.
        ProxyService service = new ProxyService(backendAt("https://localhost:8443"), new ProxyProperties(),
                resolverFor(new File(System.getProperty("resolver.app.jar"))));
        service.setBoundStorages(List.of(new MavenSettingsProxyConfigurationStorage(bundleContext)));
        observer = new InputProxyConfigurationObserverService("proxy.properties", "etc", service);
        observer.init();

        // This turns the no-proxy file into a manual proxy: host localhost, port 3128, user bob,
        // password pw.
        Files.writeString(PROXY_PROPERTIES, NO_PROXY.replace("no-proxy", "manual")
                .replace("Host=", "Host=localhost").replace("Port=", "Port=3128")
                .replace("User=", "User=bob").replace("Password=", "Password=pw"));
        String manual = awaitSettings(true);

        assertTrue(manual.contains("<host>localhost</host>"), manual);
        assertTrue(manual.contains("<port>3128</port>"), manual);
        assertTrue(manual.contains("<username>bob</username>"), manual);
        assertTrue(manual.contains("<password>pw</password>"), manual);
        assertTrue(manual.contains("<id>edge-server-proxy</id>"), manual);
        // The settings change asynchronously, so start is awaited for up to 10 seconds; the
        // InOrder check then requires stop to have come before it.
        verify(mavenUrlBundle, timeout(10_000)).start();
        InOrder restart = inOrder(mavenUrlBundle);
        restart.verify(mavenUrlBundle).stop();
        restart.verify(mavenUrlBundle).start();

        // Writing back the no-proxy content must remove the proxy entry again.
        Files.writeString(PROXY_PROPERTIES, NO_PROXY);
        assertFalse(awaitSettings(false).contains("<proxy>"));
    }

    /** Stands for the resolver app: answers its own command line as the host and the password it was handed. */
    public static class CommandLineEcho {
        public static void main(String[] args) {
            String commandLine = String.join(" ", ProcessHandle.current().info().arguments().orElseThrow());
            System.out.print("{\"enabled\":true,\"host\":\"" + commandLine + "\",\"port\":\"1\",\"username\":\"\",\"password\":\""
                    + System.getenv("proxy.configuration.resolver.config.password") + "\"}");
        }
    }

    @Test
    void theProxyPasswordReachesTheAppButNotItsCommandLine() throws Exception {
        // Builds a runnable jar whose manifest names CommandLineEcho as the main class and whose
        // only entry is that class's file, copied from the test classpath.
        File echoJar = data.resolve("echo.jar").toFile();
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, CommandLineEcho.class.getName());
        String entry = CommandLineEcho.class.getName().replace('.', '/') + ".class";
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(echoJar), manifest)) {
            jar.putNextEntry(new JarEntry(entry));
            // Turning the resource URI into a Path needs the class to sit in a directory on the
            // file system rather than inside a jar.
            jar.write(Files.readAllBytes(Paths.get(CommandLineEcho.class.getResource("/" + entry).toURI())));
        }
        Files.writeString(PROXY_PROPERTIES, NO_PROXY.replace("no-proxy", "manual").replace("Host=", "Host=localhost")
                .replace("Port=", "Port=3128").replace("Password=", "Password=S3cretPw"));

        // Nothing is stubbed for the password here, so it has to come from the properties file
        // written just above.
        ProxyConfiguration config = resolverFor(echoJar).resolve(new ProxyProperties(), "https://localhost:8443");

        // The password comes back through the environment variable that the echo app prints.
        assertEquals("S3cretPw", config.getPassword());
        // The host field holds the command line, so it shows the arguments did reach the app; the
        // next assertion checks the password is not among them.
        assertTrue(config.getHost().contains("config.host=localhost"), config.getHost());
        assertFalse(config.getHost().contains("S3cretPw"), config.getHost());
    }

    @Test
    void outputThatIsNoJsonFallsBackToADisabledConfiguration() throws Exception {
        // The file is plain text, so running it yields no JSON output for the resolver to parse.
        File notAJar = Files.writeString(data.resolve("broken.jar"), "not a jar").toFile();

        ProxyConfiguration config = resolverFor(notAJar).resolve(new ProxyProperties(), "https://localhost:8443");

        assertFalse(config.isEnabled());
        assertEquals("", config.getHost());
    }

    @Test
    void aPortThatIsNoNumberLeavesTheSettingsAndPaxUrlAlone() throws Exception {
        DefaultProxyConfiguration config = new DefaultProxyConfiguration();
        config.setEnabled(true);
        config.setHost("localhost");
        // "proxy" cannot be parsed as a port, so the storage is expected to leave the settings
        // file byte for byte as setUp wrote it and never stop the bundle.
        config.setPort("proxy");

        new MavenSettingsProxyConfigurationStorage(bundleContext).setConfiguration(config);

        assertEquals("<settings><proxies/></settings>\n", Files.readString(MVN_SETTINGS));
        verify(mavenUrlBundle, never()).stop();
    }
}
