package stubs.smartcard;

import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;

/**
 * Stand-in for an RFID tag on a PC/SC contactless reader: the reader's GET DATA pseudo-APDU
 * (FF CA 00 00 Le) returns the tag UID; the tag knows no other command.
 */
class RfidTag implements EmulatedCard {

    private final byte[] uid;

    RfidTag(String uidHex) {
        this.uid = Hex.decode(uidHex);
    }

    /**
     * Fixed, unlike real PC/SC storage-card ATRs, which carry RID and card name.
     */
    @Override
    public byte[] getAtr() {
        // PC/SC part 3 ATR of a contactless storage card: 3B 8n 80 01 followed by the historical
        // bytes, here none, and the check byte.
        return new byte[] {0x3B, (byte) 0x80, (byte) 0x80, 0x01, 0x01};
    }

    @Override
    public void reset() {
        // A tag keeps no state between commands.
    }

    @Override
    public ResponseAPDU process(CommandAPDU command) {
        if (command.getCLA() != 0xFF) {
            return Sw.of(Sw.CLA_NOT_SUPPORTED);
        }
        if (command.getINS() != 0xCA) {
            return Sw.of(Sw.INS_NOT_SUPPORTED);
        }
        if (command.getP1() != 0x00 || command.getP2() != 0x00) {
            return Sw.of(Sw.WRONG_P1P2);
        }
        // Le 00 asks for the whole UID; a shorter Le is answered with the right length.
        if (command.getNe() != 256 && command.getNe() != uid.length) {
            return Sw.of(0x6C00 | uid.length);
        }
        return Sw.data(uid);
    }
}
