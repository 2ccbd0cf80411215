package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import lombok.Data;

/**
 * One day of the card activity cyclic buffer: header, then the activity changes of the day.
 */
@Data
public class CardActivityDailyRecord implements Serializable {
    private int activityPreviousRecordLength;
    private int activityRecordLength;
    private Instant activityRecordDate;
    private int dailyPresenceCounter;
    private int activityDayDistance;
    private List<ActivityChangeInfo> activityChangeInfos = new ArrayList<>();

    /**
     * Lombok keeps this getter because it exists. The generated setter still takes a plain
     * Instant, and an unset date reads as empty.
     */
    public Optional<Instant> getActivityRecordDate() {
        return Optional.ofNullable(activityRecordDate);
    }
}
