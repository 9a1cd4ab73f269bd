// Stand-in for the camera cloud servers (see CloudServer): everything the replacement server
// knows. It starts empty but for the UIDs it grants (the cameras the camera stand-in makes); tests (or CloudServer's command line) put accounts, devices, plans,
// events and settings in through the methods below, and the app's own calls change the rest.
package cloudstub;

import com.tutk.IOTC.SimDevice;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** In-memory state of the replacement cloud. Lock on the instance for compound changes. */
public class CloudState {

    public static class Account {
        public int id;
        public String email, password, nickname;
    }

    public static class Device {
        public String uid;
        public int owner, deviceType;
        public Map<String, Object> info = new LinkedHashMap<>();
    }

    /** A paid plan; only addContract makes one. */
    public static class Contract {
        public int id, owner, productId, keepDays;
        public long expires;
    }

    /** A contract put on a device: the device then has a plan until the contract expires. */
    public static class Binding {
        public int id, contract;
        public String device;
        public long startTime;
    }

    public static class Event {
        public int id, type;
        public String device, url = "", key;
        public long startTime;
        public boolean archived;
        public byte[] image, clip;
    }

    public static class Share {
        public int id, owner, state;
        public String device, mail, nickname, note;
    }

    public static class Token {
        public String access, refresh;
        public int account;
        public long expires;
    }

    public final Map<Integer, Account> accounts = new LinkedHashMap<>();
    public final Map<String, String> clients = new LinkedHashMap<>();
    /** One-time login codes: code to account id. */
    public final Map<String, Integer> codes = new LinkedHashMap<>();
    public final Map<String, Token> tokens = new LinkedHashMap<>();
    public final Map<String, Token> refreshTokens = new LinkedHashMap<>();
    public final Map<String, Device> devices = new LinkedHashMap<>();
    /**
     * UIDs the cloud grants: the cameras the camera stand-in makes (its settings' "cameras", see
     * stubs/cameras.properties) and those addDevice puts in; adding or updating another is refused.
     */
    public final Set<String> granted = new LinkedHashSet<>(SimDevice.uids());
    public final Map<Integer, Contract> contracts = new LinkedHashMap<>();
    public final Map<Integer, Binding> bindings = new LinkedHashMap<>();
    public final Map<Integer, Event> events = new LinkedHashMap<>();
    public final Map<Integer, Share> shares = new LinkedHashMap<>();
    /** Plain stored records of the other /api/v1 collections, by collection name then id. */
    public final Map<String, Map<Integer, Map<String, Object>>> records = new LinkedHashMap<>();
    /** Error code the device-add call answers for a UID, as a real device could cause. */
    public final Map<String, Integer> addErrors = new LinkedHashMap<>();
    /** Push registration server: client parameters by udid, and each udid's device mapping. */
    public final Map<String, Map<String, String>> pushClients = new LinkedHashMap<>();
    public final Map<String, List<Object>> pushMappings = new LinkedHashMap<>();
    /** Firmware releases by "vendor/product". */
    public final Map<String, Map<String, Object>> firmware = new LinkedHashMap<>();
    public final List<String> adUrls = new ArrayList<>();
    public final List<byte[]> adImages = new ArrayList<>();
    public final Map<String, String> serials = new LinkedHashMap<>();
    public boolean online = true;
    public String playbackDomain = "localhost";
    private int nextId = 1;
    private final SecureRandom random = new SecureRandom();

    public synchronized void reset() {
        for (Map<?, ?> m : new Map<?, ?>[] {accounts, clients, codes, tokens, refreshTokens, devices,
                contracts, bindings, events, shares, records, addErrors, pushClients, pushMappings,
                firmware, serials}) {
            m.clear();
        }
        adUrls.clear();
        adImages.clear();
        granted.clear();
        granted.addAll(SimDevice.uids());
        online = true;
        playbackDomain = "localhost";
    }

    synchronized int newId() {
        return nextId++;
    }

    synchronized String secret() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    public synchronized int addAccount(String email, String password) {
        Account a = new Account();
        a.id = newId();
        a.email = email;
        a.password = password;
        a.nickname = email.substring(0, Math.max(0, email.indexOf('@')));
        accounts.put(a.id, a);
        return a.id;
    }

    public synchronized Account account(String email) {
        for (Account a : accounts.values()) if (a.email.equalsIgnoreCase(email)) return a;
        return null;
    }

    /** Registers an OAuth client the token refresh accepts. */
    public synchronized void addClient(String id, String secret) {
        clients.put(id, secret);
    }

    /** Signs the account in directly, as the login page would; returns the access token. */
    public synchronized String issueToken(String email) {
        return issue(account(email).id).access;
    }

