/*
 * Declares operations for reading driver identification or raw data from connected driver cards,
 * parsing identification from supplied bytes, and recording when a card was last downloaded.
 */
package com.solraria.tisweb.osgi.dmm.device.api.drivercard;

import java.time.temporal.Temporal;
import java.util.List;
import java.util.Optional;

public interface DriverCardService {
    public List<DriverIdentification> getDriverInfoFromConnectedDriverCards();
    public  Optional<DriverIdentification> getDriverInfoWithoutFirstActivityFromConnectedDriverCard() throws Exception;
    public Optional<byte[]> readDataFromDriverCard();

    void updateCardDownloadTimeStamp(Temporal timeOfLastDownload);


    Optional<DriverIdentification> getDriverInfo(byte[] data) throws Exception;
}
