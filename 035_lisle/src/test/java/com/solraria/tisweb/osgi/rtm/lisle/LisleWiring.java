/*
 * Builds the LISLE bundle's services by hand, each field after the ones its constructor takes,
 * with a mocked Karaf scheduler and bundle. The bundle mock's name and version shape every job
 * name the tests check. The synchronous event admin lets a posted event reach the card and diode
 * handlers before post returns. connect opens the scripted box, registers it and schedules its
 * pinging job, which tests then take from the scheduler mock.
 */
package com.solraria.tisweb.osgi.rtm.lisle;

import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.RETURNS_SELF;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.solraria.tisweb.osgi.platform.eventmanager.api.DeclarativeEventHandler;
import com.solraria.tisweb.osgi.rtm.cardterminalcommons.service.DefaultUpdateCardStatusCommonService;
import com.solraria.tisweb.osgi.rtm.lisle.event.handler.CardInsertEventHandler;
import com.solraria.tisweb.osgi.rtm.lisle.event.handler.CardRemoveEventHandler;
import com.solraria.tisweb.osgi.rtm.lisle.event.handler.DiodeControlEventHandler;
import com.solraria.tisweb.osgi.rtm.lisle.function.ConvertStatus;
import com.solraria.tisweb.osgi.rtm.lisle.scheduler.LisleDeviceScheduler;
import com.solraria.tisweb.osgi.rtm.lisle.scheduler.LisleDeviceStatusUpdateJob;
import com.solraria.tisweb.osgi.rtm.lisle.scheduler.LislePingingDeviceJobDestroyer;
import com.solraria.tisweb.osgi.rtm.lisle.scheduler.LislePingingDeviceScheduler;
import com.solraria.tisweb.osgi.rtm.lisle.serialport.BlockingLisleSerialPort;
import com.solraria.tisweb.osgi.rtm.lisle.service.ApduResponseService;
import com.solraria.tisweb.osgi.rtm.lisle.service.DefaultLisleDeviceService;
import com.solraria.tisweb.osgi.rtm.lisle.service.DefaultLisleDiodeService;
import com.solraria.tisweb.osgi.rtm.lisle.service.DefaultLisleEventEmitter;
import com.solraria.tisweb.osgi.rtm.lisle.service.DefaultLisleMetaDataService;
import com.solraria.tisweb.osgi.rtm.lisle.service.DefaultMultiLisleService;
import com.solraria.tisweb.osgi.rtm.lisle.service.LisleDeviceCardDataService;
import com.solraria.tisweb.osgi.rtm.lisle.service.LisleDeviceCardStatusService;
import com.solraria.tisweb.osgi.rtm.lisle.service.LisleDeviceConfigService;
import com.solraria.tisweb.osgi.rtm.lisle.service.LisleDeviceMessageService;
import com.solraria.tisweb.osgi.rtm.lisle.service.LisleDevicePortResetService;
import com.solraria.tisweb.osgi.rtm.lisle.supplier.BlockingLisleSerialPortSupplier;

import java.util.List;
import java.util.Map;

import org.apache.karaf.scheduler.ScheduleOptions;
import org.apache.karaf.scheduler.Scheduler;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;

/**
 * The beans of OSGI-INF/blueprint/blueprint.xml, built the same way, with a mocked Karaf scheduler
 * and an EventAdmin that hands each event at once to the bundle's DeclarativeEventHandlers (as 022
 * does through the real EventAdmin).
 */
class LisleWiring {

