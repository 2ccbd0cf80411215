/*
 * Adapts an AuthenticationReminderData to the AuthenticationTask interface by passing each getter
 * through to the wrapped model. It also builds OSGi events that carry the task itself. The model
 * is fixed at construction, so the class-level setter is generated only for uuid. Equality and
 * hash code depend on the model alone, so two tasks with different uuids but equal models compare
 * equal.
 */
package com.solraria.tisweb.osgi.rtm.reminder.model;

import com.solraria.tisweb.osgi.rtm.authentication.api.AuthenticationTask;
import com.solraria.tisweb.osgi.rtm.authentication.api.CommandType;
import com.solraria.tisweb.osgi.rtm.authentication.enums.AuthenticationEventProperty;
import com.solraria.tisweb.osgi.rtm.authentication.enums.AuthenticationEventTopic;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.FieldDefaults;

import org.osgi.service.event.Event;

@ToString
@EqualsAndHashCode(of = "model")
@FieldDefaults(level = AccessLevel.PRIVATE)
@RequiredArgsConstructor
@Setter
public class ReminderTask implements AuthenticationTask {
    private final AuthenticationReminderData model;
    @Getter
    private String uuid;

    @Override
    public List<String> getReminderIds() {
        return model.getReminderIds();
    }


    @Override
    public String getSerialId() {
        return model.getSerialId();
    }

    @Override
    public String getVehicleRegistrationNumber() {
        return model.getVehicleRegistrationNumber();
    }

    @Override
    public String getCompanyCardNumber() {
        return model.getCompanyCardNumber();
    }

    @Override
    public String getDataDownloadRequestPayload() {
        return model.getDownloadDataRequest();
    }

    @Override
    public Event createAssociatedEvent(CommandType command) {
        // The event holds the command and this task under the names from
        // AuthenticationEventProperty. It is always created on the HANDLE_CCAD_SUCCESS topic,
        // whatever command is passed.
        final Map<String, Object> properties = new HashMap<>();
        properties.put(AuthenticationEventProperty.DTAD_PROPERTY.getName(), command);
        properties.put(AuthenticationEventProperty.TASK_PROPERTY.getName(), this);

        return new Event(AuthenticationEventTopic.HANDLE_CCAD_SUCCESS.getTopic(),
                properties);
    }

    @Override
    public Integer getAccountId() {
        return model.getAccountId();
    }
}
