/*
 * Passes APDUs to the emulated card on the basic channel only; unlike the JDK's PC/SC card it
 * opens no logical channels, sends no control commands, and its exclusive access locks nothing.
 */
package stubs.smartcard;

import java.nio.ByteBuffer;

import javax.smartcardio.ATR;
import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;

/**
 * Stand-in for a PC/SC card connection: passes APDUs on the basic channel to the emulated card
 * while that card stays inserted; after a removal or disconnect the connection fails as a real
 * one does.
 */
class StandInCard extends Card {

    private final StandInTerminal terminal;
    private final EmulatedCard card;
    private final long insertion;
    private final String protocol;
    private final Channel basicChannel = new Channel();
    private volatile boolean connected = true;

    StandInCard(StandInTerminal terminal, EmulatedCard card, long insertion, String protocol) {
        this.terminal = terminal;
        this.card = card;
        this.insertion = insertion;
        this.protocol = protocol;
    }

    @Override
    public ATR getATR() {
        return new ATR(card.getAtr());
    }

    @Override
    public String getProtocol() {
        return protocol;
    }

    @Override
    public CardChannel getBasicChannel() {
        checkConnected();
        return basicChannel;
    }

    @Override
    public CardChannel openLogicalChannel() throws CardException {
        throw PcscFailure.of("openLogicalChannel()", "SCARD_E_UNSUPPORTED_FEATURE");
    }

    @Override
    public void beginExclusive() throws CardException {
        checkConnected();
    }

    @Override
    public void endExclusive() throws CardException {
        checkConnected();
    }

    @Override
    public byte[] transmitControlCommand(int controlCode, byte[] command) throws CardException {
        throw PcscFailure.of("transmitControlCommand()", "SCARD_E_UNSUPPORTED_FEATURE");
    }

    @Override
    public void disconnect(boolean reset) throws CardException {
        if (connected && reset) {
            synchronized (card) {
                card.reset();
            }
        }
        connected = false;
    }

    boolean isValid(long currentInsertion) {
        return connected && insertion == currentInsertion;
    }

    private void checkConnected() {
        if (!connected) {
            throw new IllegalStateException("Card has been disconnected");
        }
    }

    private ResponseAPDU transmit(CommandAPDU command) throws CardException {
        checkConnected();
        if (terminal.insertionId() != insertion) {
            throw PcscFailure.of("transmit()", "SCARD_W_REMOVED_CARD");
        }
        synchronized (card) {
            // Responses return unchanged, whereas the JDK's PC/SC channel by default fetches 61xx
            // data with GET RESPONSE and resends a 6Cxx command with the given Le itself.
            return card.process(command);
        }
    }

    @Override
    public String toString() {
        return "Stand-in card in " + terminal.getName() + ", protocol " + protocol;
    }

    private class Channel extends CardChannel {

        @Override
        public Card getCard() {
            return StandInCard.this;
        }

        @Override
        public int getChannelNumber() {
            checkConnected();
            return 0;
        }

        @Override
        public ResponseAPDU transmit(CommandAPDU command) throws CardException {
            return StandInCard.this.transmit(command);
        }

        @Override
        public int transmit(ByteBuffer command, ByteBuffer response) throws CardException {
            byte[] commandBytes = new byte[command.remaining()];
            command.get(commandBytes);
            byte[] responseBytes = transmit(new CommandAPDU(commandBytes)).getBytes();
            response.put(responseBytes);
            return responseBytes.length;
        }

        @Override
        public void close() throws CardException {
            throw new IllegalStateException("The basic channel cannot be closed");
        }
    }
}
