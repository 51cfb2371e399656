/*
 * The stand-in's in-memory state: users, their sessions (token to user), the SMS codes the
 * gateway stand-in sent, and the app version it reports. A seed file (seed.json) fills it at
 * start; requests change it afterwards. Fields are public so feature classes and tests can read
 * and set them; the server runs one request at a time under this object's lock, and tests that
 * touch it from another thread lock it the same way (the methods here do).
 */
package com.dallaria.wetalk.stub;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

public final class State {

    public final List<User> users = new ArrayList<>();
    /** Bearer token to its user. */
    public final Map<String, User> sessions = new HashMap<>();
    /** Phone to the last code sent and not yet used. */
    public final Map<String, String> smsCodes = new HashMap<>();
    /** What GET api/app/version reports; tests may replace it or change its fields. */
    public volatile AppVersion appVersion = new AppVersion();
    public int nextUserId = 1;

    final SecureRandom random = new SecureRandom();

    public static final class User {
        public int id;
        public String username = "";
        public String phone = "";
        public String password = "";
        public String nickname = "";
        /** The app's codes: 0 成员, 1 团队长, -1 admin (util/Constants.kt). */
        public int role;
        public String storeName = "";
        public String avatar = "";

        /** The name the app shows: the nickname, else the login name. */
        public String displayName() {
            return nickname.isEmpty() ? username : nickname;
        }
    }

    /** Shape of AppVersionResponse without its success flag. */
    public static final class AppVersion {
        public int versionCode;
        public String versionName = "";
        public String downloadUrl = "";
        public boolean force;
        public String notes = "";
    }

    /** The seed file: {"users": [...], "app_version": {...}}, snake_case keys. */
    private static final class Seed {
        List<User> users = List.of();
        AppVersion appVersion;
    }

    static State load(Path seedFile) throws IOException {
        State s = new State();
        if (seedFile == null) return s;
        Seed seed = StubServer.GSON.fromJson(Files.readString(seedFile, StandardCharsets.UTF_8), Seed.class);
        for (User u : seed.users) s.addUser(u);
        if (seed.appVersion != null) s.appVersion = seed.appVersion;
        return s;
    }

    public synchronized User addUser(User u) {
        u.id = nextUserId++;
        if (u.username.isEmpty()) u.username = u.phone;
        users.add(u);
        return u;
    }

    /** A login name is the username or the phone. */
    public synchronized User findUser(String name) {
        for (User u : users) {
            if (u.username.equals(name) || u.phone.equals(name)) return u;
        }
        return null;
    }

    public synchronized String newSession(User u) {
        byte[] b = new byte[24];
        random.nextBytes(b);
        String token = HexFormat.of().formatHex(b);
        sessions.put(token, u);
        return token;
    }

    /** The code the SMS gateway stand-in last sent to this phone, or null once it is used. */
    public synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** Checks a code and uses it up, as a real verification code is good once. */
    public synchronized boolean useSmsCode(String phone, String code) {
        if (code.isEmpty() || !code.equals(smsCodes.get(phone))) return false;
        smsCodes.remove(phone);
        return true;
    }

    // ── Devices and GPS (devices feature; the shell and the virtual-device page list devices too) ──
    // A device belongs to its user's personal space (teamId 0) or to a team. The app adds virtual
    // devices: a number reserved by the preview endpoint, whose token the create checks. Physical
    // devices exist only through the device side: addPhysicalDevice and reportGps stand for a
    // device registering itself and reporting its position (tests and a seed call them).

    public final List<Device> devices = new ArrayList<>();
    public final List<GpsPoint> gpsPoints = new ArrayList<>();
    /** Preview token to the number it reserved, and for whom and which scope. */
    public final Map<String, DevicePreview> devicePreviews = new HashMap<>();
    public int nextDeviceId = 1;
    public int nextGpsPointId = 1;

