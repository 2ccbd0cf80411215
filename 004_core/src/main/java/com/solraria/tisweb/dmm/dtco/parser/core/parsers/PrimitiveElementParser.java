/*
 * Decodes the primitive fields of a binary download stream into typed values: numbers, strings,
 * timestamps, bit-packed flag sets and enum lookups. The parse method wraps doParse. doParse reads
 * the field's bytes, stores a raw copy in the parse context when the element has a context key,
 * and then dispatches on the element's PrimitiveElementType to one decoding helper. The shared
 * parse context carries the state between fields: the structure index that selects
 * generation-specific decoding, the lengths of later fields, the day that activity-change minutes
 * count from, and the byte data stores. Because these fields are read from the context, the
 * structure index, any length reference and the activity day must be parsed before the fields that
 * use them.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.parsers;

import com.solraria.tisweb.dmm.dtco.parser.api.ParserContext;
import com.solraria.tisweb.dmm.dtco.parser.api.model.ActivityChangeInfo;
import com.solraria.tisweb.dmm.dtco.parser.api.model.CalibrationPurpose;
import com.solraria.tisweb.dmm.dtco.parser.api.model.CardSlotNumber;
import com.solraria.tisweb.dmm.dtco.parser.api.model.CardSlotsStatus;
import com.solraria.tisweb.dmm.dtco.parser.api.model.CertificateRequestId;
import com.solraria.tisweb.dmm.dtco.parser.api.model.CertificationAuthorityKID;
import com.solraria.tisweb.dmm.dtco.parser.api.model.CharactersSet;
import com.solraria.tisweb.dmm.dtco.parser.api.model.ControlType;
import com.solraria.tisweb.dmm.dtco.parser.api.model.Coordinate;
import com.solraria.tisweb.dmm.dtco.parser.api.model.DefaultKeyIdentifier;
import com.solraria.tisweb.dmm.dtco.parser.api.model.DerEncodedInt;
import com.solraria.tisweb.dmm.dtco.parser.api.model.DownloadInterfaceVersion;
import com.solraria.tisweb.dmm.dtco.parser.api.model.DtcoDataSource;
import com.solraria.tisweb.dmm.dtco.parser.api.model.EncodedString;
import com.solraria.tisweb.dmm.dtco.parser.api.model.EntryTypeDailyWorkPeriod;
import com.solraria.tisweb.dmm.dtco.parser.api.model.EquipmentType;
import com.solraria.tisweb.dmm.dtco.parser.api.model.EventFaultRecordPurpose;
import com.solraria.tisweb.dmm.dtco.parser.api.model.EventFaultType;
import com.solraria.tisweb.dmm.dtco.parser.api.model.ExtendedSerialNumber;
import com.solraria.tisweb.dmm.dtco.parser.api.model.Generation;
import com.solraria.tisweb.dmm.dtco.parser.api.model.KeyIdentifier;
import com.solraria.tisweb.dmm.dtco.parser.api.model.LoadType;
import com.solraria.tisweb.dmm.dtco.parser.api.model.ManualInputFlag;
import com.solraria.tisweb.dmm.dtco.parser.api.model.ManufacturerCode;
import com.solraria.tisweb.dmm.dtco.parser.api.model.NationAlpha;
import com.solraria.tisweb.dmm.dtco.parser.api.model.NationNumeric;
import com.solraria.tisweb.dmm.dtco.parser.api.model.OperationType;
import com.solraria.tisweb.dmm.dtco.parser.api.model.PositionAuthenticationStatus;
import com.solraria.tisweb.dmm.dtco.parser.api.model.RecordType;
import com.solraria.tisweb.dmm.dtco.parser.api.model.RegionNumeric;
import com.solraria.tisweb.dmm.dtco.parser.api.model.SpecificConditionType;
import com.solraria.tisweb.dmm.dtco.parser.api.model.SpecificConditionTypeGen1;
import com.solraria.tisweb.dmm.dtco.parser.api.model.SpecificConditionTypeGen2;
import com.solraria.tisweb.dmm.dtco.parser.api.model.StructureIndex;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VuAbility;
import com.solraria.tisweb.dmm.dtco.parser.core.DataParsingException;
import com.solraria.tisweb.dmm.dtco.parser.core.DetailedDataParsingException;
import com.solraria.tisweb.dmm.dtco.parser.core.stream.DtcoFileInputStream;
import com.solraria.tisweb.dmm.dtco.parser.template.api.PrimitiveElement;
import com.solraria.tisweb.dmm.dtco.parser.util.ByteUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import lombok.extern.slf4j.Slf4j;

/**
 * Parser for template PrimitiveElement nodes. Except for the two context-only cases, each decoder
 * reads multi-byte numbers as big-endian unsigned values. Every failure leaves parse as a
 * DataParsingException, or as its detailed subtype, naming the element.
 */
