package com.solraria.tisweb.osgi.rtm.authentication.enums;

/**
 * Neither the constant names nor this code state units or a use for DELAY_FACTOR.
 */
public enum RetryPolicyConfig {
    /**
     * Delay before the first retry, in milliseconds.
     */
    FIRST_TRY_AFTER_IN_MILLISECONDS(200),

    /**
     * Delay before each further retry, in milliseconds.
     */
    NEXT_DELAYS_IN_MILLISECONDS(2_000),

    /**
     * Maximum number of retry attempts.
     */
    RETRY_ATTEMPTS(40),

    DELAY_FACTOR(10);

    private int value;

    RetryPolicyConfig(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