    /** Shape of DeviceInfo. */
    public static final class Device {
        public int id;
        public String deviceNo = "";
        public int isVirtual = 1;
        public String color = "";
        public String employeeName = "";
        public int userId;
        public String userName = "";
        public int teamId;
        public String teamName = "";
        /** 1 online, 0 offline (physical devices only). */
        public int iotOnlineStatus;
        public int iotRecordStatus;
        public int iotGpsStatus;
        public int iotBattery = -1;
        public int iotSignal = -1;
        /** The newest reported fix; empty until the device reports one. */
        public String gpsLatitude = "";
        public String gpsLongitude = "";
        public String gpsAddress = "";
        public String gpsUpdatedAt = "";
    }

    public static final class DevicePreview {
        public String deviceNo = "";
        public int userId;
        public int teamId;
    }

    /** Shape of GpsHistoryItem; receiveTime is "yyyy-MM-dd HH:mm:ss". */
    public static final class GpsPoint {
        public int id;
        public String deviceNo = "";
        public String latitude = "";
        public String longitude = "";
        public String gpsCity = "";
        public String gpsAddress = "";
        public String receiveTime = "";
    }

    public synchronized Device device(String deviceNo) {
        for (Device d : devices) if (d.deviceNo.equals(deviceNo)) return d;
        return null;
    }

    /** A number no device or reservation holds: the prefix ("P" personal, "T" team) and 10 digits. */
    public synchronized String newDeviceNo(String prefix) {
        while (true) {
            String no = prefix + String.format("%010d", (long) (random.nextDouble() * 1e10));
            boolean held = device(no) != null;
            for (DevicePreview p : devicePreviews.values()) held |= p.deviceNo.equals(no);
            if (!held) return no;
        }
    }

    /** The device side: a physical device registers, online, held by the user (in a team when teamId > 0). */
    public synchronized Device addPhysicalDevice(int userId, int teamId, String deviceNo) {
        Device d = new Device();
        d.id = nextDeviceId++;
        d.deviceNo = deviceNo;
        d.isVirtual = 0;
        d.userId = userId;
        d.teamId = teamId;
        d.iotOnlineStatus = 1;
        for (User u : users) if (u.id == userId) d.userName = u.displayName();
        devices.add(d);
        return d;
    }

    /** The device side: a fix reported at time; the device's last position follows its newest fix. */
    public synchronized GpsPoint reportGps(String deviceNo, double lat, double lon, String city, String address, String time) {
        GpsPoint p = new GpsPoint();
        p.id = nextGpsPointId++;
        p.deviceNo = deviceNo;
        p.latitude = String.valueOf(lat);
        p.longitude = String.valueOf(lon);
        p.gpsCity = city;
        p.gpsAddress = address;
        p.receiveTime = time;
        gpsPoints.add(p);
        Device d = device(deviceNo);
        if (d != null && time.compareTo(d.gpsUpdatedAt) >= 0) {
            d.gpsLatitude = p.latitude;
            d.gpsLongitude = p.longitude;
            d.gpsAddress = address;
            d.gpsUpdatedAt = time;
            d.iotGpsStatus = 1;
        }
        return p;
    }

    // ── End of devices and GPS ──

    // ── WeChat sign-in stand-in (WechatApi) ─────────────────────────────────

    /** A WeChat account as the sign-in stand-in knows it; user stays null until a phone is bound. */
    public static final class WechatUser {
        public String openid = "";
        public String nickname = "";
        public String avatarUrl = "";
        public User user;
    }

    /** openid to its WeChat account; each auth code makes its own openid. */
    public final Map<String, WechatUser> wechatUsers = new HashMap<>();
    /** preview_key / bind_key to the openid they were handed out for; each is good once. */
    public final Map<String, String> wechatPreviews = new HashMap<>();
    public final Map<String, String> wechatBinds = new HashMap<>();

    /** A fresh random key for a preview or bind step. */
    public synchronized String newKey() {
        byte[] b = new byte[12];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }
}
