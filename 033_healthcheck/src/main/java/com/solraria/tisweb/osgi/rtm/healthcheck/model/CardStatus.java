/*
 * Value object pairing one account ID and a host name with that account's company card numbers.
 * All three fields are final and take part in equals and hashCode, so instances built from equal
 * inputs behave as the same key in sets and maps.
 */
package com.solraria.tisweb.osgi.rtm.healthcheck.model;

import java.util.List;

public final class CardStatus {
    private final int accountId;
    private final String hostName;
    /**
     * The list is kept as passed in. Changing it afterwards changes the results of equals and
     * hashCode, and an instance already stored in a hash set or map would then no longer be found.
     */
    private final List<String> companyCardNumbers;

    public CardStatus(final int accountId, final String hostName, final List<String> companyCardNumbers) {
        this.accountId = accountId;
        this.hostName = hostName;
        this.companyCardNumbers = companyCardNumbers;
    }

    public int getAccountId() {
        return this.accountId;
    }

    public String getHostName() {
        return this.hostName;
    }

    public List<String> getCompanyCardNumbers() {
        return this.companyCardNumbers;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof CardStatus)) return false;
        final CardStatus other = (CardStatus) o;
        if (this.getAccountId() != other.getAccountId()) return false;
        final Object this$hostName = this.getHostName();
        final Object other$hostName = other.getHostName();
        // Null-safe comparison: two null host names count as equal, while a null and a non-null do
        // not.
        if (this$hostName == null ? other$hostName != null : !this$hostName.equals(other$hostName)) return false;
        final Object this$companyCardNumbers = this.getCompanyCardNumbers();
        final Object other$companyCardNumbers = other.getCompanyCardNumbers();
        // Lists compare by the List contract, element by element in order, so the same card
        // numbers in a different order make the objects unequal.
        if (this$companyCardNumbers == null ? other$companyCardNumbers != null : !this$companyCardNumbers.equals(other$companyCardNumbers))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Each field is folded in as result*59 + fieldHash, with 43 standing for a null. For
        // example, accountId 7 with a null host and a null list gives ((1*59+7)*59+43)*59+43 =
        // 232326.
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + this.getAccountId();
        final Object $hostName = this.getHostName();
        result = result * PRIME + ($hostName == null ? 43 : $hostName.hashCode());
        final Object $companyCardNumbers = this.getCompanyCardNumbers();
        result = result * PRIME + ($companyCardNumbers == null ? 43 : $companyCardNumbers.hashCode());
        return result;
    }

    public String toString() {
        return "CardStatus(accountId=" + this.getAccountId() + ", hostName=" + this.getHostName() + ", companyCardNumbers=" + this.getCompanyCardNumbers() + ")";
    }
}