    final Bundle bundle = mock(Bundle.class);
    final Scheduler scheduler = mock(Scheduler.class);
    /**
     * RETURNS_SELF makes each fluent call on the options, such as name, return this same mock, so
     * verify on name sees every job name set on it.
     */
    final ScheduleOptions options = mock(ScheduleOptions.class, RETURNS_SELF);
    /**
     * A real registry, so tests read the connected cards from it directly.
     */
    final DefaultUpdateCardStatusCommonService cardRegistry = new DefaultUpdateCardStatusCommonService();
    final LisleDeviceConfigService config = new LisleDeviceConfigService();
    final LisleDeviceMessageService messageService = new LisleDeviceMessageService();
    final ConvertStatus convertStatus = new ConvertStatus(messageService);
    final DefaultMultiLisleService multiLisleService = new DefaultMultiLisleService();
    /**
     * Field initializers run before the constructor body, so this exists when emitter takes it;
     * its handlers are set only at the end of the constructor.
     */
    final SynchronousEventAdmin eventAdmin = new SynchronousEventAdmin();
    final DefaultLisleEventEmitter emitter = new DefaultLisleEventEmitter(eventAdmin);
    final DefaultLisleMetaDataService metaDataService = new DefaultLisleMetaDataService(messageService, multiLisleService);
    final BlockingLisleSerialPortSupplier supplier = new BlockingLisleSerialPortSupplier(messageService);
    final LisleDeviceCardStatusService cardStatusService =
            new LisleDeviceCardStatusService(multiLisleService, messageService, cardRegistry, emitter);
    final LislePingingDeviceJobDestroyer pingingJobDestroyer =
            new LislePingingDeviceJobDestroyer(bundle, scheduler, messageService, convertStatus, config, emitter);
    final LisleDevicePortResetService portResetService =
            new LisleDevicePortResetService(multiLisleService, pingingJobDestroyer, cardStatusService, emitter);
    final LislePingingDeviceScheduler pingingScheduler = new LislePingingDeviceScheduler(
            bundle, scheduler, config, messageService, portResetService, convertStatus, emitter);
    final DefaultLisleDeviceService deviceService =
            new DefaultLisleDeviceService(metaDataService, config, multiLisleService, supplier, pingingScheduler);
    final LisleDeviceStatusUpdateJob statusUpdateJob = new LisleDeviceStatusUpdateJob(deviceService);
    final DefaultLisleDiodeService diodeService =
            new DefaultLisleDiodeService(multiLisleService, portResetService, messageService);
    final LisleDeviceScheduler deviceScheduler = new LisleDeviceScheduler(
            bundle, config, multiLisleService, scheduler, statusUpdateJob, diodeService, pingingJobDestroyer);
    final ApduResponseService apduResponseService = new ApduResponseService(multiLisleService, messageService);
    final LisleDeviceCardDataService cardDataService =
            new LisleDeviceCardDataService(multiLisleService, messageService, cardStatusService, apduResponseService);

    LisleWiring() throws Exception {
        // These two values make every job name start with osgi.rtm.lisle:2.0.0.SNAPSHOT:, as
        // pingingJobName and the search job name in LisleJobsTest expect.
        when(bundle.getSymbolicName()).thenReturn("osgi.rtm.lisle");
        when(bundle.getVersion()).thenReturn(new Version("2.0.0.SNAPSHOT"));
        // Every cron expression yields the same options mock whatever its text, so all jobs are
        // scheduled with one options object that tests can match with eq.
        when(scheduler.EXPR(anyString())).thenReturn(options);
        config.setBaudRate(9600);
        config.setDataBits(8);
        config.setStopBits(1);
        config.setParity(0);
        // The mocked scheduler never runs jobs, so these schedules never fire; jobs run only when
        // a test calls execute.
        config.setSearchingTimeSchedule("0/30 * * * * ?");
        config.setPingingTimeSchedule("0/2 * * * * ?");
        // init runs once here, before any test relays an APDU through the card data service.
        apduResponseService.init();
        // Set last because the handlers take services built by the field initializers; an event
        // posted before this point reaches no handler.
        eventAdmin.handlers = List.of(
                new CardInsertEventHandler(cardStatusService, portResetService),
                new CardRemoveEventHandler(cardStatusService),
                new DiodeControlEventHandler(diodeService, cardStatusService));
    }

    /**
     * What DefaultLisleDeviceService does for a port that passes LislePredicate, with the box double
     * in place of the jSerialComm port.
     */
    BlockingLisleSerialPort connect(ScriptedLisleBox box) throws Exception {
        // A real port object over the box double; open uses the serial settings set in the
        // constructor.
        BlockingLisleSerialPort port = new BlockingLisleSerialPort(messageService);
        port.setCommPortWrapper(box);
        port.open(box.getSystemPortName(), config);
        multiLisleService.addDevice(port);
        // LisleJobsTest clears the box's received list after connect, so frames from these steps
        // are not in its expected lists.
        metaDataService.printDeviceVersion(box.getSystemPortName());
        // Schedules through the mocked scheduler, where pingingJobs in LisleJobsTest picks the job
        // up.
        pingingScheduler.registerNewDevicePingingJob(port);
        return port;
    }

    String pingingJobName(String port) {
        // Must match the bundle mock's name and version and the pinging job's class name, with the
        // port name as the last part.
        return "osgi.rtm.lisle:2.0.0.SNAPSHOT:com.solraria.tisweb.osgi.rtm.lisle.scheduler.LisleDevicePingingJob:" + port;
    }

    static class SynchronousEventAdmin implements EventAdmin {

        List<DeclarativeEventHandler> handlers = List.of();

        @Override
        public void postEvent(Event event) {
            // postEvent is handed to sendEvent, so the handlers finish before it returns and tests
            // can assert right after posting.
            sendEvent(event);
        }

        @Override
        public void sendEvent(Event event) {
            // Matches topics by exact string equality, with no wildcards, and calls each matching
            // handler in list order on the caller's thread.
            handlers.stream().filter(h -> h.getTopics().contains(event.getTopic())).forEach(h -> h.handleEvent(event));
        }

        void post(String topic, String key, Object value) {
            // Builds one event with a single property, such as cardPosition or
            // extendedSerialNumber in LisleJobsTest.
            postEvent(new Event(topic, Map.of(key, value)));
        }
    }
}
