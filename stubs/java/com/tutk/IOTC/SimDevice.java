// Stand-in for the closed camera SDK: the cameras it simulates; see Camera.java.
package com.tutk.IOTC;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One simulated camera and its settings. The cameras are read from a properties file,
 * -Dsimcam.file (default stubs/cameras.properties, which describes the keys); a system property
 * simcam.KEY overrides KEY of the file. A set request changes the settings, so a later get
 * returns the new value; nothing is written back to the file.
 */
public final class SimDevice {
    private static final Map<String, String> DEFAULTS = new HashMap<>();
    private static final int CHUNK = 8192;
    private static final int PATH_SIZE = 72;

    static {
        String[] defaults = {"account", "admin", "model", "LM01", "firmware", "1.0.0.0", "online", "true",
                "lan", "false", "maxSessions", "8", "wifi", "", "timezone", "USA-PST", "timezoneOffset", "-480",
                "timezoneSupport", "1", "upgradeFails", "false", "speakerBusy", "false", "light", "1",
                "lightPeriod", "30", "lightLevel", "3", "siren", "1", "sirenTime", "30", "brightness", "3",
                "contrast", "3", "night", "2", "rotation", "0", "pet", "1", "motionSensitivity", "50",
                "motionDelay", "1"};
        for (int i = 0; i < defaults.length; i += 2) {
            DEFAULTS.put(defaults[i], defaults[i + 1]);
        }
    }

    private static Map<String, SimDevice> world;
    private static Map<String, String> loadedOverrides;
    private static String[] wifiScan;
    private static final Map<Integer, Session> sessions = new ConcurrentHashMap<>();
    private static final Map<Integer, Session> avClients = new ConcurrentHashMap<>();
    private static final AtomicInteger nextId = new AtomicInteger(1);

    final String uid;
    private final Map<String, String> values = new HashMap<>(DEFAULTS);
    private final Map<String, File> files = new HashMap<>();
    private final Set<Camera> talkers = new HashSet<>();

    /** A connected app: its camera object and the file it is being sent, if any. */
    private static final class Session {
        final SimDevice device;
        final Camera camera;
        int transferChannel = -1;
        byte[] file;
        String path;
        int sent = -1;
        int piece;

        Session(SimDevice device, Camera camera) {
            this.device = device;
            this.camera = camera;
        }
    }

    /** A reply to a request, sent delayMs after it. */
    static final class Reply {
        final int type;
        final byte[] data;
        final long delayMs;

        Reply(int type, byte[] data, long delayMs) {
            this.type = type;
            this.data = data;
            this.delayMs = delayMs;
        }
    }

    private SimDevice(String uid, Properties settings, File dir) {
        this.uid = uid;
        String prefix = "camera." + uid + ".";
        for (String key : settings.stringPropertyNames()) {
            if (key.startsWith(prefix + "file.")) {
                files.put(key.substring(prefix.length() + 5), new File(dir, settings.getProperty(key)));
            } else if (key.startsWith(prefix)) {
                values.put(key.substring(prefix.length()), settings.getProperty(key).trim());
            }
        }
        values.putIfAbsent("password", "");
        values.putIfAbsent("apPassword", values.get("password"));
        values.putIfAbsent("latestFirmware", values.get("firmware"));
    }

    /** Read again, with every camera back to its settings, when the simcam.* system properties change. */
    private static synchronized Map<String, SimDevice> world() {
        Map<String, String> overrides = new TreeMap<>();
        for (String key : System.getProperties().stringPropertyNames()) {
            if (key.startsWith("simcam.")) {
                overrides.put(key, System.getProperty(key));
            }
        }
        if (world == null || !overrides.equals(loadedOverrides)) {
            loadedOverrides = overrides;
            Properties settings = new Properties();
            File file = new File(System.getProperty("simcam.file", "stubs/cameras.properties")).getAbsoluteFile();
            try (InputStream in = new FileInputStream(file)) {
                settings.load(in);
            } catch (IOException e) {
                // no settings file: no cameras, unless system properties name some
            }
            for (Map.Entry<String, String> override : overrides.entrySet()) {
                settings.setProperty(override.getKey().substring(7), override.getValue());
            }
            world = new LinkedHashMap<>();
            for (String uid : settings.getProperty("cameras", "").split(",")) {
                if (!uid.trim().isEmpty()) {
                    world.put(uid.trim(), new SimDevice(uid.trim(), settings, file.getParentFile()));
                }
            }
            wifiScan = settings.getProperty("wifi.scan", "").trim().split("\\s*,\\s*");
        }
        return world;
    }

