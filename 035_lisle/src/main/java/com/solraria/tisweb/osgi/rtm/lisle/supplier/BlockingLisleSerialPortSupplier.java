/*
 * One-shot supplier of blocking serial ports: setPort must be called before each get. get builds a
 * port for that name over jSerialComm's SerialPort, then clears the name, so a second get without
 * a new setPort fails validation.
 */
package com.solraria.tisweb.osgi.rtm.lisle.supplier;

import com.solraria.tisweb.osgi.rtm.lisle.api.MessageService;
import com.solraria.tisweb.osgi.rtm.lisle.serialport.BlockingLisleSerialPort;
import com.solraria.tisweb.osgi.rtm.lisle.serialport.DefaultCommPortWrapper;
import com.fazecast.jSerialComm.SerialPort;

import java.util.function.Supplier;

import org.apache.commons.lang3.Validate;

public class BlockingLisleSerialPortSupplier implements Supplier<BlockingLisleSerialPort> {

  private final MessageService messageService;

  private String port;

  @Override
  public BlockingLisleSerialPort get() {
    // Validate.notBlank throws NullPointerException for a null name and IllegalArgumentException
    // for an empty or whitespace one.
    Validate.notBlank(port);

    BlockingLisleSerialPort lisleSerialPort = new BlockingLisleSerialPort(messageService);
    lisleSerialPort.setCommPortWrapper(new DefaultCommPortWrapper(SerialPort.getCommPort(port)));

    // The name is cleared only after the port is built, so a failed build leaves it set.
    clean();
    return lisleSerialPort;
  }

  private void clean() {
    this.port = null;
  }

  public BlockingLisleSerialPortSupplier(MessageService messageService) {
    this.messageService = messageService;
  }

  public void setPort(String port) {
    this.port = port;
  }
}