@Slf4j
public class PrimitiveElementParser extends ParserImpl<PrimitiveElement> {

  /**
   * Used as the shift step when assembling big-endian integers, one byte at a time.
   */
  private static final int BITS_IN_BYTE = Byte.SIZE;
  /**
   * This is the -1 that InputStream-style reads return at end of stream. It is also used as the
   * value of a DerEncodedInt whose long-form bytes could not be read.
   */
  private static final int COULD_NOT_READ_BYTES = -1;
  /**
   * Lengths up to this size are read into a single array. Longer lengths are gathered in pieces of
   * at most this size.
   */
  private static final int READ_CHUNK_SIZE = 8192;
  private static final int NATION_ALPHA_BYTE_LENGTH = 3;
  private static final int NATION_NUMERIC_BYTE_LENGTH = 1;
  /**
   * Shift that moves the high nibble of an octet down to 0..15, for BCD digits and card slot
   * status.
   */
  private static final int HALF_OCTET_SIZE = Byte.SIZE / 2;
  /**
   * As a byte this is negative, so passing it to an int parameter sign-extends it. Callers mask an
   * already unsigned octet (0..255), so the result is still just the high four bits.
   */
  private static final byte FRONT_MASK = (byte) 0b11110000;
  private static final byte BACK_MASK = (byte) 0b00001111;
  private static final String PARSING_ERROR_MESSAGE = "Could not parse primitive element: ";

