package stubs.smartcard;

import javax.smartcardio.CardException;

/**
 * Part of the stand-in for PC/SC smart-card readers: failures shaped like the JDK's PC/SC ones, a
 * CardException naming the operation, always with a cause whose message is the PC/SC error name.
 */
final class PcscFailure extends Exception {

    /**
     * Only the message matches the JDK's PCSCException.
     */
    private PcscFailure(String code) {
        super(code);
    }

    static CardException of(String operation, String code) {
        return new CardException(operation + " failed", new PcscFailure(code));
    }

    static CardException of(String operation, String code, Throwable reason) {
        PcscFailure cause = new PcscFailure(code);
        cause.initCause(reason);
        return new CardException(operation + " failed", cause);
    }
}
