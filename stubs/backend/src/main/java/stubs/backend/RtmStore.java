package stubs.backend;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Stand-in for the RTM backend's database (health-check services, company cards, DLDs and
 * reminders). Kept in {@code <data>/rtm.json} and rewritten after every change. On first start
 * every known user's account gets one online DLD with one due remote-download reminder.
 */
public class RtmStore {

    /** A registered authentication client service: one per account and host. */
    public static class Service {
        public int authServiceId;
        public int accountId;
        public String hostName;
        public String version;
        public boolean expired;
        public long lastUpdateMillis;
    }

    /** A company card known to the backend, keyed by the card's extended serial number. */
    public static class CompanyCard {
        public int accountId;
        public String hostComputer;
        public String companyCardNumber;
        public String companyCardSerialNumber;
        public long expiryDateMillis;
        public String memberStateCode;
        /** Host that last reported the card connected, and when. */
        public String seenOnHost;
        public long seenAtMillis;
    }

    /** A vehicle unit reachable through a DLD (download device) of an account. */
    public static class Dld {
        public int accountId;
        public String serialId;
        public String vehicleRegistrationNumber;
        public String vehicleIdentificationNumber;
        public boolean online = true;
    }

    /** A due remote download of a vehicle; done once its RDAG has arrived. */
    public static class Reminder {
        public String reminderId;
        public int accountId;
        public String serialId;
        public boolean done;
        public long downloadTimestamp;
        /** Last failure code reported through the task status, 0 for none. */
        public int lastFailureCode;
    }

    public static class Data {
        public int nextServiceId = 1;
        public List<Service> services = new ArrayList<>();
        public List<CompanyCard> companyCards = new ArrayList<>();
        public List<Dld> dlds = new ArrayList<>();
        public List<Reminder> reminders = new ArrayList<>();
    }

    public static final String DUMMY_CARD_NUMBER = "New Company Card";

    private final Backend backend;
    private final Path file;
    private final Data data;

    private static final java.util.Map<Backend, RtmStore> STORES = new java.util.IdentityHashMap<>();

    /** The one store of a backend, shared by the RTM endpoint classes. */
    public static synchronized RtmStore of(Backend backend) throws IOException {
        RtmStore store = STORES.get(backend);
        if (store == null) {
            store = new RtmStore(backend);
            STORES.put(backend, store);
        }
        return store;
    }

    private RtmStore(Backend backend) throws IOException {
        this.backend = backend;
        this.file = backend.dataDir().resolve("rtm.json");
        if (Files.exists(file)) {
            data = backend.json().readValue(file.toFile(), Data.class);
        } else {
            data = new Data();
            for (Accounts.User user : backend.accounts().users()) {
                if (data.dlds.stream().anyMatch(d -> d.accountId == user.accountId)) {
                    continue;
                }
                Dld dld = new Dld();
                dld.accountId = user.accountId;
                dld.serialId = "DLD" + user.accountId;
                dld.vehicleRegistrationNumber = "RTM-" + user.accountId;
                dld.vehicleIdentificationNumber = String.format("VIN%014d", user.accountId);
                data.dlds.add(dld);
                Reminder reminder = new Reminder();
                reminder.reminderId = "R" + user.accountId + "-1";
                reminder.accountId = user.accountId;
                reminder.serialId = dld.serialId;
                data.reminders.add(reminder);
            }
            save();
        }
    }

    public synchronized Data data() {
        return data;
    }

    public synchronized void save() throws IOException {
        backend.json().writerWithDefaultPrettyPrinter().writeValue(file.toFile(), data);
    }

    /** Parses "1,2,3" into account ids; blanks are skipped. */
    public static List<Integer> ids(String list) {
        if (list == null || list.isBlank()) {
            return List.of();
        }
        return Arrays.stream(list.split(",")).map(String::trim).filter(s -> !s.isEmpty())
                .map(Integer::valueOf).collect(Collectors.toList());
    }

    /** The account ids a user may act for: its own and its sub-accounts. */
    public static List<Integer> allowed(Accounts.User user) {
        List<Integer> ids = new ArrayList<>(user.subAccountIds);
        ids.add(user.accountId);
        return ids;
    }

    public synchronized Optional<CompanyCard> card(String serial) {
        return data.companyCards.stream().filter(c -> c.companyCardSerialNumber.equals(serial)).findFirst();
    }

    public synchronized Optional<Dld> dld(String serialId) {
        return data.dlds.stream().filter(d -> d.serialId.equals(serialId)).findFirst();
    }

    public synchronized Optional<Reminder> reminder(String id) {
        return data.reminders.stream().filter(r -> r.reminderId.equals(id)).findFirst();
    }

    public synchronized List<Reminder> reminders(Collection<String> ids) {
        return data.reminders.stream().filter(r -> ids.contains(r.reminderId)).collect(Collectors.toList());
    }
}
