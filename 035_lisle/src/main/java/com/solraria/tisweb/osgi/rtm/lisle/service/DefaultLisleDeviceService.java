/*
 * Discovers serial ports that look like Lisle devices and brings new ones into service.
 * findDevices lists the system's ports and keeps those whose descriptive name passes
 * LislePredicate. It then drops those the multi-device service matches as a predicate. For each
 * remaining port it opens a BlockingLisleSerialPort, registers it, prints its version and
 * schedules pinging. A device that fails those steps with CardTerminalException is closed and
 * unregistered again.
 */
package com.solraria.tisweb.osgi.rtm.lisle.service;

import com.solraria.tisweb.osgi.rtm.cardterminalcommons.exception.CardTerminalException;
import com.solraria.tisweb.osgi.rtm.lisle.api.LisleDeviceService;
import com.solraria.tisweb.osgi.rtm.lisle.api.LisleMetaDataService;
import com.solraria.tisweb.osgi.rtm.lisle.predicate.LislePredicate;
import com.solraria.tisweb.osgi.rtm.lisle.scheduler.LislePingingDeviceScheduler;
import com.solraria.tisweb.osgi.rtm.lisle.serialport.BlockingLisleSerialPort;
import com.solraria.tisweb.osgi.rtm.lisle.supplier.BlockingLisleSerialPortSupplier;
import com.fazecast.jSerialComm.SerialPort;

import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultLisleDeviceService implements LisleDeviceService {

    private static final Logger log = LoggerFactory.getLogger(DefaultLisleDeviceService.class);
    private static final Predicate<String> LISLE_PREDICATE = new LislePredicate();
    private final LisleMetaDataService lisleMetaDataService;
    private final LisleDeviceConfigService configService;
    private final DefaultMultiLisleService multiLisleService;
    private final BlockingLisleSerialPortSupplier blockingLisleSerialPortSupplier;
    private final LislePingingDeviceScheduler deviceScheduler;

    @Override
    public void findDevices() {
        List<String> devices = listAllVCPDevices();
        // DefaultMultiLisleService serves as a Predicate<String> here; each port name for which it
        // returns true is removed before any port is opened.
        devices.removeIf(multiLisleService);
        if (devices.isEmpty()) {
            log.warn("New Lisle devices were not detected.");
            return;
        }
        addLisleDevices(devices);
    }

    private void addLisleDevices(final List<String> devices) {
        for (String port : devices) {
            // The supplier is shared across iterations, so setPort is called right before get for
            // each port name.
            blockingLisleSerialPortSupplier.setPort(port);
            BlockingLisleSerialPort lisleSerialPort = blockingLisleSerialPortSupplier.get();
            if (lisleSerialPort.open(port, configService)) {
                try {
                    // If any of these three steps throws CardTerminalException, the port is closed
                    // and removeDevice is called, even when addDevice itself was the step that
                    // failed.
                    multiLisleService.addDevice(lisleSerialPort);
                    lisleMetaDataService.printDeviceVersion(port);
                    deviceScheduler.registerNewDevicePingingJob(lisleSerialPort);
                    log.info("Connected new Lisle Device to port {}.", port);
                } catch (final CardTerminalException e) {
                    log.error("Connected device is not Lisle.", e);
                    lisleSerialPort.close();
                    multiLisleService.removeDevice(lisleSerialPort.getPortName());
                }
            } else {
                // Ports that fail to open are logged and skipped, and the loop continues with the
                // next name.
                log.error("Connection to Lisle device failed.");
            }
        }
    }

    /**
     * Package-private. Every port is logged, matching or not, before filtering, and the result
     * holds system port names rather than descriptive names.
     */
    List<String> listAllVCPDevices() {
        SerialPort[] ports = SerialPort.getCommPorts();
        Stream.of(ports).forEach(this::logPort);
        return Stream.of(ports)
                .filter(p -> LISLE_PREDICATE.test(p.getDescriptivePortName()))
                .map(SerialPort::getSystemPortName)
                .collect(Collectors.toList());
    }

    private void logPort(final SerialPort p) {
        log.info("Port: {} : {}", p.getSystemPortName(), p.getDescriptivePortName());
    }

    public DefaultLisleDeviceService(LisleMetaDataService lisleMetaDataService, LisleDeviceConfigService configService, DefaultMultiLisleService multiLisleService, BlockingLisleSerialPortSupplier blockingLisleSerialPortSupplier, LislePingingDeviceScheduler deviceScheduler) {
        this.lisleMetaDataService = lisleMetaDataService;
        this.configService = configService;
        this.multiLisleService = multiLisleService;
        this.blockingLisleSerialPortSupplier = blockingLisleSerialPortSupplier;
        this.deviceScheduler = deviceScheduler;
    }

}
