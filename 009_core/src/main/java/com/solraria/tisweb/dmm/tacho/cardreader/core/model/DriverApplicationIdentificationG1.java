/*
 * Represents a first-generation driver card application identification as a fixed 10-byte record:
 * create decodes bytes into fields, and getBytes writes them back in the same order. Setters are
 * package-private, so outside this package the fields are set only through the all-args
 * constructor.
 */
package com.solraria.tisweb.dmm.tacho.cardreader.core.model;

import static com.solraria.tisweb.dmm.tacho.cardreader.util.ByteUtil.asInt;
import static com.solraria.tisweb.dmm.tacho.cardreader.util.ByteUtil.concat;
import static com.solraria.tisweb.dmm.tacho.cardreader.util.ByteUtil.encodeOnTwoBytes;

import com.solraria.tisweb.dmm.tacho.cardreader.api.model.ApplicationIdentification;
import com.solraria.tisweb.dmm.tacho.cardreader.api.model.CardStructureVersion;
import com.solraria.tisweb.dmm.tacho.cardreader.api.model.EquipmentType;
import com.solraria.tisweb.dmm.tacho.cardreader.api.model.StructureIndex;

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
public class DriverApplicationIdentificationG1 implements ApplicationIdentification {

    private EquipmentType equipmentType;

    private CardStructureVersion cardStructureVersion;

    private int noOfEventsPerType;

    private int noOfFaultsPerType;

    private int activityStructureLength;

    private int noOfCardVehicleRecords;

    private int noOfCardPlaceRecords;

    /**
     * Expects at least 10 bytes, else ArrayIndexOutOfBoundsException; byte 0 is the equipment
     * type, 1-2 the structure and change index, 3 events, 4 faults, 5-6 activity length, 7-8
     * vehicle records and 9 place records.
     */
    public static ApplicationIdentification create(final byte[] data) {
        DriverApplicationIdentificationG1 driverAppId = new DriverApplicationIdentificationG1();
        driverAppId.setEquipmentType(EquipmentType.getByValue(asInt(data[0])));
        driverAppId.setCardStructureVersion(new CardStructureVersion(data[1], data[2]));
        driverAppId.setNoOfEventsPerType(asInt(data[3]));
        driverAppId.setNoOfFaultsPerType(asInt(data[4]));
        driverAppId.setActivityStructureLength(asInt(data[5], data[6]));
        driverAppId.setNoOfCardVehicleRecords(asInt(data[7], data[8]));
        // Place records take a single byte here, where the G2 record uses two.
        driverAppId.setNoOfCardPlaceRecords(asInt(data[9]));
        return driverAppId;
    }

    /**
     * Output is 5 + 2 + 2 + 1 = 10 bytes; each single-byte cast keeps only the low 8 bits, so a
     * count of 300 is written as 44.
     */
    public byte[] getBytes() {
        byte[] firstPart = new byte[]{
                (byte) equipmentType.getValue(),
                cardStructureVersion.getStructureIndex().getValue(),
                (byte) cardStructureVersion.getChangeIndex(),
                (byte) noOfEventsPerType,
                (byte) noOfFaultsPerType,
        };
        byte[] activityData = encodeOnTwoBytes(activityStructureLength);
        byte[] vehiclesData = encodeOnTwoBytes(noOfCardVehicleRecords);
        byte[] cardPlaceRecords = {(byte) noOfCardPlaceRecords};
        return concat(firstPart, concat(activityData, concat(vehiclesData, cardPlaceRecords)));
    }

    @Override
    public StructureIndex getStructureIndex() {
        return getCardStructureVersion().getStructureIndex();
    }
}
