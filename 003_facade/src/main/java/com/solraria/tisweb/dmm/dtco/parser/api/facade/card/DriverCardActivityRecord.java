/*
 * Wraps one daily activity record from a card and exposes its date and its activity changes, with
 * a missing list normalised to an empty one. getLatestActivityChange builds on that list to find
 * the change with the greatest timestamp, which DriverCardGeneration1 uses to derive the last
 * activity time.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.facade.card;

import com.solraria.tisweb.dmm.dtco.parser.api.model.ActivityChangeInfo;
import com.solraria.tisweb.dmm.dtco.parser.api.model.CardActivityDailyRecord;

import java.time.Instant;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import org.apache.commons.collections.CollectionUtils;

public class DriverCardActivityRecord {
    private final CardActivityDailyRecord cardActivityDailyRecord;

    public DriverCardActivityRecord(final CardActivityDailyRecord cardActivityDailyRecord) {
        this.cardActivityDailyRecord = cardActivityDailyRecord;
    }

    public CardActivityDailyRecord getRaw() {
        return cardActivityDailyRecord;
    }

    public Optional<Instant> getActivityDate() {
        return cardActivityDailyRecord.getActivityRecordDate();
    }

    public List<ActivityChangeInfo> getActivityChangeInfos() {
        List<ActivityChangeInfo> infos = cardActivityDailyRecord.getActivityChangeInfos();
        // CollectionUtils.isEmpty is also true for null, so callers can stream the result without
        // their own null check.
        if (CollectionUtils.isEmpty(infos)) {
            return Collections.emptyList();
        }
        return infos;
    }

    public Optional<ActivityChangeInfo> getLatestActivityChange() {
        // Changes without a timestamp are dropped before comparing, so the get inside the
        // comparator cannot fail; with no timed changes the result is empty.
        return getActivityChangeInfos().stream()
                .filter(c -> c.getActivityChange().isPresent())
                .max(Comparator.comparing(c -> c.getActivityChange().get()));
    }
}
