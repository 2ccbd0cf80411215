/*
 * Adapts a RegistrationData to the AuthenticationTask interface, exposing its serial id, card
 * number and account id. It reports no reminder ids, no vehicle registration number and no
 * download payload. Its associated event always goes to the card-identification-file-unlock topic,
 * with the task itself as the single property.
 */
package com.solraria.tisweb.osgi.rtm.authentication.model;

import com.solraria.tisweb.osgi.rtm.authentication.api.AuthenticationTask;
import com.solraria.tisweb.osgi.rtm.authentication.api.CommandType;
import com.solraria.tisweb.osgi.rtm.authentication.enums.AuthenticationEventProperty;
import com.solraria.tisweb.osgi.rtm.authentication.enums.AuthenticationEventTopic;

import java.util.Collections;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.osgi.service.event.Event;

@ToString
@EqualsAndHashCode(exclude = "uuid")
@RequiredArgsConstructor
public class RegistrationTask implements AuthenticationTask {

    private final RegistrationData model;

    @Getter
    @Setter
    private String uuid;

    @Override
    public List<String> getReminderIds() {
        return Collections.emptyList();
    }

    @Override
    public String getSerialId() {
        return model.getSerialId();
    }

    @Override
    public String getVehicleRegistrationNumber() {
        return null;
    }

    @Override
    public String getCompanyCardNumber() {
        return model.getCompanyCardNumber();
    }

    @Override
    public String getDataDownloadRequestPayload() {
        return null;
    }

    @Override
    public Event createAssociatedEvent(CommandType command) {
        // The command argument is ignored; every command type yields the same topic and payload.
        return new Event(AuthenticationEventTopic.CARD_IDENTIFICATION_FILE_UNLOCK.getTopic(),
                Collections.singletonMap(AuthenticationEventProperty.TASK_PROPERTY.getName(),
                this));
    }

    @Override
    public Integer getAccountId() {
        return model.getAccountId();
    }

}
