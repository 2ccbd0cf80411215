package com.solraria.tisweb.osgi.rtm.authentication.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Optional;

/**
 * List that answers contains by partial matches instead of element equality.
 */
public class AuthenticationList extends ArrayList<ReservedEntity> {

    /**
     * Basically here we make a {@link ArrayList#contains(Object)} method look like:
     * <br>
     *  existing entity is ReservedEntity(companyCardNumber, -, -)
     *  model for search is ReservedEntity(companyCardNumber, serialId, {reminderId1, reminderId2, reminderId3})
     * <br><br>
     *  existing entity is ReservedEntity(-, serialId, -)
     *  model for search is ReservedEntity(companyCardNumber, serialId, {})
     * <br><br>
     *  existing entity is ReservedEntity(-, -, {reminderId1, reminderId2})
     *  model for search is ReservedEntity(companyCardNumber, serialId, {reminderId1, reminderId2})
     *
     * @param o ReservedEntity to look up
     * @return true if expected objects list contains the given one, false otherwise
     */
    @Override
    public boolean contains(Object o) {
        if (!(o instanceof ReservedEntity)) {
            return false;
        }

        ReservedEntity entity = (ReservedEntity) o;

        // Each criterion scans the whole list independently, so one element may match by card
        // number while another matches by serial id.
        boolean ccExists = this.stream().anyMatch(i -> compareCompanyCardNumber(i, entity));
        boolean serialIdExists = this.stream().anyMatch(i -> compareSerialId(i, entity));
        boolean reminderExists = this.stream().anyMatch(i -> compareReminderId(i, entity));

        // Non-short-circuit OR; all three scans always run, and any single match is enough.
        return ccExists | serialIdExists | reminderExists;
    }

    private boolean compareReminderId(ReservedEntity existing, ReservedEntity toBeCompared) {
        // Sorting makes the comparison order-insensitive, e.g. {b, a} equals {a, b}; duplicates
        // still count, and a null list throws.
        String[] existingReminders = existing.getReminderIds().toArray(new String[0]);
        Arrays.sort(existingReminders);

        String[] toBeComparedReminders = toBeCompared.getReminderIds().toArray(new String[0]);
        Arrays.sort(toBeComparedReminders);

        if (existingReminders.length == 0) {
            return false;
        }

        return Arrays.equals(existingReminders, toBeComparedReminders);
    }

    private boolean compareSerialId(ReservedEntity existing, ReservedEntity toBeCompared) {
        // Null is treated as empty, so two entries both lacking a serial id count as a match.
        return Optional.ofNullable(existing.getSerialId()).orElse("").equals(Optional.ofNullable(toBeCompared.getSerialId()).orElse(""));
    }

    private boolean compareCompanyCardNumber(ReservedEntity existing, ReservedEntity toBeCompared) {
        // Same null-as-empty rule, so a missing card number on both sides matches.
        return Optional.ofNullable(existing.getCompanyCardNumber()).orElse("").equals(Optional.ofNullable(toBeCompared.getCompanyCardNumber()).orElse(""));
    }

}
