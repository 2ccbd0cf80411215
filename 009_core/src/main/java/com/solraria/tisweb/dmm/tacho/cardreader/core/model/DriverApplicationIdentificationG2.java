/*
 * Represents a second-generation driver card application identification, built from up to two byte
 * arrays looked up by name in a map: a base block of 17 bytes and an optional second block of five
 * two-byte values. create fills fields from whichever arrays are present, and getBytes writes back
 * only the base block. Setters are package-private, so outside this package fields are set only
 * through the all-args constructor.
 */
package com.solraria.tisweb.dmm.tacho.cardreader.core.model;

import static com.solraria.tisweb.dmm.tacho.cardreader.util.ByteUtil.asInt;
import static com.solraria.tisweb.dmm.tacho.cardreader.util.ByteUtil.concat;
import static com.solraria.tisweb.dmm.tacho.cardreader.util.ByteUtil.encodeOnTwoBytes;

import com.solraria.tisweb.dmm.tacho.cardreader.api.model.ApplicationIdentification;
import com.solraria.tisweb.dmm.tacho.cardreader.api.model.CardStructureVersion;
import com.solraria.tisweb.dmm.tacho.cardreader.api.model.EquipmentType;
import com.solraria.tisweb.dmm.tacho.cardreader.api.model.StructureIndex;

import java.util.Arrays;
import java.util.Map;
import java.util.Optional;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter(value = AccessLevel.PACKAGE)
@ToString
@AllArgsConstructor
@NoArgsConstructor
public class DriverApplicationIdentificationG2 implements ApplicationIdentification {

    private EquipmentType equipmentType;

    private CardStructureVersion cardStructureVersion;

    private int noOfEventsPerType;

    private int noOfFaultsPerType;

    private int activityStructureLength;

    private int noOfCardVehicleRecords;

    private int noOfCardPlaceRecords;

    private int noOfGNSSCDRecords;

    private int noOfSpecificConditionRecords;

    private int noOfCardVehicleUnitRecords;

    // version 2

    private int lengthOfFollowingData;

    private int noOfBorderCrossingRecords;

    private int noOfLoadUnloadRecords;

    private int noOfLoadTypeEntryRecords;

    private int vuConfigurationLengthRange;

    /**
     * Any block that is empty leaves its fields at their defaults, null for equipmentType and
     * cardStructureVersion and zero for counts, so getStructureIndex and getBytes then throw
     * NullPointerException.
     */
    public static ApplicationIdentification create(final Map<String, Optional<byte[]>> dataMap) {

        // The map must contain this key, the enum constant's name, since a missing key gives null
        // and isPresent then throws.
        final Optional<byte[]> optionalData = dataMap.get(ElementaryFileNames.APPLICATION_IDENTIFICATION.name());
        DriverApplicationIdentificationG2 driverAppId = new DriverApplicationIdentificationG2();

        if (optionalData.isPresent()) {
            // The base block needs at least 17 bytes: bytes 0 to 4 match the G1 layout, then six
            // two-byte counts fill bytes 5 to 16.
            byte[] data = optionalData.get();
            driverAppId.setEquipmentType(EquipmentType.getByValue(asInt(data[0])));
            driverAppId.setCardStructureVersion(new CardStructureVersion(data[1], data[2]));
            driverAppId.setNoOfEventsPerType(asInt(data[3]));
            driverAppId.setNoOfFaultsPerType(asInt(data[4]));
            driverAppId.setActivityStructureLength(asInt(data[5], data[6]));
            driverAppId.setNoOfCardVehicleRecords(asInt(data[7], data[8]));
            // Place records span two bytes here, where G1 uses one.
            driverAppId.setNoOfCardPlaceRecords(asInt(data[9], data[10]));
            driverAppId.setNoOfGNSSCDRecords(asInt(data[11], data[12]));
            driverAppId.setNoOfSpecificConditionRecords(asInt(data[13], data[14]));
            driverAppId.setNoOfCardVehicleUnitRecords(asInt(data[15], data[16]));
        }
        // containsKey guards this lookup, so the second block's key may be absent without error,
        // unlike the base key.
        if (dataMap.containsKey("APPLICATION_IDENTIFICATION_V2")) {
            final Optional<byte[]> optionalDataV2 = dataMap.get("APPLICATION_IDENTIFICATION_V2");
            if (optionalDataV2.isPresent()) {
                byte[] gen2V2Data = optionalDataV2.get();
                // Needs at least 10 bytes. Each value is read from two consecutive bytes at even
                // offsets.
                driverAppId.setLengthOfFollowingData(asInt(gen2V2Data[0], gen2V2Data[1]));
                driverAppId.setNoOfBorderCrossingRecords(asInt(gen2V2Data[2], gen2V2Data[3]));
                driverAppId.setNoOfLoadUnloadRecords(asInt(gen2V2Data[4], gen2V2Data[5]));
                driverAppId.setNoOfLoadTypeEntryRecords(asInt(gen2V2Data[6], gen2V2Data[7]));
                driverAppId.setVuConfigurationLengthRange(asInt(gen2V2Data[8], gen2V2Data[9]));
            }
        }
        return driverAppId;
    }

    /**
     * Output is 5 + 6 × 2 = 17 bytes, mirroring the base block; the five second-block fields are
     * not included.
     */
    public byte[] getBytes() {
        // Each cast keeps the low 8 bits, so 260 events are written as 4.
        byte[] firstpart = new byte[]{
                (byte) equipmentType.getValue(),
                cardStructureVersion.getStructureIndex().getValue(),
                (byte) cardStructureVersion.getChangeIndex(),
                (byte) noOfEventsPerType,
                (byte) noOfFaultsPerType,
        };
        byte[] activityData = encodeOnTwoBytes(activityStructureLength);
        byte[] vehiclesData = encodeOnTwoBytes(noOfCardVehicleRecords);
        byte[] cardPlaceRecords = encodeOnTwoBytes(noOfCardPlaceRecords);
        byte[] gnssRecords = encodeOnTwoBytes(noOfGNSSCDRecords);
        byte[] specificConditionRecords = encodeOnTwoBytes(noOfSpecificConditionRecords);
        byte[] cardVehicleUnitRecords = encodeOnTwoBytes(noOfCardVehicleUnitRecords);
        return concat(firstpart, Arrays.asList(activityData, vehiclesData, cardPlaceRecords, gnssRecords,
                specificConditionRecords, cardVehicleUnitRecords));
    }

    @Override
    public StructureIndex getStructureIndex() {
        return cardStructureVersion.getStructureIndex();
    }
}
