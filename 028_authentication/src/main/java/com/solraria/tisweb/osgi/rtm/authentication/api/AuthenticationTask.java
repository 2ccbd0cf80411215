/*
 * One authentication job: reminder, serial, vehicle, card and account identifiers plus a download
 * payload, a settable UUID, and an Event factory per CommandType.
 */
package com.solraria.tisweb.osgi.rtm.authentication.api;

import java.util.List;

import org.osgi.service.event.Event;

public interface AuthenticationTask {

    List<String> getReminderIds();

    String getSerialId();

    String getVehicleRegistrationNumber();

    String getCompanyCardNumber();

    String getDataDownloadRequestPayload();

    Event createAssociatedEvent(CommandType commandType);

    void setUuid(String uuid);

    String getUuid();

    Integer getAccountId();
}
