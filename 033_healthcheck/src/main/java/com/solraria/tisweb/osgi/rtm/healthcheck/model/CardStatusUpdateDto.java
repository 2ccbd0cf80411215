/*
 * Carrier that maps each related account ID of one host to its card numbers, together with that
 * host's name. Both fields are set only by the two-argument constructor. equals and hashCode use
 * both fields, and a null field equals only another null.
 */
package com.solraria.tisweb.osgi.rtm.healthcheck.model;

import java.util.List;
import java.util.Map;

/**
 * DTO with the card numbers per related account ID of a host
 *
 */
public final class CardStatusUpdateDto {

    /**
     * Keys are account IDs and values are the card numbers for that account. The map and its lists
     * are kept as passed in, so later changes to them show through the getter and alter the
     * results of equals and hashCode.
     */
    private final Map<Integer, List<String>> relatedAccountIdWithCardNumber;
    private final String hostname;


    public Map<Integer, List<String>> getRelatedAccountIdWithCardNumber() {
        return this.relatedAccountIdWithCardNumber;
    }

    public String getHostname() {
        return this.hostname;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof CardStatusUpdateDto)) return false;
        final CardStatusUpdateDto other = (CardStatusUpdateDto) o;
        final Object this$relatedAccountIdWithCardNumber = this.getRelatedAccountIdWithCardNumber();
        final Object other$relatedAccountIdWithCardNumber = other.getRelatedAccountIdWithCardNumber();
        // Map equality follows the Map contract: the same key set and equal value lists for each
        // key, whatever the iteration order. Each value list is still compared in order.
        if (this$relatedAccountIdWithCardNumber == null ? other$relatedAccountIdWithCardNumber != null : !this$relatedAccountIdWithCardNumber.equals(other$relatedAccountIdWithCardNumber))
            return false;
        final Object this$hostname = this.getHostname();
        final Object other$hostname = other.getHostname();
        if (this$hostname == null ? other$hostname != null : !this$hostname.equals(other$hostname)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same 59-prime scheme as CardStatus, with 43 for a null. For example, both
        // fields null gives (1*59+43)*59+43 = 6061.
        final int PRIME = 59;
        int result = 1;
        final Object $relatedAccountIdWithCardNumber = this.getRelatedAccountIdWithCardNumber();
        result = result * PRIME + ($relatedAccountIdWithCardNumber == null ? 43 : $relatedAccountIdWithCardNumber.hashCode());
        final Object $hostname = this.getHostname();
        result = result * PRIME + ($hostname == null ? 43 : $hostname.hashCode());
        return result;
    }

    public String toString() {
        return "CardStatusUpdateDto(relatedAccountIdWithCardNumber=" + this.getRelatedAccountIdWithCardNumber() + ", hostname=" + this.getHostname() + ")";
    }

    public CardStatusUpdateDto(final Map<Integer, List<String>> relatedAccountIdWithCardNumber, final String hostname) {
        this.relatedAccountIdWithCardNumber = relatedAccountIdWithCardNumber;
        this.hostname = hostname;
    }
}
