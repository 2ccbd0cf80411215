/*
 * Reads a smart card through javax.smartcardio by handing a connected card to a caller-supplied
 * read function and returning the first non-empty result from any terminal that holds a card.
 * readCard lists terminals through TerminalProxy, resetting the smartcardio state once if listing
 * fails. It then connects to each terminal with a card using a shared retry helper and wraps the
 * card in SafeCard, which disconnects on close. On an ApduException with one specific error code,
 * it reconnects with the other T protocol and tries once more. A read failure yields empty for
 * that terminal, so the next terminal is tried.
 */
package com.solraria.tisweb.dmm.tacho.cardreader.core;

import com.solraria.tisweb.dmm.tacho.cardreader.api.ApduException;
import com.solraria.tisweb.dmm.tacho.cardreader.api.AutoCloseableCard;
import com.solraria.tisweb.dmm.tacho.cardreader.api.CardScanner;
import com.solraria.tisweb.dmm.tacho.cardreader.api.ReadCardFunction;
import com.solraria.tisweb.dmm.tacho.cardreader.api.exception.TerminalNotPresentException;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import javax.smartcardio.ATR;
import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class CardScannerImpl implements CardScanner {

  private static final String SERVICE_STOP_EXCEPTION_MESSAGE = "SCARD_E_SERVICE_STOPPED";

  /**
   * Total connection attempts, counting the first one: with a 200 ms base the waits between
   * attempts are 200, 400 … 1800 ms, up to 9 s before giving up.
   */
  private static final int RETRY_COUNT = 10;

  private static final int INITIAL_INTERVAL_IN_MS = 200;

  private final TerminalProxy terminalProxy;

  /**
   * One instance serves every connection attempt made by this scanner, including its stored first
   * exception.
   */
  private final RetryOperation<CardChannel> retryOperation = new RetryOperation<>(RETRY_COUNT, INITIAL_INTERVAL_IN_MS);

  /**
   * Lombok generates the constructor that takes a TerminalProxy; this no-argument one builds the
   * default proxy.
   */
  public CardScannerImpl() {
    this.terminalProxy = new TerminalProxy();
  }

  @Override
  public <T> Optional<T> readCard(final ReadCardFunction<T> readFunction) throws TerminalNotPresentException {

    final List<CardTerminal> terminals = getCardTerminals();
    log.info("Found {} connected terminals", terminals.size());
    // The list is empty both when no reader is attached and when listing failed twice in
    // getCardTerminals.
    if (terminals.isEmpty()) {
      throw new TerminalNotPresentException();
    }
    // findFirst stops the lazy stream at the first result, so later terminals are neither
    // connected nor read. A CardRuntimeException from isCardAvailable is not caught here and
    // escapes readCard.
    return terminals.stream()
      .filter(this::isCardAvailable)
      .map(terminal -> readCardOrEmptyOnError(terminal, readFunction))
      .filter(Optional::isPresent)
      .map(Optional::get)
      .findFirst();
  }

  /**
   * On a CardException it resets smartcardio through reflection and lists once more; a second
   * failure gives an empty list, which makes readCard throw TerminalNotPresentException.
   */
  private List<CardTerminal> getCardTerminals() {
    try {
      return terminalProxy.getTerminals();
    } catch (CardException e) {
      log.warn("Unexpected error has occurred during card checking", e);
      log.info("Attempting to reset smartCardIo...");
      terminalProxy.resetSmartCard();
      log.info("SmartCardIo reset completed.");

      try {
        return terminalProxy.getTerminals();
      } catch (CardException e1) {
        log.warn("Unexpected error has occurred during card checking", e);
        return Collections.emptyList();
      }
    }
  }

  /**
   * Turns any exception from one terminal, including a rethrown ApduException, into empty so the
   * stream moves on to the next terminal.
   */
  private <T> Optional<T> readCardOrEmptyOnError(final CardTerminal terminal, final ReadCardFunction<T> readFunction) {
    try {
      return readCard(readFunction, terminal);
    } catch (Exception e) {
      log.warn("Could not read card", e);
      return Optional.empty();
    }
  }

  private <T> Optional<T> readCard(final ReadCardFunction<T> readFunction, final CardTerminal terminal) throws Exception {
    final Optional<CardChannel> channel = getChannel(terminal);
    // The protocol is taken from the first connection before reading. It is "" when no channel was
    // obtained, so neither fallback branch can match.
    final String protocol = channel.map(c -> c.getCard().getProtocol()).orElse("");
    try {
      return readCard(readFunction, channel);
    } catch (ApduException apduException) {
      try {
        // Only this error code triggers a fallback, and only from T=0 to T=1 or from T=1 to T=0;
        // other protocols and codes go straight to the rethrow.
        if (apduException.getErrorCode() == 0x45D) {
          if (protocol.equals(CardProtocol.ZERO.getName())) {
            return fallbackToOtherProtocol(readFunction, terminal, CardProtocol.ONE);
          } else if (protocol.equals(CardProtocol.ONE.getName())) {
            return fallbackToOtherProtocol(readFunction, terminal, CardProtocol.ZERO);
          }
        }
      } catch (ApduException e) {
        log.warn("Could not fallback read card", e);
      }
      // The original exception is rethrown even when the fallback failed with its own
      // ApduException. Other exception types from the fallback propagate in its place.
      throw apduException;
    }
  }

  private <T> Optional<T> fallbackToOtherProtocol(final ReadCardFunction<T> readFunction,
                                                            final CardTerminal terminal,
                                                            final CardProtocol protocol) throws Exception {
    log.warn("Could not read card. Fallback to protocol {}", protocol.getName());
    final Optional<CardChannel> channel = getChannel(terminal, protocol);
    return readCard(readFunction, channel);
  }

  /**
   * try-with-resources closes the SafeCard, which disconnects with reset, whether readFunction
   * returns or throws.
   */
  private <T> Optional<T> readCard(final ReadCardFunction<T> readFunction, final Optional<CardChannel> channel) throws Exception {
    if (channel.isPresent()) {
      Card card = channel.get().getCard();
      try (SafeCard safeCard = new SafeCard(card)) {
        return readFunction.readCard(safeCard);
      }
    }
    log.warn("CardChannel not present");
    return Optional.empty();
  }

  @Override
  public Optional<AutoCloseableCard> getCardFromTerminal(CardTerminal cardTerminal) {
    try {
      if (cardTerminal.isCardPresent()) {
        final Card card = cardTerminal.connect(CardProtocol.ANY.getName()).getBasicChannel().getCard();
        return Optional.of(new SafeCard(card));
      }
    } catch (CardException e) {
      log.error("There was a problem with connecting to terminal {}", cardTerminal.toString());
      return Optional.empty();
    }
    return Optional.empty();
  }

  private Optional<CardChannel> getChannel(final CardTerminal terminal) {
    return getChannel(terminal, CardProtocol.ANY);
  }

  /**
   * Each attempt calls terminal.connect again through the retry helper. If every attempt fails,
   * the exception is logged and empty is returned.
   */
  private Optional<CardChannel> getChannel(final CardTerminal terminal, final CardProtocol cardProtocol) {
    try {
      final CardChannel cardChannel = retryOperation.runProcess(()
        -> terminal.connect(cardProtocol.getName()).getBasicChannel());
      Card card = cardChannel.getCard();
      log.info("Connected to: {} using protocol {}", terminal.getName(), card.getProtocol());
      return Optional.of(cardChannel);
    } catch (Exception e) {
      log.error("Cannot connect to terminal", e);
      return Optional.empty();
    }
  }

  /**
   * Wraps the checked CardException in an unchecked one so this method can serve as a stream
   * filter.
   */
  private boolean isCardAvailable(CardTerminal terminal) {
    if (terminal == null) {
      return false;
    }
    try {
      boolean cardPresent = terminal.isCardPresent();
      if (cardPresent) {
        log.info("Card present in terminal: {}", terminal.getName());
      } else {
        log.info("No Card present in terminal: {}", terminal.getName());
      }
      return cardPresent;
    } catch (CardException e) {
      throw new CardRuntimeException(e);
    }
  }

  private boolean isSmartCardIoWorking(String exceptionMessage) {
    if (exceptionMessage.equals(SERVICE_STOP_EXCEPTION_MESSAGE)) {
      log.warn("javax.smartcardIO stopped working.");
      return false;
    }
    return true;
  }

  @Getter
  public enum CardProtocol {
    ZERO("T=0"),
    ONE("T=1"),
    CL("CL"),
    ANY("*");

    private final String name;

    CardProtocol(String name) {
      this.name = name;
    }
  }

  /**
   * Forwards each Card method to the wrapped card. close disconnects with reset, so the card is
   * reset after every read.
   */
  private class SafeCard extends AutoCloseableCard {

    private final Card card;

    private SafeCard(final Card card) {
      super();
      this.card = card;
    }

    @Override
    public void close() throws Exception {
      disconnect(true);
    }

    @Override
    public ATR getATR() {
      return card.getATR();
    }

    @Override
    public String getProtocol() {
      return card.getProtocol();
    }

    @Override
    public CardChannel getBasicChannel() {
      return card.getBasicChannel();
    }

    @Override
    public CardChannel openLogicalChannel() throws CardException {
      return card.openLogicalChannel();
    }

    @Override
    public void beginExclusive() throws CardException {
      card.beginExclusive();
    }

    @Override
    public void endExclusive() throws CardException {
      card.endExclusive();
    }

    @Override
    public byte[] transmitControlCommand(final int controlCode, final byte[] command) throws CardException {
      return card.transmitControlCommand(controlCode, command);
    }

    @Override
    public void disconnect(final boolean reset) throws CardException {
      card.disconnect(reset);
    }

    @Override
    public String toString() {
      return String.format("[%s] %s", this.getClass().getSimpleName(), card.toString());
    }
  }

  private class CardRuntimeException extends RuntimeException {
    CardRuntimeException(final CardException cause) {
      super(cause);
    }
  }
}
