/*
 * Holds a driver card's activity data, including the oldest and newest day-record pointers, the
 * daily records and the signature check result, and can pick the most recent dated record.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import lombok.Data;

@Data
public class CardDriverActivity implements CardActivity {

	@Override
	public String getIdentifier() {
		return "0504";
	}

	private int activityPointerOldestDayRecord;
	private int activityPointerNewestDayRecord;
	private List<CardActivityDailyRecord> cardActivityDailyRecords;
	private boolean signatureVerified;

	/**
	 * Records without a date are skipped. The result is empty when no record has a date. The list
	 * must be set before calling.
	 */
	public Optional<CardActivityDailyRecord> getLatestActivityDailyRecord() {
		return cardActivityDailyRecords.stream().filter(record -> record.getActivityRecordDate().isPresent())
				.max(Comparator.comparing(record -> record.getActivityRecordDate().get()));
	}
}