    /** The UIDs of the cameras that exist (the settings' "cameras"). */
    public static Set<String> uids() {
        return world().keySet();
    }

    static SimDevice find(String uid) {
        return uid == null ? null : world().get(uid);
    }

    /** The cameras a LAN search finds. */
    static List<SimDevice> lan() {
        List<SimDevice> found = new ArrayList<>();
        for (SimDevice device : world().values()) {
            if (device.flag("lan")) {
                found.add(device);
            }
        }
        return found;
    }

    static boolean sessionExists(int sid) {
        return sessions.containsKey(sid);
    }

    private int get(String key) {
        return Integer.parseInt(values.get(key));
    }

    private boolean flag(String key) {
        return Boolean.parseBoolean(values.get(key));
    }

    private void set(String key, int value) {
        values.put(key, String.valueOf(value));
    }

    /** "1.0.2.5" as one int, a byte a part, first part highest. */
    private int version(String key) {
        int result = 0;
        for (String part : values.get(key).split("\\.")) {
            result = result << 8 | Integer.parseInt(part) & 0xFF;
        }
        return result;
    }

    /** Reachable over the Internet, or over the LAN it shares with the phone. */
    synchronized boolean reachable() {
        return flag("online") || flag("lan");
    }

    /** Without a Wi-Fi network the camera is in access point mode and also takes apPassword. */
    synchronized boolean accepts(String account, String password) {
        return values.get("account").equals(account) && (values.get("password").equals(password)
                || values.get("wifi").isEmpty() && values.get("apPassword").equals(password));
    }

    /** A new session id, or -1 when maxSessions are open. */
    synchronized int open(Camera camera) {
        int open = 0;
        for (Session session : sessions.values()) {
            open += session.device == this ? 1 : 0;
        }
        if (open >= get("maxSessions")) {
            return -1;
        }
        int sid = nextId.getAndIncrement();
        sessions.put(sid, new Session(this, camera));
        return sid;
    }

    synchronized void close(int sid) {
        Session session = sessions.remove(sid);
        if (session != null) {
            talkers.remove(session.camera);
            avClients.values().removeIf(client -> client == session);
        }
    }

    synchronized int sessionCount() {
        int count = 0;
        for (Session session : sessions.values()) {
            count += session.device == this ? 1 : 0;
        }
        return count;
    }

    synchronized void talk(Camera camera, boolean talking) {
        if (talking) {
            talkers.add(camera);
        } else {
            talkers.remove(camera);
        }
    }

    /** The colour of the picture: red while the siren sounds, warm white while the light is on. */
    synchronized int pictureColor() {
        return get("siren") == 0 ? 0xFFD03030 : get("light") == 0 ? 0xFFFFF0C8 : 0xFF28323C;
    }

