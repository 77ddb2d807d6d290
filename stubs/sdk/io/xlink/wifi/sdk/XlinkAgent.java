// Stand-in for the xlink Wi-Fi SDK's agent (the SDK is not served by any registry); it reaches SimulatedPlug, not a network.
package io.xlink.wifi.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import io.xlink.wifi.sdk.listener.ConnectDeviceListener;
import io.xlink.wifi.sdk.listener.ScanDeviceListener;
import io.xlink.wifi.sdk.listener.SendPipeListener;
import io.xlink.wifi.sdk.listener.SetDeviceAuthorizeListener;
import io.xlink.wifi.sdk.listener.SubscribeDeviceListener;
import io.xlink.wifi.sdk.listener.XlinkNetListener;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

public class XlinkAgent {
    public static final int CODE_LOGGED_IN_ELSEWHERE = -11;
    public static final int STATE_CONNECTING = 3;
    public static final int STATE_CONNECTED = 1;
    private static final int NO_NETWORK = -10;
    private static final XlinkAgent INSTANCE = new XlinkAgent();

    private final List<XlinkNetListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, XDevice> devices = new ConcurrentHashMap<>();
    private final Set<String> connected = ConcurrentHashMap.newKeySet();
    private final AtomicInteger msgId = new AtomicInteger();
    private volatile Context context;
    private volatile boolean started, loggedIn, netUp = true;
    private volatile int appId;

    public static XlinkAgent getInstance() {
        return INSTANCE;
    }

