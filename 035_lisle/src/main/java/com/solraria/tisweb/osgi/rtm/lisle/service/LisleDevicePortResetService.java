/*
 * Resets the serial port of a named device with retries on IOException, then turns its card diodes
 * green and restarts its pinging job. If any step fails, the device, its pinging job and its cards
 * are dropped instead. A set of port names under a shared lock stops concurrent resets of the same
 * port: a second caller returns at once. The name is cleared in finally whatever the outcome.
 */
package com.solraria.tisweb.osgi.rtm.lisle.service;

import com.solraria.tisweb.osgi.rtm.lisle.api.CardStatusService;
import com.solraria.tisweb.osgi.rtm.lisle.api.LisleEventEmitter;
import com.solraria.tisweb.osgi.rtm.lisle.api.PortResetService;
import com.solraria.tisweb.osgi.rtm.lisle.enums.LisleEventDiodeType;
import com.solraria.tisweb.osgi.rtm.lisle.scheduler.LislePingingDeviceJobDestroyer;
import com.solraria.tisweb.osgi.rtm.lisle.serialport.BlockingLisleSerialPort;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import net.jodah.failsafe.Failsafe;
import net.jodah.failsafe.RetryPolicy;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LisleDevicePortResetService implements PortResetService {

  private static final Logger log = LoggerFactory.getLogger(LisleDevicePortResetService.class);

  /**
   * Monitor for every read and write of resettingCommPort.
   */
  private final Object lock = new Object[0];

  private static final int RESET_ATTEMPTS = 3;

  private static final int RESET_DELAY = 3; // delay in second

  /**
   * Allows up to three retries after the first attempt, three seconds apart, only on IOException;
   * other exceptions, or running out of retries, reach the catch in reset.
   */
  private static final RetryPolicy RETRY_POLICY = new RetryPolicy()
          .retryOn(IOException.class)
          .withDelay(RESET_DELAY, TimeUnit.SECONDS)
          .withMaxRetries(RESET_ATTEMPTS);

  private final DefaultMultiLisleService multiLisleService;

  private final LislePingingDeviceJobDestroyer pingScheduler;

  private final CardStatusService cardStatusService;

  private final LisleEventEmitter emitter;

  /**
   * Port names with a reset in progress; touched only inside synchronized (lock).
   */
  private Set<String> resettingCommPort = new HashSet<String>();

  @Override
  public void reset(String portName) {
    // Check and claim happen under one lock, so only one caller per port proceeds.
    if (isAlreadyResetting(portName)) {
      return;
    }

    try {
      BlockingLisleSerialPort lisleSerialPort = multiLisleService.returnDevice(portName);

      Failsafe.with(RETRY_POLICY).run(lisleSerialPort::resetSerialPort);

      // Runs before the card records are removed below, since getOccupiedPositions must still list
      // this port's cards to turn their diodes green.
      cardStatusService.getOccupiedPositions().stream()
              .filter(pos -> StringUtils.equals(pos.getPortName(), portName))
              .forEach(cardPosition -> emitter.emitDiodeOnOff(cardPosition, LisleEventDiodeType.GREEN_ON));

      pingScheduler.resetPingingJobOnGivenDevice(lisleSerialPort, this);

      // clean Card
      cardStatusService.removeCardsAssociatedWithGivenDevice(portName);

    } catch (Exception exc) {
      // Any exception, including a failed device lookup or exhausted retries, leads to dropping
      // the device, its pinging job and its cards.
      log.error(exc.getMessage(), exc);
      multiLisleService.removeDevice(portName);
      pingScheduler.unregisterPingingJobOnGivenDevice(portName);
      cardStatusService.removeCardsAssociatedWithGivenDevice(portName);
    } finally {
      // Runs on success and failure alike, so the port can be reset again later.
      synchronized (lock) {
        resettingCommPort.remove(portName);
      }
    }
  }

  /**
   * Returns false and records the port as claimed when no reset is running for it.
   */
  private boolean isAlreadyResetting(String portName) {
    synchronized (lock) {
      if (resettingCommPort.contains(portName)) {
        return true;
      }
      resettingCommPort.add(portName);
      return false;
    }
  }

  public LisleDevicePortResetService(DefaultMultiLisleService multiLisleService,
                                     LislePingingDeviceJobDestroyer pingScheduler, CardStatusService cardStatusService, LisleEventEmitter emitter) {
    this.multiLisleService = multiLisleService;
    this.pingScheduler = pingScheduler;
    this.cardStatusService = cardStatusService;
    this.emitter = emitter;
  }

}
