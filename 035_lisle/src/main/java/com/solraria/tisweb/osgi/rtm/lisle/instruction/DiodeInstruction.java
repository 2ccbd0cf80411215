/*
 * Low-bit LED codes that Instruction ORs with LED_CONTROL to build a single command byte.
 */
package com.solraria.tisweb.osgi.rtm.lisle.instruction;

/**
 * Diode instruction in ShortInstruction commands
 */
enum DiodeInstruction {

    /**
     * All values are at most 0x0A, which keeps them clear of ShortInstruction's high bits.
     */
    GREEN_OFF_RED_OFF(0x04),
    GREEN_ON(0x05),
    GREEN_FLASHING(0x06),
    GREEN_RAPID_FLASH(0x07),
    RED_OFF_GREEN_OFF(0x08),
    RED_ON(0x09),
    RED_FLASHING(0x0A);

    private final byte value;

    DiodeInstruction(int value) {
        this.value = (byte) value;
    }

    public byte getValue() {
        return value;
    }
}
