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

    // ── Teams (team feature; messages, voiceprints and devices read them too) ──
    // Plain public structures: a team holds its members with their roles ("owner", "leader",
    // "member", as data/workspace/teamRoleLabel reads them); invitations go to a registered
    // user's phone. Use team(id), teamsOf(userId) and Team.roleOf(userId) to look them up.

    public final List<Team> teams = new ArrayList<>();
    public final List<Invitation> invitations = new ArrayList<>();
    public int nextTeamId = 1;
    public int nextInvitationId = 1;

    public static final class Team {
        public int id;
        public String name = "";
        public String contactPhone = "";
        public String description = "";
        /** Hours of transcription bought or granted for the team (team orders add to it once paid). */
        public double quotaHours;
        /** The owner is the first entry; the creator of the team. */
        public final List<Member> members = new ArrayList<>();

        public Member member(int userId) {
            for (Member m : members) if (m.userId == userId) return m;
            return null;
        }

        /** "owner", "leader", "member", or null when the user is not in the team. */
        public String roleOf(int userId) {
            Member m = member(userId);
            return m == null ? null : m.role;
        }

        /** Owners and leaders manage the team (stats, messages, team orders). */
        public boolean isManager(int userId) {
            String r = roleOf(userId);
            return "owner".equals(r) || "leader".equals(r);
        }
    }

    public static final class Member {
        public int userId;
        public String role = "member";
        public String joinedAt = "";
    }

    public static final class Invitation {
        public int id;
        public int teamId;
        public int userId;
        public String phone = "";
        /** "pending", "accepted" or "rejected". */
        public String status = "pending";
        public String createdAt = "";
        public String handledAt = "";
    }

    public synchronized Team team(int id) {
        for (Team t : teams) if (t.id == id) return t;
        return null;
    }

    /** The teams the user belongs to, in creation order. */
    public synchronized List<Team> teamsOf(int userId) {
        List<Team> out = new ArrayList<>();
        for (Team t : teams) if (t.member(userId) != null) out.add(t);
        return out;
    }

    public synchronized User userById(int id) {
        for (User u : users) if (u.id == id) return u;
        return null;
    }

    /** The time format the app shows as is: "yyyy-MM-dd HH:mm:ss". */
    public static String now() {
        return java.time.LocalDateTime.now().format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    // ── End of teams ──

    // ── Voiceprints (virtual feature) ──
    // Voiceprint roles in a personal space (teamId 0, seen by their creator) or a team; audio is
    // the uploaded sample, served back as is and never sent in the JSON.

    public final List<Voiceprint> voiceprints = new ArrayList<>();
    public int nextVoiceprintId = 1;

    /** Shape of VoiceprintItem (snake_case through StubServer.GSON). */
    public static final class Voiceprint {
        public int id;
        public String name = "";
        /** "member", "customer" or "other"; a member role names its user in userId. */
        public String roleType = "other";
        public Integer userId;
        public int teamId;
        public String audioFilename = "";
        public double durationSeconds;
        /** New roles start inactive; they can be turned on once they have a sample. */
        public int isActive;
        public String createdAt = "";
        public String voiceprintId = "";
        public String voiceprintGroupId = "";
        public int createdBy;
        public transient byte[] audio;
    }

    // ── End of voiceprints ──
    // ── Packages and orders (packages feature) ──
    // The package catalogue comes from the seed; orders are made by requests. The WeChat pay
    // stand-in never marks an order paid, so status stays "pending" until the user cancels it
    // ("void", 已作废).

    public final List<Package> packages = new ArrayList<>();
    public final List<Order> orders = new ArrayList<>();
    public int nextOrderId = 1;

    /** Shape of PackageItem; status 1 is on sale. */
    public static final class Package {
        public int id;
        public String name = "";
        public int hours;
        public double price;
        public double originalPrice;
        public int status = 1;
    }

    public static final class Order {
        public int id;
        public String orderNo = "";
        public int userId;
        /** "personal" or "team"; teamId is 0 for personal orders. */
        public String orderType = "personal";
        public int teamId;
        public int packageId;
        public String packageName = "";
        public int hours;
        public double amount;
        public double originalAmount;
        /** "pending", "paid" or "void". */
        public String status = "pending";
        public String paidAt = "";
        public String createdAt = "";
        /** The last native-pay code_url handed out for this order; its QR image is served by it. */
        public String codeUrl = "";
    }

    public synchronized Order order(int id) {
        for (Order o : orders) if (o.id == id) return o;
        return null;
    }

    // ── End of packages and orders ──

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

    // ── Messages (messages feature) ──
    // A message is sent once and lands in each recipient's inbox with its own read mark.

    public final List<Message> messages = new ArrayList<>();
    public int nextMessageId = 1;

    public static final class Message {
        public int id;
        public int senderId;
        public String title = "";
        public String content = "";
        /** "system" or "internal". */
        public String messageType = "system";
        /** "all" or "selected", as the sender chose. */
        public String targetType = "all";
        /** The recording a message names, "" for none. */
        public String eventId = "";
        public String createdAt = "";
        /** Recipient user id to whether they have read it, in sending order. */
        public final Map<Integer, Boolean> read = new java.util.LinkedHashMap<>();
    }

    // ── End of messages ──

    // ── Daily reports (daily-report feature) ──
    // One report per team and day; writing it again replaces its text and counts a generation.

    public final List<DailyReport> dailyReports = new ArrayList<>();
    public int nextDailyReportId = 1;

    public static final class DailyReport {
        public int id;
        public int teamId;
        public String reportDate = "";
        public String storeName = "";
        public int employeeCount;
        public int recordingCount;
        public List<EmployeeReport> employeeReports = new ArrayList<>();
        public String storeReport = "";
        public int generationCount;
        public String createdAt = "";
        public String updatedAt = "";
    }

    public static final class EmployeeReport {
        public int empId;
        public String name = "";
        public String summary = "";
        public int recordingCount;
    }

    // ── End of daily reports ──

    /** Shape of AppVersionResponse without its success flag. */
    public static final class AppVersion {
        public int versionCode;
        public String versionName = "";
        public String downloadUrl = "";
        public boolean force;
        public String notes = "";
    }

    /** The seed file: {"users": [...], "app_version": {...}, "packages": [...]}, snake_case keys. */
    private static final class Seed {
        List<User> users = List.of();
        AppVersion appVersion;
        List<Package> packages = List.of();
    }

    static State load(Path seedFile) throws IOException {
        State s = new State();
        if (seedFile == null) return s;
        Seed seed = StubServer.GSON.fromJson(Files.readString(seedFile, StandardCharsets.UTF_8), Seed.class);
        for (User u : seed.users) s.addUser(u);
        if (seed.appVersion != null) s.appVersion = seed.appVersion;
        s.packages.addAll(seed.packages);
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

    // ── Recordings (recordings feature; the trash of the profile feature reads them too) ──
    // A recording is made by an upload (POST api/upload) into the uploader's personal space
    // (teamId 0) or the team the upload was made in. The speech recognition, violation check and
    // summary stand-ins fill transcription, violations and summary. A soft delete sets deletedAt:
    // such recordings leave the list and detail and are the trash's; restoring clears deletedAt,
    // a permanent delete removes the recording from the list.

    public final List<Recording> recordings = new ArrayList<>();
    public int nextRecordingId = 1;

    public static final class Recording {
        public String eventId = "";
        public String deviceNo = "";
        public int userId;
        public int teamId;
        public String fileName = "";
        public String startTime = "";
        public String stopTime = "";
        public int seconds;
        public String status = "uploaded";
        public String source = "api";
        /** The uploaded file as is; served by api/audio and read by the recognition stand-in. */
        public transient byte[] audio = new byte[0];
        /** Null until transcribed. */
        public List<Segment> segments;
        public String summary;
        public List<ViolationHit> violations = new ArrayList<>();
        /** Null while the recording is live; the deletion time once it is in the trash. */
        public String deletedAt;
    }

    /** Shape of TranscriptionSegment. */
    public static final class Segment {
        public String speaker = "";
        public double start;
        public double end;
        public String text = "";
    }

    /** Shape of ViolationKeyword. */
    public static final class ViolationHit {
        public String category = "";
        public String keyword = "";
        public String evidence = "";
    }

    /** The recording with this id, deleted or not, or null. */
    public synchronized Recording recording(String eventId) {
        for (Recording r : recordings) if (r.eventId.equals(eventId)) return r;
        return null;
    }

    // ── End of recordings ──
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

    // ── Profile, trash and billing (ProfileApi, TrashApi, BillingApi) ──
    // WeChat binding uses the sign-in stand-in's WechatUser above: bound means its user is set.

    /** Uploaded avatar bytes by user id (POST api/me/avatar). */
    public final Map<Integer, byte[]> avatars = new HashMap<>();
    /** Cloud quota hours of a user's personal space, by user id; none means no quota. */
    public final Map<Integer, Double> personalQuotaHours = new HashMap<>();
    /** Price of one transcribed hour in the billing summary, in yuan. */
    public double billingUnitPrice = 2.0;
    /** Days a soft-deleted recording stays in the trash (the app's TRASH_KEEP_DAYS). */
    public static final int TRASH_KEEP_DAYS = 7;

    /** The user's transcribed recordings, trashed ones included: what billing charges for. */
    public synchronized List<Recording> transcribed(User u) {
        List<Recording> out = new ArrayList<>();
        for (Recording r : recordings) if (r.userId == u.id && r.segments != null) out.add(r);
        return out;
    }

    /** How many characters of transcript a recording has. */
    public static int transcriptChars(Recording r) {
        int n = 0;
        if (r.segments != null) for (Segment g : r.segments) n += g.text.length();
        return n;
    }

    // ── End of profile, trash and billing ──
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
