/*
 * Checks that BackendTimeProviderServiceImpl takes its time from the TimeChecker service in the
 * OSGi bundle context and reuses it for server.time.update.delay milliseconds. registerTimeChecker
 * wires the mocked context so that the reference lookup, the service lookup and getTime all
 * answer, with getTime returning BACKEND_NOW. Tests count getTime calls to tell a cached answer
 * from a fresh one.
 */
package com.solraria.tisweb.osgi.dmm.device.core.time;

import com.solraria.tisweb.osgi.dmm.device.api.time.CurrentInstantTime;
import com.solraria.tisweb.osgi.dmm.device.api.time.TimeChecker;
import com.solraria.tisweb.osgi.dmm.device.core.Configs;

import java.time.Instant;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

/** Backend time from the TimeChecker service found in the bundle context (012 registers it). */
class BackendTimeProviderServiceImplTest {

    /**
     * Far from the real clock, so a result equal to it can only come from the backend.
     */
    private static final Instant BACKEND_NOW = Instant.parse("2024-01-01T10:00:00Z");

    private final BundleContext bundleContext = mock(BundleContext.class);
    private final TimeChecker timeChecker = mock(TimeChecker.class);

    /**
     * mock(ServiceReference.class) gives a raw type, hence the unchecked assignment.
     */
    @SuppressWarnings("unchecked")
    private void registerTimeChecker() {
        ServiceReference<TimeChecker> reference = mock(ServiceReference.class);
        when(bundleContext.getServiceReference(TimeChecker.class)).thenReturn(reference);
        when(bundleContext.getService(reference)).thenReturn(timeChecker);
        // The backend time is passed as its ISO text, "2024-01-01T10:00:00Z".
        when(timeChecker.getTime()).thenReturn(Optional.of(new CurrentInstantTime(BACKEND_NOW.toString())));
    }

    @Test
    void backendTimeIsCachedForTheConfiguredMilliseconds() throws Exception {
        registerTimeChecker();
        BackendTimeProviderServiceImpl provider = new BackendTimeProviderServiceImpl(bundleContext,
                Configs.with("server.time.update.delay", "60000"));

        Instant first = provider.getNow();
        Instant second = provider.getNow();

        assertEquals(BACKEND_NOW, first);
        // The second reading must not be before the first and must stay within 60 s of
        // BACKEND_NOW, rather than jumping to the real clock.
        assertTrue(!second.isBefore(first) && second.isBefore(BACKEND_NOW.plusSeconds(60)));
        verify(timeChecker, times(1)).getTime();
    }

    @Test
    void backendIsAskedAgainOnceTheValidityHasPassed() throws Exception {
        registerTimeChecker();
        // With a 1 ms validity, the 20 ms sleep below expires the cached value, so the second
        // getNow has to ask the backend again, giving two getTime calls.
        BackendTimeProviderServiceImpl provider = new BackendTimeProviderServiceImpl(bundleContext,
                Configs.with("server.time.update.delay", "1"));

        provider.getNow();
        Thread.sleep(20);
        provider.getNow();

        verify(timeChecker, times(2)).getTime();
    }

    @Test
    void noTimeCheckerServiceMeansNoBackendTime() throws Exception {
        // Nothing is stubbed, so the Mockito mock returns a null reference and getNow is expected
        // to throw.
        BackendTimeProviderServiceImpl provider = new BackendTimeProviderServiceImpl(bundleContext, Configs.with());

        assertThrows(BackendTimeNotAvailableException.class, provider::getNow);
    }
}
