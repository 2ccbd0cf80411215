package stubs.smartcard;

import javax.smartcardio.ResponseAPDU;

/**
 * Part of the stand-in for PC/SC smart-card readers: ISO 7816-4 status words of the stand-in cards.
 */
final class Sw {

    static final int OK = 0x9000;
    static final int WRONG_LENGTH = 0x6700;
    static final int CONDITIONS_NOT_SATISFIED = 0x6985;
    static final int NO_CURRENT_EF = 0x6986;
    static final int FILE_NOT_FOUND = 0x6A82;
    static final int FUNCTION_NOT_SUPPORTED = 0x6A81;
    static final int DATA_NOT_FOUND = 0x6A88;
    static final int WRONG_P1P2 = 0x6B00;
    static final int INS_NOT_SUPPORTED = 0x6D00;
    static final int CLA_NOT_SUPPORTED = 0x6E00;

    private Sw() {
    }

    static ResponseAPDU of(int sw) {
        return new ResponseAPDU(new byte[] {(byte) (sw >> 8), (byte) sw});
    }

    static ResponseAPDU data(byte[] data) {
        byte[] response = new byte[data.length + 2];
        System.arraycopy(data, 0, response, 0, data.length);
        response[data.length] = (byte) 0x90;
        response[data.length + 1] = 0x00;
        return new ResponseAPDU(response);
    }
}