    /** The replies to one IO control request from the session sid. */
    synchronized List<Reply> handle(int sid, int type, byte[] req) {
        List<Reply> replies = new ArrayList<>();
        Session session = sessions.get(sid);
        if (session == null) {
            return replies;
        }
        byte[] reply = null;
        switch (type) {
            case 816: // device info: model[16] @0, firmware @32
                reply = new byte[36];
                putText(reply, 0, values.get("model"), 16);
                putInt(reply, 32, version("firmware"));
                break;
            case 832: // Wi-Fi scan: count, then ssid[32], mode, enctype, signal, status per network
                List<String[]> networks = new ArrayList<>();
                for (String entry : wifiScan) {
                    if (!entry.isEmpty()) {
                        networks.add(entry.split(":"));
                    }
                }
                reply = new byte[4 + 36 * networks.size()];
                putInt(reply, 0, networks.size());
                for (int i = 0; i < networks.size(); i++) {
                    String[] network = networks.get(i);
                    putText(reply, 4 + 36 * i, network[0], 32);
                    reply[4 + 36 * i + 32] = 1;
                    reply[4 + 36 * i + 33] = 4;
                    reply[4 + 36 * i + 34] = (byte) Integer.parseInt(network[1]);
                    reply[4 + 36 * i + 35] = (byte) (network[0].equals(values.get("wifi")) ? 1 : 0);
                }
                break;
            case 834: // join ssid[32] @0 (a network the scan finds), then online by UID
                String ssid = text(req, 0, 32);
                boolean known = false;
                for (String entry : wifiScan) {
                    known |= entry.split(":")[0].equals(ssid) && !ssid.isEmpty();
                }
                if (known) {
                    values.put("wifi", ssid);
                    values.put("online", "true");
                }
                reply = ints(known ? 0 : 1);
                break;
            case 836:
                reply = new byte[36];
                putText(reply, 0, values.get("wifi"), 32);
                break;
            case 944: // cbSize @0, support @4, GMT offset in minutes @8, name[256] @12
                set("timezoneOffset", int32(req, 8));
                values.put("timezone", text(req, 12, 256));
                reply = timeZone();
                break;
            case 928:
                reply = timeZone();
                break;
            case 2628: // 0: newer firmware available, 1: up to date
                reply = ints(version("latestFirmware") > version("firmware") ? 0 : 1);
                break;
            case 2048: // download progress 0..100 every 300 ms, or 255 at 60 % when upgradeFails
                for (int percent = 0; percent <= 100; percent += 20) {
                    boolean fail = percent == 60 && flag("upgradeFails");
                    replies.add(new Reply(2049, ints(fail ? 255 : percent), percent * 15L));
                    if (fail) {
                        break;
                    }
                }
                if (!flag("upgradeFails")) {
                    values.put("firmware", values.get("latestFirmware"));
                }
                break;
            case 2586: // light state (0 = on) @0, period in seconds @4
                set("light", int32(req, 0));
                set("lightPeriod", int32(req, 4));
                reply = ints(0);
                break;
            case 2620:
                reply = ints(get("light"), get("lightPeriod"));
                break;
            case 2588:
                set("lightLevel", int32(req, 0));
                reply = ints(0);
                break;
            case 2622:
                reply = ints(get("lightLevel"));
                break;
            case 2624: // siren state (0 = on) @0
                set("siren", int32(req, 0));
                reply = ints(0);
                break;
            case 2626:
                reply = ints(get("siren"), get("sirenTime"));
                break;
            case 2646: // 0 while the speaker is busy: siren on or another app talking
                boolean busy = flag("speakerBusy") || get("siren") == 0 || talkers.size() > (talkers.contains(session.camera) ? 1 : 0);
                reply = ints(busy ? 0 : 1);
                break;
            case 2636: // account[32] @0, password[32] @32
                values.put("account", text(req, 0, 32));
                values.put("password", text(req, 32, 32));
                reply = ints(0);
                break;
            case 2592:
                set("pet", int32(req, 0));
                reply = ints(0);
                break;
            case 2596:
                reply = ints(get("pet"));
                break;
            case 2610:
                set("motionDelay", int32(req, 0));
                reply = ints(0);
                break;
            case 2612:
                reply = ints(get("motionDelay"));
                break;
            case 804: // sets with int channel @0, byte value @4
            case 880:
            case 1540:
            case 1544:
            case 1826:
                set(byteSetting(type), req[4]);
                reply = type == 880 || type == 1826 ? ints(int32(req, 0), 0) : ints(0);
                break;
            case 806: // their gets: int channel @0, byte value @4
            case 882:
            case 1538:
            case 1542:
            case 1828:
                reply = ints(int32(req, 0), get(byteSetting(type)));
                break;
            case 0x7F000004: // file download: channel @0, path[72] @4, type @76
                session.path = text(req, 4, PATH_SIZE);
                File file = files.get(session.path);
                byte status = (byte) 0xFF;
                session.file = null;
                try {
                    if (file != null) {
                        session.file = Files.readAllBytes(file.toPath());
                        session.sent = -1;
                        status = req[76];
                        if (session.transferChannel < 0) {
                            session.transferChannel = nextId.getAndIncrement();
                        }
                    }
                } catch (IOException e) {
                    session.file = null;
                }
                reply = ints(int32(req, 0), session.transferChannel, status);
                break;
            default: // requests this camera doesn't answer
                break;
        }
        if (reply != null) {
            replies.add(new Reply(type + 1, reply, 0));
        }
        return replies;
    }

