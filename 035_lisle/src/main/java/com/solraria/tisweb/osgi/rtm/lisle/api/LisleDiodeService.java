/*
 * Resets diodes, or sets one diode, chosen by port name and address, to an instruction.
 */
package com.solraria.tisweb.osgi.rtm.lisle.api;

import com.solraria.tisweb.osgi.rtm.lisle.instruction.Instruction;

public interface LisleDiodeService {

    void resetDiodes();

    void setDiode(String portName, int address, Instruction diodeType);
}
