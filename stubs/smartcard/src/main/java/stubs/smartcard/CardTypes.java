package stubs.smartcard;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.smartcardio.CardException;

/**
 * Stand-in for PC/SC smart-card readers: the card types a contact terminal can hold, chosen by the
 * system property smartcard.stub.cardType or the "type=" line of the control file.
 */
final class CardTypes {

    private CardTypes() {
    }

    static EmulatedCard create(String type, Path image) throws CardException {
        byte[] content;
        try {
            content = Files.readAllBytes(image);
        } catch (IOException e) {
            throw PcscFailure.of("connect()", "SCARD_E_UNKNOWN_CARD", e);
        }
        switch (type) {
            case "driver":
            case "company":
                // Both are tachograph cards served from their card download (EF ICC and IC in the
                // MF, the rest in the tachograph DFs; a company card image:
                // stubs/smartcard/cards/company-card.ddd).
                return TachographCard.fromCardDownload(content);
            default:
                throw PcscFailure.of("connect()", "SCARD_E_UNKNOWN_CARD",
                        new IllegalArgumentException("Unknown card type " + type));
        }
    }
}
