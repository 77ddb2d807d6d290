// Stand-in for the Wi-Fi plugs behind the xlink SDK stand-in: each answers the app's pipe frames from its own state.
package io.xlink.wifi.sdk;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SimulatedPlug {
    private static final ScheduledExecutorService EXEC = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "xlink-sdk");
        t.setDaemon(true);
        return t;
    });
    private static final Map<String, SimulatedPlug> PLUGS = new LinkedHashMap<>();
    private static final Pattern VERSION = Pattern.compile("(?<![\\d.])(\\d)\\.(\\d)\\.(\\d)\\.(\\d)(?!\\d)");
    private static final long MIN = 60000, SLOT = 1800000, DAY = 86400000;
    private static volatile Thread execThread;
    private static long offset;
    private static int lastId;

    static {
        EXEC.execute(() -> execThread = Thread.currentThread());
        EXEC.scheduleWithFixedDelay(() -> run(SimulatedPlug::tick), 1, 1, TimeUnit.SECONDS);
    }

    final String mac;
    final int id;
    String auth;
    private boolean online = true, joined, on;
    private double load;
    private int version = 1000;
    private final TreeMap<Integer, byte[]> timers = new TreeMap<>();
    private long cdEnd, acc, checked;
    private byte cdAct;
    private final Map<Long, double[]> slots = new HashMap<>();
    private byte[] calibration = {0, 0};

    private SimulatedPlug(String mac, boolean joined) {
        this.mac = mac;
        this.joined = joined;
        id = ++lastId;
        acc = checked = now();
    }

    // ---- for tests and the SmartLink stand-in ----

    /** Adds a plug already on the network (off, 0 W, firmware 1.0.0.0); returns its MAC as XDevice writes it. */
    public static String add(String mac) {
        return call(() -> put(norm(mac), true).mac);
    }

    /** Adds a plug that waits for SmartLink to put it on the network. */
    public static String addWaiting(String mac) {
        return call(() -> put(norm(mac), false).mac);
    }

    /** SmartLink: puts the first waiting plug (or a new one) on the network and reports its MAC, or null with no SSID. */
    public static void setUpOne(String ssid, Consumer<String> done) {
        run(() -> {
            if (ssid == null || ssid.isEmpty()) {
                done.accept(null);
                return;
            }
            SimulatedPlug p = null;
            for (SimulatedPlug q : PLUGS.values())
                if (!q.joined && p == null)
                    p = q;
            if (p == null)
                p = put(String.format("%012X", new Random().nextLong() & 0xFFFFFFFFFFFFL), false);
            p.joined = true;
            done.accept(p.mac);
        });
    }

    public static SimulatedPlug get(String mac) {
        return call(() -> PLUGS.get(norm(mac)));
    }

    public static void setLoad(String mac, double watts) {
        call(() -> {
            SimulatedPlug p = PLUGS.get(norm(mac));
            p.advance(now());
            return p.load = watts;
        });
    }

    /** Unplugs (false) or plugs back in (true): an unplugged plug answers nothing. */
    public static void setOnline(String mac, boolean online) {
        call(() -> {
            PLUGS.get(norm(mac)).online = online;
            if (online)
                XlinkAgent.getInstance().reconnecting(norm(mac));
            return null;
        });
    }

    /** The plug's own button: switches it and pushes the new state to the app. */
    public static void setSwitch(String mac, boolean on) {
        call(() -> {
            SimulatedPlug p = PLUGS.get(norm(mac));
            p.advance(now());
            p.turn(on);
            return null;
        });
    }

    /** Moves every plug's clock forward, running the timers, countdowns and energy records it passes. */
    public static void advanceClock(long ms) {
        call(() -> {
            offset += ms;
            tick();
            return null;
        });
    }

    /** Waits until the SDK's worker has run everything queued so far. */
    public static void awaitIdle() {
        call(() -> null);
    }

    public boolean isOn() {
        return call(() -> on);
    }

    public int timerCount() {
        return call(timers::size);
    }

    public int countdownSeconds() {
        return call(() -> left(now()));
    }

    public String getVersion() {
        return call(() -> String.join(".", String.valueOf(version).split("")));
    }

    /** The energy used on one local day, today's so far included. */
    public double kwh(LocalDate day) {
        return call(() -> {
            advance(now());
            return dayWh(day) / 1000;
        });
    }

    // ---- for XlinkAgent ----

    static void reset() {
        call(() -> {
            PLUGS.clear();
            offset = 0;
            return null;
        });
    }

    static void run(Runnable r) {
        EXEC.execute(() -> {
            try {
                r.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        });
    }

    static SimulatedPlug find(String mac) {
        return PLUGS.get(mac);
    }

    static List<SimulatedPlug> onNetwork() {
        List<SimulatedPlug> list = new ArrayList<>();
        for (SimulatedPlug p : PLUGS.values())
            if (p.reachable())
                list.add(p);
        return list;
    }

    boolean reachable() {
        return online && joined;
    }

    XDevice device(String productId) {
        XDevice d = new XDevice();
        d.mac = mac;
        d.productId = productId;
        d.deviceId = id;
        d.init = auth != null;
        // Every simulated plug reports the loopback address, whereas a plug found on a real LAN
        // reports its own address.
        d.address = InetAddress.getLoopbackAddress();
        return d;
    }

    /** Answers one frame from the app, or returns null for a frame that has no reply. */
    byte[] handle(byte[] d) {
        long now = now();
        advance(now);
        if (d.length < 5)
            return null;
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        int cmd = d[4];
        LocalDate today = today(now);
        switch (cmd) {
            case 0x61:
                on = (d[6] & 2) != 0;
                o.write(st());
                break;
            case 0x0D:
                o.write(st());
                put(o, power(on ? load : 0), 4);
                break;
            case 0x12:
                int minutes = d[5] & 0xFF;
                if (minutes > 0) {
                    cdEnd = now + minutes * MIN;
                    cdAct = d[6];
                }
                o.write(minutes > 0 ? 0 : 1);
                break;
            case 0x13:
                o.write(cdEnd > 0 ? 0 : 1);
                cdEnd = 0;
                break;
            case 0x14:
                int s = left(now);
                o.write(s / 100);
                o.write(s % 100);
                o.write(s > 0 ? cdAct : 0);
                break;
            case 0x0C:
                put(o, energy(dayWh(today)), 3);
                break;
            case 0x07:
            case 0x08:
                int per = cmd == 0x08 ? 1 : 2;
                for (long i = today.toEpochDay() * 48; i < today.toEpochDay() * 48 + 48; i += per) {
                    double wh = 0, ms = 0;
                    for (long k = i; k < i + per; k++) {
                        double[] slot = slots.get(k);
                        if (slot != null) {
                            wh += slot[0];
                            ms += slot[1];
                        }
                    }
                    put(o, ms == 0 ? 0xFFFFFFFFL : power(wh * 3600000 / ms), 4);
                }
                break;
            case 0x0B:
                LocalDate jan1 = LocalDate.of(2000 + (d[5] & 0xFF), 1, 1);
                LocalDate sunday = jan1.minusDays(jan1.getDayOfWeek().getValue() % 7).plusWeeks((d[6] & 0xFF) - 1);
                for (int i = 0; i < 7; i++)
                    put(o, energy(recordWh(sunday.plusDays(i), today)), 3);
                break;
            case 0x0A:
                LocalDate first = LocalDate.of(2000 + (d[5] & 0xFF), d[6], 1);
                for (int i = 0; i < first.lengthOfMonth(); i++)
                    put(o, energy(recordWh(first.plusDays(i), today)), 3);
                break;
            case 0x09:
                for (int m = 1; m <= 12; m++) {
                    LocalDate day = LocalDate.of(2000 + (d[5] & 0xFF), m, 1);
                    double wh = 0;
                    for (int i = 0; i < day.lengthOfMonth(); i++)
                        wh += recordWh(day.plusDays(i), today);
                    put(o, energy(wh), 3);
                }
                break;
            case 0x11:
                o.write(version / 100);
                o.write(version % 100);
                break;
            case 0x10:
                o.write(upgrade(new String(d, 6, d.length - 6, StandardCharsets.ISO_8859_1)) ? 0 : 1);
                o.write(0);
                break;
            case 0x03:
            case 0x04:
                boolean ok = timers.containsKey((int) d[5]) || cmd == 0x03 && timers.size() < 6;
                if (ok)
                    timers.put((int) d[5], d.clone());
                o.write(d[5]);
                o.write(ok ? 0 : 1);
                break;
            case 0x06:
                o.write(d[5]);
                o.write(timers.remove((int) d[5]) != null ? 0 : 1);
                break;
            case 0x05:
                o.write(timers.size());
                for (byte[] t : timers.values())
                    o.write(t, 0, t.length);
                break;
            case 0x0E:
                o.write(calibration, 0, 2);
                break;
            case 0x0F:
                calibration = Arrays.copyOfRange(d, 5, 7);
                o.write(0);
                break;
            default:
                // 0x15 (set time zone) has no reply: the plug keeps the JVM's clock and zone.
                return null;
        }
        return frame(d[0], d[1], cmd, o.toByteArray());
    }

    // ---- state over time ----

    private static SimulatedPlug put(String mac, boolean joined) {
        SimulatedPlug p = new SimulatedPlug(mac, joined);
        PLUGS.put(mac, p);
        return p;
    }

    private static String norm(String mac) {
        return mac.replaceAll("[:-]", "").toUpperCase();
    }

    private static <T> T call(Callable<T> c) {
        try {
            return Thread.currentThread() == execThread ? c.call() : EXEC.submit(c).get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static long now() {
        return System.currentTimeMillis() + offset;
    }

    private static long local(long ms) {
        return ms + TimeZone.getDefault().getOffset(ms);
    }

    private static LocalDate today(long now) {
        return LocalDate.ofEpochDay(Math.floorDiv(local(now), DAY));
    }

    private static void tick() {
        for (SimulatedPlug p : new ArrayList<>(PLUGS.values()))
            p.advance(now());
    }

    /** Runs the plug up to the given time: each minute's timers, the countdown's end, and energy use. */
    private void advance(long now) {
        while (true) {
            long minute = (checked / MIN + 1) * MIN;
            long t = cdEnd > 0 && cdEnd < minute ? cdEnd : minute;
            if (t > now)
                break;
            account(t);
            if (t == cdEnd) {
                cdEnd = 0;
                turn((cdAct & 2) != 0);
            } else {
                checked = t;
                fireTimers(t);
            }
        }
        account(now);
    }

    private void account(long t) {
        while (acc < t) {
            long slot = Math.floorDiv(local(acc), SLOT);
            long end = (slot + 1) * SLOT - TimeZone.getDefault().getOffset(acc);
            end = end <= acc ? t : Math.min(t, end);
            double[] s = slots.computeIfAbsent(slot, k -> new double[2]);
            if (on)
                s[0] += load * (end - acc) / 3600000;
            s[1] += end - acc;
            acc = end;
        }
    }

    /** Timer frames as the app sent them: [6] type (0x80 = disabled, low nibble 2 = one time, 4 = two), [7] weekdays, then times and actions. */
    private void fireTimers(long t) {
        LocalDateTime time = LocalDateTime.ofEpochSecond(Math.floorDiv(local(t), 1000), 0, ZoneOffset.UTC);
        int day = time.getDayOfWeek().getValue() - 1;
        for (byte[] f : timers.values()) {
            int weekdays = f[7] & 0xFF;
            boolean two = (f[6] & 0xF) == 4;
            if ((f[6] & 0x80) != 0 || (weekdays & 0x7F) != 0 && (weekdays >> day & 1) == 0)
                continue;
            for (int k = 0; k < (two ? 2 : 1); k++) {
                if (f[8 + 2 * k] == time.getHour() && f[9 + 2 * k] == time.getMinute()) {
                    turn((f[two ? 12 + k : 10] & 2) != 0);
                    if (weekdays < 0x80 && k == (two ? 1 : 0))
                        f[6] |= 0x80;
                }
            }
        }
    }

    private void turn(boolean on) {
        this.on = on;
        XlinkAgent.getInstance().deliver(mac, frame((byte) 0xFE, (byte) 0x01, 0x61, new byte[]{st()}));
    }

    /**
     * Rather than installing firmware as a real plug does, this only fetches the URL. It takes the
     * first a.b.c.d version of single digits found in the URL's path, then in the body. If neither
     * has one, the version goes up by one.
     */
    private boolean upgrade(String url) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(5000);
            c.setReadTimeout(5000);
            if (c.getResponseCode() / 100 != 2)
                return false;
            byte[] body;
            try (InputStream in = c.getInputStream()) {
                body = in.readAllBytes();
            }
            Matcher m = VERSION.matcher(new URL(url).getPath() + " " + new String(body, StandardCharsets.ISO_8859_1));
            version = m.find() ? Integer.parseInt(m.group(1) + m.group(2) + m.group(3) + m.group(4)) : version + 1;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private int left(long now) {
        return cdEnd > now ? (int) ((cdEnd - now + 999) / 1000) : 0;
    }

    private double dayWh(LocalDate day) {
        double wh = 0;
        for (long i = day.toEpochDay() * 48; i < day.toEpochDay() * 48 + 48; i++) {
            double[] s = slots.get(i);
            wh += s == null ? 0 : s[0];
        }
        return wh;
    }

    /** Day records are kept from the day's end: today's energy is only in 0x0C, which the app patches into the period. */
    private double recordWh(LocalDate day, LocalDate today) {
        return day.isBefore(today) ? dayWh(day) : 0;
    }

    private byte st() {
        return (byte) (on ? 0x02 : 0x01);
    }

    /** Watts in the plug's power units (0x0D, 0x08). */
    private static long power(double watts) {
        return Math.min(Math.round(watts / 2.9074727e-05), 0xFFFFFFFEL);
    }

    /** Watt-hours in the plug's energy units (1 kWh = 3200). */
    private static long energy(double wh) {
        return Math.min(Math.round(wh * 3.2), 0xFFFFFEL);
    }

    private static void put(ByteArrayOutputStream o, long v, int n) {
        for (int i = n - 1; i >= 0; i--)
            o.write((int) (v >> 8 * i));
    }

    private static byte[] frame(byte tag1, byte tag2, int cmd, byte[] payload) {
        byte[] r = new byte[5 + payload.length];
        r[0] = tag1;
        r[1] = tag2;
        r[2] = (byte) (r.length >> 8);
        r[3] = (byte) r.length;
        r[4] = (byte) cmd;
        System.arraycopy(payload, 0, r, 5, payload.length);
        return r;
    }
}
