package com.solraria.tisweb.dmm.dtco.parser.core.functions;

import com.solraria.tisweb.dmm.dtco.parser.api.ParserContext;
import com.solraria.tisweb.dmm.dtco.parser.api.functions.Evaluator;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Setter;
import lombok.ToString;

/**
 * The current number of activity change info that can be derived from the activity record length in the header of the
 * tachograph card activity.<br>
 * The constants {@link #ACTIVITY_CHANGE_RECORD_HEADER_LENGTH} and {@link #ACTIVITY_CHANGE_INFO_LENGTH} are defined for this purpose.
 */
@Setter
@EqualsAndHashCode
@ToString(exclude = "context")
@AllArgsConstructor
public class ActivityArrayLengthEvaluator implements Evaluator<Integer> {

    /**
     * CardActivityDailyRecord
     * activityRecordLength
     * Length of this activity record: 12 + 2 * ActivityChangeInfoNumber
     */
    public static final int ACTIVITY_CHANGE_RECORD_HEADER_LENGTH = 12;

    /**
     * Length of a single ActivityChangeInfo in bytes.
     */
    public static final int ACTIVITY_CHANGE_INFO_LENGTH = 2;

    /**
     * Both fields must be set before get() is called, or the lookup fails with a
     * NullPointerException.
     */
    private ParserContext context;
    private String valueReference;

    public ActivityArrayLengthEvaluator() {
    }

    @Override
    public Integer get() {
        // Integer division drops an odd trailing byte: a record length of 20 gives (20 - 12) / 2 =
        // 4 entries, 21 also gives 4, and a length below 12 gives a negative count.
        return (getValueFromContext() - ACTIVITY_CHANGE_RECORD_HEADER_LENGTH) / ACTIVITY_CHANGE_INFO_LENGTH;
    }

    private Integer getValueFromContext() {
        // The referenced context value must be an Integer; a missing entry makes the subtraction
        // fail on unboxing.
        return (Integer) context.get(valueReference);
    }
}