    private static String byteSetting(int type) {
        switch (type) {
            case 804:
            case 806:
                return "motionSensitivity";
            case 880:
            case 882:
                return "rotation";
            case 1540:
            case 1538:
                return "brightness";
            case 1544:
            case 1542:
                return "contrast";
            default:
                return "night";
        }
    }

    private byte[] timeZone() {
        byte[] reply = new byte[268];
        putInt(reply, 0, reply.length);
        putInt(reply, 4, get("timezoneSupport"));
        putInt(reply, 8, get("timezoneOffset"));
        putText(reply, 12, values.get("timezone"), 256);
        return reply;
    }

    /** Opens the file transfer on channel of session sid: an AV client index, or -1. */
    static int startClient(int sid, int channel, String account, String password) {
        Session session = sessions.get(sid);
        if (session == null || session.transferChannel != channel || channel < 0 || !session.device.accepts(account, password)) {
            return -1;
        }
        int index = nextId.getAndIncrement();
        avClients.put(index, session);
        return index;
    }

    static void stopClient(int index) {
        avClients.remove(index);
    }

    /**
     * The next piece of the file being sent to client index, or -1 when there is none. The first
     * piece starts with the 72-byte path; info[12] marks the first piece, info[13] the last.
     */
    static int receive(int index, byte[] buf, int bufSize, byte[] info, int[] pieceIndex) {
        Session session = avClients.get(index);
        if (session == null) {
            return -1;
        }
        synchronized (session.device) {
            byte[] file = session.file;
            if (file == null || session.sent >= file.length) {
                return -1;
            }
            boolean first = session.sent < 0;
            int offset = first ? PATH_SIZE : 0;
            int from = Math.max(session.sent, 0);
            int size = Math.min(Math.min(CHUNK, bufSize) - offset, file.length - from);
            if (first) {
                Arrays.fill(buf, 0, PATH_SIZE, (byte) 0);
                putText(buf, 0, session.path, PATH_SIZE);
            }
            System.arraycopy(file, from, buf, offset, size);
            session.sent = from + size;
            info[12] = (byte) (first ? 1 : 0);
            info[13] = (byte) (session.sent >= file.length ? 1 : 0);
            session.piece = first ? 0 : session.piece + 1;
            pieceIndex[0] = session.piece;
            return offset + size;
        }
    }

    static void putInt(byte[] buf, int offset, int value) {
        for (int i = 0; i < 4; i++) {
            buf[offset + i] = (byte) (value >>> 8 * i);
        }
    }

    static int int32(byte[] buf, int offset) {
        return (buf[offset] & 0xFF) | (buf[offset + 1] & 0xFF) << 8 | (buf[offset + 2] & 0xFF) << 16 | buf[offset + 3] << 24;
    }

    /** Little-endian ints, one after another. */
    private static byte[] ints(int... values) {
        byte[] result = new byte[4 * values.length];
        for (int i = 0; i < values.length; i++) {
            putInt(result, 4 * i, values[i]);
        }
        return result;
    }

    private static void putText(byte[] buf, int offset, String text, int size) {
        byte[] bytes = text.getBytes();
        System.arraycopy(bytes, 0, buf, offset, Math.min(bytes.length, size - 1));
    }

    private static String text(byte[] buf, int offset, int size) {
        int end = offset;
        while (end < offset + size && end < buf.length && buf[end] != 0) {
            end++;
        }
        return new String(buf, offset, end - offset);
    }
}