    /** Starts afresh (no listeners, devices or plugs) and follows the phone's connectivity broadcasts. */
    public static void init(Context ctx) {
        XlinkAgent a = INSTANCE;
        a.context = ctx.getApplicationContext();
        a.listeners.clear();
        a.devices.clear();
        a.connected.clear();
        a.started = a.loggedIn = false;
        a.netUp = a.net();
        SimulatedPlug.reset();
        BroadcastReceiver r = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                INSTANCE.networkChanged();
            }
        };
        IntentFilter f = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        if (Build.VERSION.SDK_INT >= 33)
            a.context.registerReceiver(r, f, Context.RECEIVER_NOT_EXPORTED);
        else
            a.context.registerReceiver(r, f);
    }

    /** The cloud's side: another phone logged in with this appId, so this session is dropped. */
    public static void cloudLoggedInElsewhere(int appId) {
        XlinkAgent a = INSTANCE;
        if (a.loggedIn && a.appId == appId) {
            a.loggedIn = false;
            a.each(l -> l.onDisconnect(CODE_LOGGED_IN_ELSEWHERE));
        }
    }

    /**
     * Empty, so nothing is logged; the real SDK turns its debug logging on or off here.
     */
    public static void debug(boolean on) {
    }

    public static XDevice JsonToDevice(JSONObject o) throws JSONException {
        XDevice d = new XDevice();
        d.mac = o.getString("macAddress");
        d.productId = o.optString("productId");
        d.deviceId = o.optInt("deviceId");
        d.init = o.optBoolean("init");
        try {
            d.address = o.has("ip") ? InetAddress.getByName(o.getString("ip")) : null;
        } catch (UnknownHostException e) {
            d.address = null;
        }
        return d;
    }

    public static JSONObject deviceToJson(XDevice d) {
        JSONObject o = new JSONObject();
        try {
            o.put("macAddress", d.mac).put("productId", d.productId).put("deviceId", d.deviceId).put("init", d.init);
            if (d.address != null)
                o.put("ip", d.address.getHostAddress());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    public void addXlinkListener(XlinkNetListener l) {
        if (!listeners.contains(l))
            listeners.add(l);
    }

    public int start() {
        started = true;
        int code = net() ? 0 : NO_NETWORK;
        each(l -> l.onStart(code));
        return code;
    }

    public void stop() {
        started = loggedIn = false;
    }

    /**
     * appKey is ignored and the result is reported at once with no server contacted, whereas the
     * real SDK logs in to the cloud with the appId and key.
     */
    public int login(int appId, String appKey) {
        this.appId = appId;
        loggedIn = true;
        int code = net() ? 0 : NO_NETWORK;
        each(l -> l.onLogin(code));
        return code;
    }

    public boolean isConnectedLocal() {
        return started && net();
    }

    public boolean isConnectedOuterNet() {
        return loggedIn && net();
    }

    public int initDevice(XDevice d) {
        devices.put(d.mac, d);
        return 0;
    }

    public void removeDevice(String mac) {
        devices.remove(mac);
        connected.remove(mac);
    }

    public void removeAllDevice() {
        devices.clear();
        connected.clear();
    }

    public int setDeviceAuthorizeCode(XDevice d, String oldCode, String newCode, SetDeviceAuthorizeListener l) {
        int id = msgId.incrementAndGet();
        SimulatedPlug.run(() -> {
            SimulatedPlug p = SimulatedPlug.find(d.mac);
            int code = p == null || !p.reachable() ? 110 : 1;
            if (code == 1 && (p.auth == null || p.auth.equals(oldCode))) {
                p.auth = newCode;
                code = 0;
            }
            l.onSetLocalDeviceAuthorizeCode(d, code, id);
        });
        return id;
    }

    public int subscribeDevice(XDevice d, String pwd, SubscribeDeviceListener l) {
        SimulatedPlug.run(() -> {
            SimulatedPlug p = SimulatedPlug.find(d.mac);
            l.onSubscribeDevice(d, p == null || !p.reachable() ? 110 : p.auth == null || p.auth.equals(pwd) ? 0 : 102);
        });
        return 0;
    }

    public int connectDevice(XDevice dev, String authCode, ConnectDeviceListener l) {
        if (!net())
            return NO_NETWORK;
        XDevice d = devices.get(dev.mac);
        if (d == null)
            return -6;
        SimulatedPlug.run(() -> {
            SimulatedPlug p = SimulatedPlug.find(d.mac);
            int code = p == null || !p.reachable() ? 110
                    : p.auth != null && !p.auth.equals(authCode) ? 102 : started ? 0 : loggedIn ? 1 : 111;
            if (code <= 1) {
                dev.deviceId = d.deviceId = p.id;
                connected.add(d.mac);
            }
            l.onConnectDevice(dev, code);
        });
        return 0;
    }

    public int sendProbe(XDevice d) {
        return connected.contains(d.mac) ? 0 : -6;
    }

    public int sendPipeData(XDevice d, byte[] data, SendPipeListener l) {
        if (!net())
            return NO_NETWORK;
        if (!devices.containsKey(d.mac) || !connected.contains(d.mac))
            return -6;
        int id = msgId.incrementAndGet();
        SimulatedPlug.run(() -> {
            SimulatedPlug p = SimulatedPlug.find(d.mac);
            if (p == null || !p.reachable()) {
                l.onSendLocalPipeData(d, -100, id);
                return;
            }
            l.onSendLocalPipeData(d, 0, id);
            byte[] reply = p.handle(data);
            if (reply != null)
                deliver(d.mac, reply);
        });
        return id;
    }

    public int scanDeviceByProductId(String productId, ScanDeviceListener l) {
        if (!net())
            return NO_NETWORK;
        // found devices are reported on the main thread: the app starts its server request from there
        SimulatedPlug.run(() -> {
            for (SimulatedPlug p : SimulatedPlug.onNetwork()) {
                XDevice d = p.device(productId);
                new Handler(Looper.getMainLooper()).post(() -> l.onGotDeviceByScan(d));
            }
        });
        return 0;
    }

    /** A frame from a plug (a reply or a push); runs on the SDK's worker thread. */
    void deliver(String mac, byte[] frame) {
        XDevice d = devices.get(mac);
        if (d != null && connected.contains(mac) && net())
            for (XlinkNetListener l : listeners)
                l.onRecvPipeData(d, frame);
    }

    /** A plug back on the network: the SDK reconnects to it, and reports it connected once more. */
    void reconnecting(String mac) {
        XDevice d = devices.get(mac);
        if (d != null)
            each(x -> {
                x.onDeviceStateChanged(d, STATE_CONNECTING);
                x.onDeviceStateChanged(d, STATE_CONNECTED);
            });
    }

    private void each(Consumer<XlinkNetListener> call) {
        SimulatedPlug.run(() -> {
            for (XlinkNetListener l : listeners)
                call.accept(l);
        });
    }

    private boolean net() {
        if (context == null)
            return true;
        NetworkInfo ni = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }

    private void networkChanged() {
        boolean up = net();
        if (up == netUp)
            return;
        netUp = up;
        each(l -> {
            if (started) {
                if (up) l.onStart(0); else l.onLocalDisconnect(NO_NETWORK);
            }
            if (loggedIn) {
                if (up) l.onLogin(0); else l.onDisconnect(NO_NETWORK);
            }
        });
    }
}
