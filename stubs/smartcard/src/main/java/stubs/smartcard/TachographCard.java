package stubs.smartcard;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;

/**
 * Stand-in for a tachograph card chip (driver or company card), built from a card download file:
 * blocks of file id (2 bytes), file mode (1 byte: 0 = EF gen. 1, 1 = its signature, 2 = EF gen. 2,
 * 3 = its signature), length (2 bytes) and data. EF ICC (0002) and EF IC (0005) lie in the MF, the
 * other gen. 1 files in DF Tachograph (AID FF 54 41 43 48 4F), the gen. 2 files in DF
 * Tachograph_G2 (AID FF 53 4D 52 44 54). Answers SELECT (by AID, by file id), READ BINARY, UPDATE
 * BINARY (kept in memory for as long as the card stays inserted), PERFORM HASH OF FILE and COMPUTE
 * DIGITAL SIGNATURE. The stand-in holds no card key, so the signature it returns for the hashed
 * file is the one recorded for that file in the download file.
 */
class TachographCard implements EmulatedCard {

    static final byte[] AID_GEN_1 = {(byte) 0xFF, 0x54, 0x41, 0x43, 0x48, 0x4F};
    static final byte[] AID_GEN_2 = {(byte) 0xFF, 0x53, 0x4D, 0x52, 0x44, 0x54};
    private static final int MF = 0x3F00;
    private static final int EF_ICC = 0x0002;
    private static final int EF_IC = 0x0005;

    private final Map<Integer, ElementaryFile> masterFiles = new LinkedHashMap<>();
    private final DedicatedFile gen1 = new DedicatedFile(AID_GEN_1);
    private final DedicatedFile gen2 = new DedicatedFile(AID_GEN_2);

    private DedicatedFile currentDf;
    private ElementaryFile currentEf;
    private ElementaryFile hashedEf;

    static TachographCard fromCardDownload(byte[] content) {
        TachographCard card = new TachographCard();
        int position = 0;
        while (position < content.length) {
            if (position + 5 > content.length) {
                throw new IllegalArgumentException("Card download file ends inside a block header at " + position);
            }
            int fileId = ((content[position] & 0xFF) << 8) | (content[position + 1] & 0xFF);
            int mode = content[position + 2];
            int length = ((content[position + 3] & 0xFF) << 8) | (content[position + 4] & 0xFF);
            position += 5;
            if (position + length > content.length) {
                throw new IllegalArgumentException(String.format("Block %04X is longer than the file", fileId));
            }
            byte[] data = Arrays.copyOfRange(content, position, position + length);
            position += length;
            card.add(fileId, mode, data);
        }
        return card;
    }

    private void add(int fileId, int mode, byte[] data) {
        Map<Integer, ElementaryFile> files;
        if (fileId == EF_ICC || fileId == EF_IC) {
            files = masterFiles;
        } else if (mode == 0 || mode == 1) {
            files = gen1.files;
        } else if (mode == 2 || mode == 3) {
            files = gen2.files;
        } else {
            throw new IllegalArgumentException(String.format("Unknown file mode %d of block %04X", mode, fileId));
        }
        if (mode == 0 || mode == 2) {
            files.put(fileId, new ElementaryFile(data));
        } else {
            ElementaryFile signed = files.get(fileId);
            if (signed == null) {
                throw new IllegalArgumentException(String.format("Signature of block %04X comes before its data", fileId));
            }
            signed.signature = data;
        }
    }

    @Override
    public byte[] getAtr() {
        return new byte[] {0x3B, 0x00};
    }

    @Override
    public void reset() {
        currentDf = null;
        currentEf = null;
        hashedEf = null;
    }

    @Override
    public ResponseAPDU process(CommandAPDU command) {
        if (command.getCLA() == 0xFF) {
            // Reader pseudo-APDUs (GET DATA UID): a contact card has no UID.
            return Sw.of(Sw.FUNCTION_NOT_SUPPORTED);
        }
        // Secure-messaging commands (CLA 0C), which a real card accepts, get 6E00 here.
        if (command.getCLA() != 0x00 && command.getCLA() != 0x80) {
            return Sw.of(Sw.CLA_NOT_SUPPORTED);
        }
        switch (command.getINS()) {
            case 0xA4:
                return select(command);
            case 0xB0:
                return readBinary(command);
            case 0xD6:
                return updateBinary(command);
            case 0x2A:
                return performSecurityOperation(command);
            // GET CHALLENGE, MANAGE SECURITY ENVIRONMENT and the authentication commands of a real
            // card get 6D00 here.
            default:
                return Sw.of(Sw.INS_NOT_SUPPORTED);
        }
    }

