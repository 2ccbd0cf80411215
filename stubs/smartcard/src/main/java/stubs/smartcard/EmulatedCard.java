package stubs.smartcard;

import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;

/**
 * Stand-in for the chip of a smart card or tag in a stand-in PC/SC terminal: answers command
 * APDUs. A second card type implements this and is named in {@link CardTypes}.
 */
interface EmulatedCard {

    byte[] getAtr();

    /**
     * Back to the state after power-on (nothing selected); stored data is kept.
     */
    void reset();

    ResponseAPDU process(CommandAPDU command);
}