    synchronized Token issue(int accountId) {
        Token t = new Token();
        t.access = secret();
        t.refresh = secret();
        t.account = accountId;
        t.expires = System.currentTimeMillis() + 7200_000L;
        tokens.put(t.access, t);
        refreshTokens.put(t.refresh, t);
        return t;
    }

    synchronized void revoke(Token t) {
        tokens.remove(t.access);
        refreshTokens.remove(t.refresh);
    }

    /** A camera already added to the account, as the add-device flow leaves it. */
    public synchronized Device addDevice(String email, String uid, String nickname, String password) {
        Device d = new Device();
        d.uid = uid;
        d.owner = account(email).id;
        d.deviceType = 1;
        d.info.put("nickname", nickname);
        d.info.put("channel", 0);
        d.info.put("username", "admin");
        d.info.put("password", password);
        devices.put(uid, d);
        granted.add(uid);
        return d;
    }

    /** A paid plan bought by the account, keeping recordings keepDays, valid validDays. */
    public synchronized int addContract(String email, int productId, int keepDays, int validDays) {
        Contract c = new Contract();
        c.id = newId();
        c.owner = account(email).id;
        c.productId = productId;
        c.keepDays = keepDays;
        c.expires = System.currentTimeMillis() + validDays * 86_400_000L;
        contracts.put(c.id, c);
        return c.id;
    }

    /** Puts a contract on a device; returns the binding id, or -1 when the rules refuse it. */
    public synchronized int bind(int contractId, String uid) {
        Contract c = contracts.get(contractId);
        Device d = devices.get(uid);
        if (c == null || d == null || d.owner != c.owner || bindingOfContract(contractId) != null
                || plan(uid) != null) {
            return -1;
        }
        Binding b = new Binding();
        b.id = newId();
        b.contract = contractId;
        b.device = uid;
        b.startTime = System.currentTimeMillis();
        bindings.put(b.id, b);
        return b.id;
    }

    synchronized Binding bindingOfContract(int contractId) {
        for (Binding b : bindings.values()) if (b.contract == contractId) return b;
        return null;
    }

    /** The device's binding to an unexpired contract, or null: no plan. */
    public synchronized Binding plan(String uid) {
        for (Binding b : bindings.values()) {
            Contract c = contracts.get(b.contract);
            if (b.device.equals(uid) && c != null && c.expires > System.currentTimeMillis()) return b;
        }
        return null;
    }

    /**
     * An event the camera uploaded, with its JPEG and clip (either may be null). Without a plan
     * on the device it is archived, as the app expects of unsubscribed cameras.
     */
    public synchronized int addEvent(String uid, int type, long startMs, byte[] jpeg, byte[] clip) {
        Event e = new Event();
        e.id = newId();
        e.device = uid;
        e.type = type;
        e.startTime = startMs;
        e.archived = plan(uid) == null;
        e.image = jpeg;
        e.clip = clip;
        e.key = secret();
        events.put(e.id, e);
        return e.id;
    }

    /** Makes adding this UID fail with the code a device-side failure gives (4006, 5002...). */
    public synchronized void setAddError(String uid, int code) {
        addErrors.put(uid, code);
    }

    /** The firmware release the version check reports for vendor and product. */
    public synchronized void setFirmware(String vendor, String product, String version,
                                         String description, String fileChecksum) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("description", description);
        r.put("version", version);
        r.put("file_checksum", fileChecksum);
        firmware.put(vendor + "/" + product, r);
    }

    public synchronized void addAd(String adUrl, byte[] jpeg) {
        adUrls.add(adUrl);
        adImages.add(jpeg);
    }

    public synchronized void setSerial(String uid, String serial) {
        serials.put(uid, serial);
    }

    /** When false the connectivity probe answers 503, as with no network. */
    public synchronized void setOnline(boolean online) {
        this.online = online;
    }

    public synchronized void setPlaybackDomain(String host) {
        playbackDomain = host;
    }

    boolean owns(Account a, String uid) {
        Device d = devices.get(uid);
        return d != null && d.owner == a.id;
    }

    boolean sharedTo(Account a, String uid) {
        for (Share s : shares.values()) {
            if (s.device.equals(uid) && s.state == 1 && s.mail.equalsIgnoreCase(a.email)) return true;
        }
        return false;
    }

    /** Removes a device and everything hanging on it. */
    synchronized void removeDevice(String uid) {
        devices.remove(uid);
        events.values().removeIf(e -> e.device.equals(uid));
        bindings.values().removeIf(b -> b.device.equals(uid));
        shares.values().removeIf(s -> s.device.equals(uid));
        for (Map<Integer, Map<String, Object>> coll : records.values()) {
            coll.values().removeIf(r -> uid.equals(r.get("device")));
        }
    }
}