    private ResponseAPDU select(CommandAPDU command) {
        byte[] data = command.getData();
        if (command.getP1() == 0x04) {
            for (DedicatedFile application : new DedicatedFile[] {gen1, gen2}) {
                if (!application.files.isEmpty() && Arrays.equals(application.aid, data)) {
                    currentDf = application;
                    currentEf = null;
                    return Sw.of(Sw.OK);
                }
            }
            return Sw.of(Sw.FILE_NOT_FOUND);
        }
        if (command.getP1() != 0x00 && command.getP1() != 0x02) {
            return Sw.of(Sw.WRONG_P1P2);
        }
        if (data.length != 2) {
            return Sw.of(Sw.WRONG_LENGTH);
        }
        int fileId = ((data[0] & 0xFF) << 8) | (data[1] & 0xFF);
        if (fileId == MF) {
            currentDf = null;
            currentEf = null;
            return Sw.of(Sw.OK);
        }
        ElementaryFile file = (currentDf == null ? masterFiles : currentDf.files).get(fileId);
        if (file == null) {
            return Sw.of(Sw.FILE_NOT_FOUND);
        }
        currentEf = file;
        return Sw.of(Sw.OK);
    }

    private ResponseAPDU readBinary(CommandAPDU command) {
        if (currentEf == null) {
            return Sw.of(Sw.NO_CURRENT_EF);
        }
        if ((command.getP1() & 0x80) != 0) {
            return Sw.of(Sw.WRONG_P1P2);
        }
        int offset = (command.getP1() << 8) | command.getP2();
        byte[] content = currentEf.data;
        if (offset >= content.length) {
            return Sw.of(Sw.WRONG_P1P2);
        }
        if (offset + command.getNe() > content.length) {
            return Sw.of(Sw.WRONG_LENGTH);
        }
        return Sw.data(Arrays.copyOfRange(content, offset, offset + command.getNe()));
    }

    /**
     * Writes without any authentication or secure messaging, which a real card requires before
     * updating its data files.
     */
    private ResponseAPDU updateBinary(CommandAPDU command) {
        if (currentEf == null) {
            return Sw.of(Sw.NO_CURRENT_EF);
        }
        if ((command.getP1() & 0x80) != 0) {
            return Sw.of(Sw.WRONG_P1P2);
        }
        int offset = (command.getP1() << 8) | command.getP2();
        byte[] data = command.getData();
        if (offset + data.length > currentEf.data.length) {
            return Sw.of(Sw.WRONG_LENGTH);
        }
        System.arraycopy(data, 0, currentEf.data, offset, data.length);
        return Sw.of(Sw.OK);
    }

    private ResponseAPDU performSecurityOperation(CommandAPDU command) {
        int parameters = (command.getP1() << 8) | command.getP2();
        if (parameters == 0x9000) {
            // PERFORM HASH OF FILE: the current EF becomes the file to sign.
            if (currentEf == null) {
                return Sw.of(Sw.NO_CURRENT_EF);
            }
            hashedEf = currentEf;
            return Sw.of(Sw.OK);
        }
        if (parameters == 0x9E9A) {
            // COMPUTE DIGITAL SIGNATURE of the last hashed file.
            if (hashedEf == null) {
                return Sw.of(Sw.CONDITIONS_NOT_SATISFIED);
            }
            byte[] signature = hashedEf.signature;
            if (signature == null) {
                return Sw.of(Sw.DATA_NOT_FOUND);
            }
            if (command.getNe() != signature.length) {
                return Sw.of(Sw.WRONG_LENGTH);
            }
            return Sw.data(signature);
        }
        return Sw.of(Sw.WRONG_P1P2);
    }

    private static final class DedicatedFile {
        private final byte[] aid;
        private final Map<Integer, ElementaryFile> files = new LinkedHashMap<>();

        private DedicatedFile(byte[] aid) {
            this.aid = aid;
        }
    }

    private static final class ElementaryFile {
        private final byte[] data;
        private byte[] signature;

        private ElementaryFile(byte[] data) {
            this.data = data;
        }
    }
}
