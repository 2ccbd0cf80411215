package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.time.Instant;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Control activity data
 *
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class ControlActivityData implements Serializable, Signable {

    /**
     * Type of activity performed during control.
     */
    private ControlType controlType;
    /**
     * Time of the control activity
     */
    private Instant controlTime;
    /**
     * CardNumber of the card used for the activity
     */
    private CardIdentifier controlCardNumber;
    /**
     * VehicleRegistrationIdentification associated to the CardNumber
     */
    private VehicleRegistrationIdentification controlVehicleRegistration;
    /**
     * First timestamp from which the data was downloaded
     */
    private Instant controlDownloadPeriodBegin;
    /**
     * Last timestamp from which the data was downloaded
     */
    private Instant controlDownloadPeriodEnd;

    /**
     * Signature valid information.
     */
    private boolean signatureVerified;

    /**
     * The identifier is a fixed constant for this type, so every instance reports the same value
     * regardless of its content.
     */
    @Override
    public String getIdentifier() {
        return "0508";
    }

    /**
     * The time of the control activity.
     * @return optional
     */
    public Optional<Instant> getControlTime() {
        // Getter overrides the Lombok one, so a missing control time comes back as an empty
        // Optional rather than null; the field itself may still be null.
        return Optional.ofNullable(controlTime);
    }

    /**
     * The begin of the download period.
     * @return optional
     */
    public Optional<Instant> getControlDownloadPeriodBegin() {
        // Wraps a possibly null begin so callers must handle an absent period start.
        return Optional.ofNullable(controlDownloadPeriodBegin);
    }

    /**
     * The end of the download period.
     * @return optional
     */
    public Optional<Instant> getControlDownloadPeriodEnd() {
        // Wraps a possibly null end; begin and end are unwrapped independently, so one may be
        // present without the other.
        return Optional.ofNullable(controlDownloadPeriodEnd);
    }

}