  // represents: 1970-01-01T00:00:00Z
  private static final long MIN_DATE_LONG = parseLong(new byte[]{
      (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00});
  // represents: 2106-02-07T06:24:00Z
  private static final long INVALID_DATE_LONG = parseLong(new byte[]{
      (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0x00});
  // represents: 2106-02-07T06:28:15Z
  private static final long MAX_DATE_LONG = parseLong(new byte[]{
      (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF});
  /**
   * Epoch-second values that the time decoders map to null instead of an Instant. These constants
   * are declared after the three values they list, so the three are already computed when this
   * list is built at class initialization.
   */
  private static final List<Long> INVALID_DATES = Arrays.asList(MIN_DATE_LONG, INVALID_DATE_LONG, MAX_DATE_LONG);

  /**
   * The context passed here is the one later read for the structure index, length references,
   * activity days and data stores.
   */
  public PrimitiveElementParser(ParserContext parseContext) {
    super(parseContext);
  }

  /**
   * Big-endian unsigned decode into a long. The last byte is the lowest byte, and each earlier
   * byte is shifted eight bits further left. For example {0xFF,0xFF,0xFF,0xFF} gives 4294967295,
   * not -1. An empty array throws ArrayIndexOutOfBoundsException.
   */
  private static long parseLong(byte[] bytes) {
    long result = Byte.toUnsignedLong(bytes[bytes.length - 1]);
    for (int i = bytes.length - 2; i >= 0; i--) {
      result |= Byte.toUnsignedLong(bytes[i]) << ((bytes.length - 1 - i) * BITS_IN_BYTE);
    }
    return result;
  }

  /**
   * Public entry for reading exactly length bytes from the stream and decoding them as a
   * big-endian unsigned int, for example {0x01,0x02} gives 258.
   */
  public static int parseInt(int length, DtcoFileInputStream data) throws DataParsingException {
    byte[] bytes = read(length, data);
    return parseInt(bytes);
  }

  /**
   * Same big-endian decoding as parseLong, but into an int. A four-byte value whose top bit is set
   * therefore comes out negative, for example {0xFF,0xFF,0xFF,0xFF} gives -1.
   */
  private static int parseInt(byte[] bytes) {
    int length = bytes.length;
    int result = Byte.toUnsignedInt(bytes[length - 1]);
    for (int i = length - 2; i >= 0; i--) {
      result |= Byte.toUnsignedInt(bytes[i]) << ((length - 1 - i) * BITS_IN_BYTE);
    }
    return result;
  }

  /**
   * The bytes are read as whole seconds since the Unix epoch. Any value in INVALID_DATES becomes
   * null, so callers must accept a null timestamp.
   */
  private static Instant parseTimeReal(byte[] data) {
    long value = parseLong(data);

    return INVALID_DATES.contains(value) ? null : Instant.ofEpochSecond(value, 0);
  }

  /**
   * Like parseTimeReal, but the time of day is cut off in UTC. For example 90000 seconds (one day
   * plus one hour) becomes exactly one day after the epoch.
   */
  private static Instant parseDateReal(byte[] data) {
    long value = parseLong(data);

    return INVALID_DATES.contains(value) ? null : Instant.ofEpochSecond(value, 0).truncatedTo(ChronoUnit.DAYS);
  }

  /**
   * Each byte holds two decimal digits, the high nibble first. The running result is shifted two
   * decimal places per byte. For example {0x12,0x34} gives 12, then 12*100+34 = 1234.
   */
  private static int parseBCDString(byte[] bytes) {
    int result = 0;
    for (byte singleByte : bytes) {
      int octet = Byte.toUnsignedInt(singleByte);
      int front = extractBitValue(octet, FRONT_MASK, HALF_OCTET_SIZE);
      int back = octet & BACK_MASK;
      int decimal = front * 10 + back;

      result *= 100;
      result += decimal;
    }
    return result;
  }

  /**
   * A negative length fails at once. Up to READ_CHUNK_SIZE bytes are read into one array, reading
   * again until it is full; end of stream fails the read. A zero length returns an empty array.
   */
  public static byte[] read(int length, DtcoFileInputStream data) throws DataParsingException {
    if (length < 0) {
      throw new DataParsingException("Invalid data length: " + length);
    }
    try {
      // Short reads are accepted. Each pass asks only for the bytes still missing and appends what
      // arrived at the current fill offset.
      if (length <= READ_CHUNK_SIZE) {
        byte[] bytes = new byte[length];
        int filled = 0;
        do {
          byte[] part = new byte[length - filled];
          int result = data.read(part);
          if (result == COULD_NOT_READ_BYTES) {
            throw new DataParsingException("Could not read data from input stream");
          }
          // result is the count actually read, which may be less than part.length. Only that many
          // bytes are copied.
          System.arraycopy(part, 0, bytes, filled, result);
          filled += result;
        } while (filled < length);
        return bytes;
      }
      // For long fields the output array grows as pieces arrive, so the full length is never
      // allocated up front.
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      int remaining = length;
      while (remaining > 0) {
        // Each request is capped at READ_CHUNK_SIZE and at what is still owed. A short read just
        // leaves more for the next pass.
        byte[] buffer = new byte[Math.min(remaining, READ_CHUNK_SIZE)];
        int count = data.read(buffer);
        if (count == COULD_NOT_READ_BYTES) {
          throw new DataParsingException("Could not read data from input stream");
        }
        out.write(buffer, 0, count);
        remaining -= count;
      }
      return out.toByteArray();
    } catch (IOException e) {
      throw new DataParsingException(e);
    }
  }

  /**
   * Masks first and then shifts right. Callers pass signed bytes, and the single-bit masks at or
   * below bit 7 still give 0 or 1 after sign extension. For example 0x80 masked with 0b10000000
   * and shifted by 7 gives 1.
   */
  private static int extractBitValue(int value, int mask, int shift) {
    return (value & mask) >> shift;
  }

  /**
   * Bits 7 to 4 of the first byte are the card download, VU download, printing and display flags,
   * each looked up in its own enum.
   */
  private ControlType parseControlType(byte[] data) {
    int cardDownloadingValue = extractBitValue(data[0], 0b10000000, 7);
    int vuDownloadingValue = extractBitValue(data[0], 0b01000000, 6);
    int printingValue = extractBitValue(data[0], 0b00100000, 5);
    int displayValue = extractBitValue(data[0], 0b00010000, 4);
    ControlType.RoadsideCalibrationChecking roadsideCalibrationChecking = null;
    // Bit 3 is only read when the structure index in the context is GEN_2 or GEN_2v2; otherwise the
    // roadside calibration field stays null.
    if (isGeneration2() || isGeneration2v2()) {
      int roadsideCalibrationCheckingValue = extractBitValue(data[0], 0b00001000, 3);
      roadsideCalibrationChecking = ControlType.RoadsideCalibrationChecking.getByValue(roadsideCalibrationCheckingValue);
    }
    ControlType.CardDownloading cardDownloading = ControlType.CardDownloading.getByValue(cardDownloadingValue);
    ControlType.VuDownloading vuDownloading = ControlType.VuDownloading.getByValue(vuDownloadingValue);
    ControlType.Printing printing = ControlType.Printing.getByValue(printingValue);
    ControlType.Display display = ControlType.Display.getByValue(displayValue);

    return new ControlType(cardDownloading, vuDownloading, printing, display, roadsideCalibrationChecking);
  }

  /**
   * Decoded with the default charset from CharactersSet and not trimmed, unlike parseString.
   */
  private static String parseIA5String(byte[] data) {
    return new String(data, CharactersSet.Constants.DEFAULT_CHARSET);
  }

  private static String parseStringHex(byte[] data) {
    return ByteUtil.bytesToHexString(data, "");
  }

  /**
   * Decoded as UTF-8 with surrounding whitespace and control characters removed. Padded
   * fixed-width text therefore comes back without its padding.
   */
  private static String parseString(byte[] data) {
    return new String(data, StandardCharsets.UTF_8).trim();
  }

  /**
   * The whole field is read as one unsigned number and looked up in the NationNumeric table.
   */
  private static NationNumeric parseNationNumeric(byte[] data) {
    return NationNumeric.getByValue(parseInt(data));
  }

  /**
   * The three-byte alpha code is trimmed before the lookup, so a padded code still matches.
   */
  private static NationAlpha parseNationAlpha(byte[] data) {
    return NationAlpha.getByValue(parseString(data));
  }

  private EntryTypeDailyWorkPeriod parseEntryTypeDailyWorkPeriod(byte[] data) {
    int entryTypeDailyWorkPeriodNr = parseInt(data);
    return EntryTypeDailyWorkPeriod.getByValue(entryTypeDailyWorkPeriodNr);
  }

  private RegionNumeric parseRegionNumeric(byte[] data) {
    int regionNumericNr = parseInt(data);
    return RegionNumeric.getByValue(regionNumericNr);
  }

  /**
   * Each of the three builders decodes the same bytes from offset 0 under a different layout of
   * eight bytes. A builder that throws yields null for its part instead of failing the whole key.
   */
  private KeyIdentifier parseKeyIdentifier(byte[] data) {
    DefaultKeyIdentifier defaultKeyIdentifier = new DefaultKeyIdentifier();
    defaultKeyIdentifier.setCertificateRequestId(buildCertificateRequestId(data));
    defaultKeyIdentifier.setCertificationAuthorityKid(buildCertificationAuthorityKID(data));
    defaultKeyIdentifier.setExtendedSerialNumber(buildExtendedSerialNumber(data));

    return defaultKeyIdentifier;
  }

  private static EquipmentType parseEquipmentType(byte[] data) {
    int equipmentTypeValue = parseInt(data);
    return EquipmentType.getByValue(equipmentTypeValue);
  }

  private CardSlotNumber parseCardSlotNumber(byte[] data) {
    return CardSlotNumber.getByValue(parseInt(data));
  }

  private ManualInputFlag parseManualInputType(byte[] data) {
    return ManualInputFlag.getByValue(parseInt(data));
  }

  /**
   * GEN_2 and GEN_2v2 both use the Gen2 table. Any other structure index, including none stored in
   * the context, falls back to the Gen1 table.
   */
  private SpecificConditionType parseSpecificConditionType(byte[] data) {
    int specificConditionalType = parseInt(data);
    boolean isGen2 = isGeneration2();
    boolean isGen2v2 = isGeneration2v2();
    if (isGen2) {
      return SpecificConditionTypeGen2.getByValue(specificConditionalType);
    } else if (isGen2v2) {
      return SpecificConditionTypeGen2.getByValue(specificConditionalType);
    } else {
      return SpecificConditionTypeGen1.getByValue(specificConditionalType);
    }
  }

  /**
   * The first byte selects the code page, and the rest is decoded with that page's charset and
   * trimmed. Empty data throws ArrayIndexOutOfBoundsException, which parse wraps.
   */
  private EncodedString parseEncodedString(byte[] data) {
    int codePage = parseInt(new byte[]{data[0]});
    byte[] rawContent = Arrays.copyOfRange(data, 1, data.length);

    return new EncodedString(codePage, new String(rawContent, CharactersSet.getByValue(codePage).getCharset()).trim());
  }

  private ActivityChangeInfo parseCardActivityChangeInfo(PrimitiveElement element, byte[] data)
      throws DataParsingException {
    return parseActivityChangeInfo(element, data, DtcoDataSource.CARD);
  }

  private ActivityChangeInfo parseVuActivityChangeInfo(PrimitiveElement element, byte[] data)
      throws DataParsingException {
    return parseActivityChangeInfo(element, data, DtcoDataSource.VU);
  }

  /**
   * Reads the value as thousandths of a degree combined with tenths of a minute. Bytes
   * {0x00,0xC3,0xCB} give 50123, which is 50 degrees and 12.3 minutes.
   */
  private Coordinate parseCoordinate(byte[] data) {
    int value = parseInt(data);
    // A negative first byte marks a negative three-byte value. Setting the top byte sign-extends
    // it, so {0xFF,0x3C,0x35} becomes -50123. Integer division then gives -50 degrees, and abs of
    // the remainder gives 12.3 minutes.
    if (data[0] < 0) {
      value |= 0xff000000;// apply sign for immediate int
    }
    float minutes = Math.abs((value) % 1000) / 10f;
    int degrees = value / 1000;
    return new Coordinate(value, degrees, minutes);
  }

  /**
   * Unpacks a two-byte activity change. The top bits of the first byte give slot, driving status,
   * card status and activity. The low three bits of the first byte and the whole second byte give
   * minutes after midnight, from 0 to 2047.
   */
  private ActivityChangeInfo parseActivityChangeInfo(PrimitiveElement element,
                                                     byte[] data,
                                                     DtcoDataSource source)
      throws DataParsingException {
    int slotValue = extractBitValue(data[0], 0b10000000, 7);
    int drivingStatusValue = extractBitValue(data[0], 0b01000000, 6);
    int cardStatusValue = extractBitValue(data[0], 0b00110010, 5);
    int activityValue = extractBitValue(data[0], 0b00011000, 3);

    ActivityChangeInfo.Slot slot = ActivityChangeInfo.Slot.getByValue(slotValue);
    ActivityChangeInfo.CardStatus cardStatus = ActivityChangeInfo.CardStatus.getByValue(cardStatusValue);
    ActivityChangeInfo.DrivingStatus drivingStatus = getDrivingStatus(drivingStatusValue, cardStatus, source);
    ActivityChangeInfo.Activity activity = getActivity(activityValue, cardStatus, drivingStatus, source);

    // The low three bits are the high part of an 11-bit minute count. For example 0b010 followed
    // by 0x1C gives 0x21C = 540, which is 09:00.
    byte[] timeBytes = new byte[]{(byte) extractBitValue(data[0], 0b00000111, 0), data[1]};
    int minutesFromMidnight = parseInt(timeBytes);
    // The day is read from the context under the element's info reference. If it is missing or not
    // an Instant, the exception is wrapped by parse.
    Instant activityDay = (Instant) getParseContext().get(element.getInfoReference());
    Instant activityChange = activityDay.truncatedTo(ChronoUnit.DAYS).plus(minutesFromMidnight, ChronoUnit.MINUTES);

    return new ActivityChangeInfo(slot, drivingStatus, cardStatus, activity, activityChange);
  }

  /**
   * VU data maps the bit directly. Card data also takes the card status into account. Any other
   * source is rejected with an exception.
   */
  private ActivityChangeInfo.DrivingStatus getDrivingStatus(int value,
                                                            ActivityChangeInfo.CardStatus cardStatus,
                                                            DtcoDataSource source) throws DataParsingException {
    if (source.equals(DtcoDataSource.VU)) {
      return ActivityChangeInfo.DrivingStatus.getByValue(value);
    } else if (source.equals(DtcoDataSource.CARD)) {
      return ActivityChangeInfo.DrivingStatus.getByValueAndCardStatus(value, cardStatus);
    } else {
      throw new DataParsingException("Wrong source: " + value);
    }
  }

  private ActivityChangeInfo.Activity getActivity(int value,
                                                  ActivityChangeInfo.CardStatus cardStatus,
                                                  ActivityChangeInfo.DrivingStatus drivingStatus,
                                                  DtcoDataSource source) {
    // Card data with no card inserted and an unknown driving status has no meaningful activity, so
    // the activity bits are ignored.
    if (DtcoDataSource.CARD.equals(source)
        && ActivityChangeInfo.CardStatus.NOT_INSERTED.equals(cardStatus)
        && ActivityChangeInfo.DrivingStatus.UNKNOWN.equals(drivingStatus)) {
      return ActivityChangeInfo.Activity.NOT_RELEVANT;
    }

    return ActivityChangeInfo.Activity.getByValue(value);
  }

  /**
   * A DetailedDataParsingException stays in that type and a plain one is used for everything else.
   * Either way the element name is added and the cause is kept.
   */
  @Override
  public Object parse(PrimitiveElement element, DtcoFileInputStream data) throws DataParsingException {
    try {
      return doParse(element, data);
    } catch (DetailedDataParsingException e) {
      throw new DetailedDataParsingException(PARSING_ERROR_MESSAGE + element.getName(), e);
    } catch (Exception e) {
      throw new DataParsingException(PARSING_ERROR_MESSAGE + element.getName(), e);
    }
  }

  /**
   * The field's bytes are always consumed first, even for STORED_IN_CONTEXT and RESET_CONTEXT.
   * This keeps the stream position in step with the template.
   */
  private Object doParse(PrimitiveElement element, DtcoFileInputStream data) throws DataParsingException {
    byte[] rawData = read(getLength(element), data);
    Object result;

    // The raw bytes are stored before decoding, so they reach the data store even when the decoder
    // below throws.
    if (element.getContextKey() != null) {
      storeRawData(rawData, element);
    }

    // The element's type string selects the decoder. A type that the switch has no case for raises
    // UnsupportedOperationException, which parse wraps.
    PrimitiveElementType type = PrimitiveElementType.getByStringKey(element.getType());
    switch (type) {
      case INT:
        result = parseInt(rawData);
        break;
      case LONG:
        result = parseLong(rawData);
        break;
      case BCD_STRING:
        result = parseBCDString(rawData);
        break;
      case IA5_STRING:
        result = parseIA5String(rawData);
        break;
      case STRING_HEX:
        result = parseStringHex(rawData);
        break;
      case STRING:
        result = parseString(rawData);
        break;
      case TIME_REAL:
        result = parseTimeReal(rawData);
        break;
      case DATE_REAL:
        result = parseDateReal(rawData);
        break;
      case BYTE:
        result = rawData;
        break;
      case NATION_NUMERIC:
        result = parseNationNumeric(rawData);
        break;
      case NATION_ALPHA:
        result = parseNationAlpha(rawData);
        break;
      case KEY_IDENTIFIER:
        result = parseKeyIdentifier(rawData);
        break;
      case EQUIPMENT_TYPE:
        result = parseEquipmentType(rawData);
        break;
      case VU_ABILITY:
        result = parseVuAbility(rawData);
        break;
      case CONTROL_TYPE:
        result = parseControlType(rawData);
        break;
      case REGION_NUMERIC:
        result = parseRegionNumeric(rawData);
        break;
      case CARD_ACTIVITY_CHANGE_INFO:
        result = parseCardActivityChangeInfo(element, rawData);
        break;
      case VU_ACTIVITY_CHANGE_INFO:
        result = parseVuActivityChangeInfo(element, rawData);
        break;
      case ENTRY_TYPE_DAILY_WORK_PERIOD:
        result = parseEntryTypeDailyWorkPeriod(rawData);
        break;
      case EVENT_FAULT_TYPE:
        result = parseEventFaultType(rawData);
        break;
      case ENCODED_STRING:
        result = parseEncodedString(rawData);
        break;
      case SPECIFIC_CONDITION_TYPE:
        result = parseSpecificConditionType(rawData);
        break;
      case CARD_SLOTS_STATUS:
        result = parseCardSlotsStatus(rawData);
        break;
      case EVENT_FAULT_RECORD_PURPOSE:
        result = EventFaultRecordPurpose.getByValue(parseInt(rawData));
        break;
      case CARD_SLOT_NUMBER:
        result = parseCardSlotNumber(rawData);
        break;
      case MANUAL_INPUT_FLAG:
        result = parseManualInputType(rawData);
        break;
      case COORDINATE:
        result = parseCoordinate(rawData);
        break;
      case STRUCTURE_INDEX:
        result = parseStructureIndex(rawData);
        break;
      case CALIBRATION_PURPOSE:
        result = CalibrationPurpose.getByValue(parseInt(rawData));
        break;
      case GENERATION:
        result = Generation.getByValue(parseInt(rawData));
        break;
      case BOOLEAN:
        // Any non-zero value of any width counts as true.
        result = parseInt(rawData) != 0;
        break;
      // Only this case reads further from the stream: the long-form bytes that follow the first
      // byte.
      case DER_ENCODED_INT:
        result = parseDerEncodedInteger(rawData, element, data);
        break;
      // Returns the content stored under the element's context key.
      case STORED_IN_CONTEXT:
        result = retrieveFromContext(element);
        break;
      // Returns null after the store under the element's context key is reset.
      case RESET_CONTEXT:
        resetContext(element);
        result = null;
        break;
      case RECORD_TYPE:
        result = parseRecordType(rawData);
        break;
      // Both type keys share the PositionAuthenticationStatus lookup.
      case POSITION_AUTHENTICATIONS_STATUS:
      case GNSS_PLACE_AUTH_RECORD:
        result = PositionAuthenticationStatus.getByValue(parseInt(rawData));
        break;
      case OPERATION_TYPE:
        result = OperationType.getByValue(parseInt(rawData));
        break;
      case LOAD_TYPE:
        result = LoadType.getByValue(parseInt(rawData));
        break;
      case OCTET_STRING:
        // The bytes are turned into a hex string without separators, and that string is the lookup
        // key.
        result = DownloadInterfaceVersion.getByValue(parseStringHex(rawData));
        break;
      default:
        throw new UnsupportedOperationException("Unsupported data type: " + element.getType());
    }
    // Byte arrays are left out of the debug log. Null results are not logged.
    if (type != PrimitiveElementType.BYTE && result != null) {
      log.debug("result: " + result);
    }
    // Every decoded value, null included, goes through validate from ParserImpl before it is
    // returned.
    return validate(element, result);
  }

  private RecordType parseRecordType(byte[] rawData) {
    return RecordType.getByValue(parseInt(rawData));
  }

  private void resetContext(PrimitiveElement element) {
    new DataStoreParserContext(getParseContext()).resetDataStore(element.getContextKey());
  }

  private Object retrieveFromContext(PrimitiveElement element) {
    DataStoreParserContext dataStoreParserContext = new DataStoreParserContext(getParseContext());
    DataStore storedData = dataStoreParserContext.getStoredData(element.getContextKey(), null);
    return storedData.getContent();
  }

  /**
   * Decodes a DER length. A first byte below 0x80 is the value itself. Otherwise the low seven
   * bits give how many more bytes follow, and those bytes are read big-endian. For example 0x82
   * 0x01 0x00 gives 256.
   */
  private DerEncodedInt parseDerEncodedInteger(byte[] rawData, PrimitiveElement element, DtcoFileInputStream data) {
    int result = 0;
    byte[] lengthBytes = rawData;
    try {
      int firstInt = rawData[0] & 0xFF;
      if (firstInt < 0x80) {
        result = firstInt;
      } else {
        // 0x82 means two more bytes follow. 0x80 means none, which leaves the result at 0.
        int nrOfBytes = firstInt - 0x80;
        byte[] values = new byte[nrOfBytes];
        data.read(values);
        storeRawData(values, element);
        // The returned DerEncodedInt keeps the first byte followed by the long-form bytes, so the
        // full encoding can be reproduced.
        lengthBytes = ByteUtil.concat(lengthBytes, values);
        // Each byte is widened to an unsigned 0..255 and appended as one base-256 digit.
        for (byte eachByte : values) {
          int eachLargeByte = ((int) eachByte) & 0xFF;
          result = result * 256 + eachLargeByte;
        }
      }
    } catch (IOException e) {
      log.error("Could not store bytes while parsing DerEncodedInteger", e);
      // On an I/O failure the value is COULD_NOT_READ_BYTES with no bytes, and no exception is
      // thrown.
      return new DerEncodedInt(COULD_NOT_READ_BYTES, null);
    }

    return new DerEncodedInt(result, lengthBytes);
  }

  /**
   * Only bit 0 is examined. A clear bit gives true and a set bit gives false.
   */
  private VuAbility parseVuAbility(byte[] rawData) {
    boolean vuAbilityValue = extractBitValue(rawData[0], 0b00000001, 0) == 0;
    return new VuAbility(vuAbilityValue);
  }

  /**
   * A negative template length means the real length was parsed earlier and stored in the context
   * under the length reference. It may be stored as a DerEncodedInt or as an Integer.
   */
  private int getLength(PrimitiveElement element) {
    if (element.getLength() < 0) {
      Object o = getParseContext().get(element.getLengthRef());
      if (o instanceof DerEncodedInt) {
        return ((DerEncodedInt) o).getValue();
      } else {
        // A missing value fails when unboxed and any other type fails the cast. Both exceptions
        // are wrapped by parse.
        return (Integer) o;
      }
    } else {
      return element.getLength();
    }
  }

  private EventFaultType parseEventFaultType(byte[] rawData) {
    int eventFaultTypeValue = parseInt(rawData);
    return EventFaultType.getByValue(eventFaultTypeValue);
  }

  /**
   * The structure index is read under a fixed key, so a field that stores it must have been parsed
   * into the context under that key first.
   */
  private StructureIndex getCardStructureVersion() {
    return (StructureIndex) getParseContext().get("structureIndex");
  }

  /**
   * The signed first byte is passed to the lookup as it is.
   */
  private StructureIndex parseStructureIndex(byte[] data) {
    return StructureIndex.getByValue(data[0]);
  }

  /**
   * Appends the bytes to the store named by the element's context key. The factory passed to
   * getStoredData is a Supplier kept in the context under that same key. DER fields can add
   * several entries from one element.
   */
  private void storeRawData(byte[] data, PrimitiveElement element) {
    if (element.getContextKey() != null) {
      DataStoreParserContext context = new DataStoreParserContext(getParseContext());
      String contextKey = element.getContextKey();
      Supplier<DataStore> dataStoreSupplier = (Supplier) context.get(contextKey);
      ByteDataStore dataStore = (ByteDataStore) context.getStoredData(contextKey, dataStoreSupplier);
      dataStore.add(ByteUtil.copy(data));
    }
  }

  /**
   * The high nibble gives the co-driver slot and the low nibble gives the driver slot. For example
   * 0x21 gives co-driver key 2 and driver key 1.
   */
  private Object parseCardSlotsStatus(byte[] data) {
    int octet = Byte.toUnsignedInt(data[0]);
    int front = extractBitValue(octet, FRONT_MASK, HALF_OCTET_SIZE);
    int back = octet & BACK_MASK;
    CardSlotsStatus result = new CardSlotsStatus();
    result.setCoDriverSlotStatus(CardSlotsStatus.CardSlotStatusIdentification.getByKey(front));
    result.setDriverSlotStatus(CardSlotsStatus.CardSlotStatusIdentification.getByKey(back));
    return result;
  }

  /**
   * False when no structure index is stored, so such data is handled as neither GEN_2 nor GEN_2v2.
   */
  private boolean isGeneration2() {
    return StructureIndex.GEN_2.equals(getCardStructureVersion());
  }

  private boolean isGeneration2v2() {
    return StructureIndex.GEN_2v2.equals(getCardStructureVersion());
  }

  /**
   * Layout: a four-byte serial number, a two-byte BCD month and year, one type byte and one
   * manufacturer byte, eight bytes in all. Any exception yields null.
   */
  private ExtendedSerialNumber buildExtendedSerialNumber(byte[] data) {
    try (DtcoFileInputStream stream = new DtcoFileInputStream(data)) {
      ExtendedSerialNumber result = new ExtendedSerialNumber();
      result.setSerialNumber(parseInt(read(4, stream)));
      result.setMonthYear(parseBCDString(read(2, stream)));
      result.setType(parseInt(read(1, stream)));
      ManufacturerCode manufacturerCode = new ManufacturerCode();
      manufacturerCode.setValue(parseInt(read(1, stream)));
      result.setManufacturerCode(manufacturerCode);
      return result;
    } catch (Exception e) {
      log.debug("Could not parse KeyIdentifier.ExtendedSerialNumber");
      return null;
    }
  }

  /**
   * Uses the same byte widths as the extended serial number. The fifth field is a one-character
   * identifier read as a trimmed string.
   */
  private CertificateRequestId buildCertificateRequestId(byte[] data) {
    try (DtcoFileInputStream stream = new DtcoFileInputStream(data)) {
      CertificateRequestId result = new CertificateRequestId();
      result.setRequestSerialNumber(parseInt(read(4, stream)));
      result.setRequestMonthYear(parseBCDString(read(2, stream)));
      result.setCrIdentifier(parseString(read(1, stream)));
      ManufacturerCode manufacturerCode = new ManufacturerCode();
      manufacturerCode.setValue(parseInt(read(1, stream)));
      result.setManufacturerCode(manufacturerCode);
      return result;
    } catch (Exception e) {
      log.debug("Could not parse KeyIdentifier.CertificateRequestId");
      return null;
    }
  }

  /**
   * Layout: one numeric nation byte, a three-byte alpha code, a key serial byte, two bytes of
   * additional info and one identifier byte, eight bytes in all. Any exception yields null.
   */
  private CertificationAuthorityKID buildCertificationAuthorityKID(byte[] data) {
    try (DtcoFileInputStream stream = new DtcoFileInputStream(data)) {
      CertificationAuthorityKID result = new CertificationAuthorityKID();
      result.setNationNumeric(parseNationNumeric(read(NATION_NUMERIC_BYTE_LENGTH, stream)));
      result.setNationAlpha(parseNationAlpha(read(NATION_ALPHA_BYTE_LENGTH, stream)));
      result.setKeySerialNumber(parseInt(read(1, stream)));
      result.setAdditionalInfo(parseString(read(2, stream)));
      result.setCaIdentifier(parseString(read(1, stream)));
      return result;
    } catch (Exception e) {
      log.debug("Could not parse KeyIdentifier.CertificationAuthorityKID");
      return null;
    }
  }

}
