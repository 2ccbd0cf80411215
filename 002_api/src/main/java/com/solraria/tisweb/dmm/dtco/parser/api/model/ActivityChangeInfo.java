package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.time.Instant;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
/**
 * ActivityChangeInfo 16 bits : 2 bytes activity information contained in a driver card.
 * <ul>
 * <li> bit 15 = Slot : S =0: driver S =1 : co-driver</li>
 * <li> bit 14, 13 = Driving status: DD = 00: single DD = 01: crew DD = 10: reserved DD = 11: reserved</li>
 * <li> bit 12 = Card status: C =0: card inserted C=1: card not inserted</li>
 * <li> bit 11, 10 = Activity: AA = 00: break/rest AA = 01: availability AA = 10: work AA = 11: driving</li>
 * <li> bit 9 to bit 0 = Time T: TTTTTTTTTT is the time (number of minutes since 00:00) of the activity change (0 to 1439).</li>
 * </ul>
 */
public class ActivityChangeInfo implements Serializable {

    private Slot slot;
    private DrivingStatus drivingStatus;
    private CardStatus cardStatus;
    private Activity activity;
    private Instant activityChange;

    /**
     * Replaces the Lombok getter so callers get Optional.empty() instead of null when no change
     * time is set.
     */
    public Optional<Instant> getActivityChange() {
        return Optional.ofNullable(activityChange);
    }

    public boolean hasActivityChange() {
        return activityChange != null;
    }

    @Getter
    @AllArgsConstructor
    public enum Activity {
        BREAK_REST(0),
        AVAILABILITY(1),
        WORK(2),
        DRIVING(3),
        /**
         * Its value of -1 lies outside the two-bit activity range 0 to 3, so it never matches a
         * decoded field.
         */
        NOT_RELEVANT(-1);

        private int value;

        public static Activity getByValue(int val){
            for(Activity element: Activity.values()) {
                if (element.getValue() == val) {
                    return element;
                }
            }
            throw new IllegalArgumentException("There is no activity for value: " + val);
        }
    }

    @Getter
    @AllArgsConstructor
    public enum DrivingStatus {
        /**
         * Values repeat in pairs and only card status tells them apart. For example, 1 with
         * NOT_INSERTED gives KNOWN.
         */
        SINGLE(0, CardStatus.INSERTED),
        UNKNOWN(0, CardStatus.NOT_INSERTED),
        CREW(1, CardStatus.INSERTED),
        KNOWN(1, CardStatus.NOT_INSERTED);

        private int value;
        private CardStatus cardStatus;

        /**
         * Ignores card status and returns the first match, so 0 always gives SINGLE and 1 always
         * gives CREW.
         */
        public static DrivingStatus getByValue(int val){
            for(DrivingStatus element: DrivingStatus.values()) {
                if (element.getValue() == val) {
                    return element;
                }
            }
            throw new IllegalArgumentException("There is no driving status for value: " + val);
        }

        /**
         * Both value and card status must match; any other pair throws IllegalArgumentException.
         */
        public static DrivingStatus getByValueAndCardStatus(int val, CardStatus cs){
            for(DrivingStatus element: DrivingStatus.values()) {
                if (element.getValue() == val && element.getCardStatus().equals(cs)) {
                    return element;
                }
            }
            throw new IllegalArgumentException("There is no driving status for value: " + val);
        }
    }

    @Getter
    @AllArgsConstructor
    public enum CardStatus {
        INSERTED(0),
        NOT_INSERTED(1),
        /**
         * Value 2 cannot come from the single card-status bit, so getByValue returns it only when
         * given 2 directly.
         */
        PAPER_CHART(2);

        private int value;

        public static CardStatus getByValue(int val){
            for(CardStatus element: CardStatus.values()) {
                if (element.getValue() == val) {
                    return element;
                }
            }
            throw new IllegalArgumentException("There is no card status for value: " + val);
        }
    }

    @Getter
    @AllArgsConstructor
    public enum Slot {
        DRIVER(0),
        CO_DRIVER(1);

        private int value;

        /**
         * Only 0 and 1 are accepted, matching the single slot bit; other values throw.
         */
        public static Slot getByValue(int val){
            for(Slot element: Slot.values()) {
                if (element.getValue() == val) {
                    return element;
                }
            }
            throw new IllegalArgumentException("There is no slot for value: " + val);
        }
    }
}
