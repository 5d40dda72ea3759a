// Backend stand-in (see Backend.java): rooms, activities and members.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * Rooms with their codes (quick meetings and bookings), activities (a meeting running in a room,
 * with its IM group and RTC room) and their members, the close countdown when only large screens
 * are left, whiteboards, and the stats reports.
 */
class Rooms {
    static final int INVITE_FAILED = 470001, ROOM_NOT_EXIST = 470002, ROOM_CLOSED = 470016;
    static final int RUNNING = 1, TO_START = 2, ENDED = 3, QUICK = 1, BOOKED = 11, COUNTDOWN_SEC = 30;
    /** A member's exit_reason. */
    static final int LEFT = 0, KICKED = 1, DISMISSED = 2;

    static class Props {
        String group_id, name, type, room_id;
    }

    static class Func {
        String id, desc;
        Props props = new Props();

        Func(String id) {
            this.id = id;
            desc = id;
        }
    }

    static class Appointment {
        String start_time, end_time, place;
    }

    static class Extra {
        String topic, creator_name, creator_did;
        long duration;
        Appointment appointment;
        int file_count;
    }

    static class Recent {
        String activity_id, status, start_time, end_time;
        List<Func> funcs;
        int user_count;
    }

    /** Serialised as MiteeRoom. */
    static class Room {
        String creator_uid, activity_id, topic, room_id, room_token, cover_url = "", room_code, create_time;
        int status, room_type;
        List<Func> funcs = new ArrayList<>();
        Extra extra = new Extra();
        Recent recent_activity;
        transient String group;
        transient boolean ended;
        transient long created;
        transient Activity current, last;
        transient final List<Activity> all = new ArrayList<>();
        transient final Set<String> invited = new LinkedHashSet<>(), joined = new LinkedHashSet<>();
        transient final List<Sharing.RoomFile> files = new ArrayList<>();
        transient final List<Sharing.Media> media = new ArrayList<>();
    }

    static class Activity {
        String id, group, creatorUid, creatorDid;
        int rtcRoom;
        long start, end;
        Room room;
        final List<Member> members = new ArrayList<>();
        ScheduledFuture<?> countdown;

        List<Member> active() {
            return members.stream().filter(m -> m.status == 1).collect(Collectors.toList());
        }
    }

    /** Serialised as MiteeRoomMember. */
    static class Member {
        int id, platform, role, call_status = 1, status = 1, enter_type = 1, exit_reason;
        String uid, nickname, avatar, did, im_uid, rtc_uid, room_id, activity_id, meta_info,
                enter_time, exit_time, create_time;
        boolean is_screen;
        transient Accounts.User user;
    }

    private final Backend b;
    private int next = 1;
    final Map<String, Room> rooms = new HashMap<>(), codes = new HashMap<>();
    final Map<String, Activity> activities = new HashMap<>();
    final List<JsonObject> reports = new ArrayList<>();

    Rooms(Backend b) {
        this.b = b;
        b.on("POST", "/mitee/room/create", this::create);
        b.on("POST", "/mitee/room/update", this::update);
        b.on("POST", "/mitee/room/join", this::join);
        b.on("POST", "/mitee/room/invite-member", this::invite);
        b.on("POST", "/mitee/room/leave", r -> {
            Accounts.User u = r.user();
            Room room = room(r.need("room_id"));
            if (room.current != null) leave(room.current, u, LEFT);
            return null;
        });
        b.on("POST", "/mitee/room/destroy", this::destroy);
        b.on("GET", "/mitee/room/detail", r -> {
            r.user();
            return view(room(r.need("room_id")));
        });
        b.on("GET", "/mitee/room/user-room-list", r -> {
            Accounts.User u = r.user();
            return page(r, rooms.values().stream().filter(x -> x.joined.contains(u.uid))
                    .sorted(Comparator.comparingLong((Room x) -> x.created).reversed()));
        });
        b.on("GET", "/mitee/room/list", r -> {
            Accounts.User u = r.user();
            return page(r, rooms.values().stream()
                    .filter(x -> x.room_type == BOOKED ? u.uid.equals(x.creator_uid) || x.invited.contains(u.uid)
                            : x.room_type == QUICK && x.joined.contains(u.uid))
                    .sorted(Comparator.comparing((Room x) -> x.room_type == BOOKED ? x.extra.appointment.start_time : x.create_time)));
        });
        b.on("GET", "/mitee/room/share-url", this::shareUrl);
        b.on("GET", "/mitee/room/member-list", r -> {
            r.user();
            Room room = room(r.need("room_id"));
            return room.current == null ? new ArrayList<>() : room.current.active();
        });
        b.on("GET", "/mitee/stats/user-room-data", this::userRoomData);
        b.on("POST", "/operation/v1/plugin-device/check-plugin-device-list", this::checkAudioDevices);
        b.on("POST", "/mitee/room/activity/join", this::joinActivity);
        b.on("POST", "/mitee/room/activity/leave", r -> {
            leave(activity(r.need("activity_id")), r.user(), LEFT);
            return null;
        });
        b.on("POST", "/mitee/room/activity/destroy", r -> {
            r.user();
            end(activity(r.need("activity_id")));
            return null;
        });
        b.on("GET", "/mitee/room/activity/member-list", this::activityMembers);
        b.on("GET", "/mitee/room/activity/current", r -> {
            Accounts.User u = r.user();
            return activities.values().stream().filter(a -> memberOf(a, u) != null)
                    .map(a -> activityView(a)).collect(Collectors.toList());
        });
        b.on("GET", "/mitee/room/activity/query", this::queryActivity);
        b.on("POST", "/mitee/room/activity/update-member", r -> {
            r.user();
            member(activity(r.need("activity_id")), r.num("id", -1)).call_status = r.num("call_status", 1);
            return null;
        });
        b.on("POST", "/mitee/room/activity/kickout-member", this::kickout);
        b.on("POST", "/mitee/room/abort-close-countdown", r -> {
            r.user();
            Room room = room(r.need("room_id"));
            if (room.current != null) stopCountdown(room.current);
            return null;
        });
        b.on("POST", "/mitee/room/create-whiteboard", this::createWhiteboard);
        b.on("POST", "/mitee/stats/report-event", this::report);
        b.on("POST", "/mitee/stats/report-trtc", this::report);
        b.on("POST", "/mitee/stats/mixer-report", this::report);
        b.on("POST", "/log/submit", this::report);
    }

    Room room(String roomId) {
        Room room = roomId == null ? null : rooms.get(roomId);
        if (room == null) throw new ApiError(ROOM_NOT_EXIST, "room does not exist");
        return room;
    }

    private Activity activity(String id) {
        Activity a = activities.get(id);
        if (a == null) throw new ApiError(ROOM_NOT_EXIST, "no such activity running");
        return a;
    }

    private Member member(Activity a, int id) {
        return a.members.stream().filter(m -> m.id == id).findFirst()
                .orElseThrow(() -> new ApiError(Backend.BAD_REQUEST, "no such member"));
    }

    static Member memberOf(Activity a, Accounts.User u) {
        return a.members.stream().filter(m -> m.status == 1 && m.uid.equals(u.uid)).findFirst().orElse(null);
    }

    private static List<Room> page(Req r, java.util.stream.Stream<Room> all) {
        int size = r.num("page_size", 60), index = r.num("page_index", 0);
        if (size <= 0) size = 60;
        return all.skip((long) Math.max(index, 0) * size).limit(size).map(Rooms::view).collect(Collectors.toList());
    }

    /** Brings the derived fields of a room up to date, and returns it. */
    static Room view(Room room) {
        long now = System.currentTimeMillis();
        Appointment ap = room.extra.appointment;
        if (room.current != null) room.status = RUNNING;
        else if (room.ended || (ap != null && Backend.parseTime(ap.end_time) < now)) room.status = ENDED;
        else room.status = room.room_type == BOOKED ? TO_START : RUNNING;
        Activity a = room.current != null ? room.current : room.last;
        room.activity_id = room.current == null ? null : room.current.id;
        room.extra.file_count = room.files.size();
        room.recent_activity = null;
        if (a != null) {
            Recent recent = new Recent();
            recent.activity_id = a.id;
            recent.status = String.valueOf(a == room.current ? RUNNING : ENDED);
            recent.start_time = Backend.time(a.start);
            recent.end_time = a.end == 0 ? "" : Backend.time(a.end);
            recent.funcs = funcs(a);
            recent.user_count = a.active().size();
            room.recent_activity = recent;
            room.extra.duration = ((a.end == 0 ? now : a.end) - a.start) / 1000;
        }
        return room;
    }

    static List<Func> funcs(Activity a) {
        Func im = new Func("IM");
        im.props.group_id = a.group;
        im.props.name = a.room.topic;
        im.props.type = "Meeting";
        Func rtc = new Func("RTC");
        rtc.props.room_id = String.valueOf(a.rtcRoom);
        return List.of(im, rtc);
    }

    /** The room as seen from its activity: the activity's id, funcs, start and starter. */
    JsonObject activityView(Activity a) {
        JsonObject o = b.gson.toJsonTree(view(a.room)).getAsJsonObject();
        o.addProperty("activity_id", a.id);
        o.add("funcs", b.gson.toJsonTree(funcs(a)));
        o.addProperty("create_time", Backend.time(a.start));
        o.addProperty("creator_uid", a.creatorUid);
        o.getAsJsonObject("extra").addProperty("creator_did", a.creatorDid);
        return o;
    }

    private Object create(Req r) {
        Accounts.User u = r.user();
        JsonObject extra = r.obj("extra");
        Room room = new Room();
        room.room_type = r.num("room_type", QUICK);
        room.room_id = "r" + next++;
        do room.room_code = b.digits(9); while (codes.containsKey(room.room_code));
        room.room_token = b.hex(8);
        room.creator_uid = u.uid;
        room.created = System.currentTimeMillis();
        room.create_time = Backend.time(room.created);
        room.topic = r.arg("topic");
        if (room.topic == null && extra != null && extra.has("topic")) room.topic = extra.get("topic").getAsString();
        if (room.topic == null) room.topic = u.nickname + "的会议";
        room.extra.topic = room.topic;
        room.extra.creator_name = extra != null && extra.has("creator_name") ? extra.get("creator_name").getAsString() : u.nickname;
        room.extra.creator_did = u.did;
        if (room.room_type == BOOKED) appoint(room, extra);
        room.group = "room_" + room.room_id;
        b.later(im -> im.createGroup(room.group, u.im_info.uid, room.topic));
        Func im = new Func("IM");
        im.props.group_id = room.group;
        im.props.name = room.topic;
        im.props.type = "Public";
        room.funcs.add(im);
        room.joined.add(u.uid);
        rooms.put(room.room_id, room);
        codes.put(room.room_code, room);
        return view(room);
    }

    private void appoint(Room room, JsonObject extra) {
        JsonObject in = extra == null ? null : extra.getAsJsonObject("appointment");
        if (in == null || !in.has("start_time")) throw new ApiError(Backend.BAD_REQUEST, "extra.appointment.start_time is required");
        Appointment ap = new Appointment();
        ap.start_time = in.get("start_time").getAsString();
        long minutes = in.has("duration_mins") ? in.get("duration_mins").getAsLong() : 60;
        ap.end_time = Backend.time(Backend.parseTime(ap.start_time) + minutes * 60_000);
        ap.place = in.has("place") ? in.get("place").getAsString() : null;
        room.extra.appointment = ap;
    }

    private Object update(Req r) {
        r.user();
        Room room = room(r.need("room_id"));
        if (room.ended) throw new ApiError(ROOM_CLOSED, "room is closed");
        String topic = r.arg("topic");
        if (topic != null && !topic.isEmpty()) room.topic = room.extra.topic = room.funcs.get(0).props.name = topic;
        if (room.room_type == BOOKED && r.obj("extra") != null) appoint(room, r.obj("extra"));
        b.toGroup(room.group, "RoomNotify", "RoomInfoUpdated", b.gson.toJson(view(room)));
        return view(room);
    }

    private Object join(Req r) {
        Accounts.User u = r.user();
        String code = r.arg("room_code");
        Room room = code != null && !code.isEmpty() ? codes.get(code) : rooms.get(r.arg("room_id"));
        if (room == null) throw new ApiError(ROOM_NOT_EXIST, "room does not exist");
        if (view(room).status == ENDED) throw new ApiError(ROOM_CLOSED, "room is closed");
        room.joined.add(u.uid);
        return room;
    }

    /** invite_type 1 invites the account with that mobile, 2 calls the large screen with that Miitee ID. */
    private Object invite(Req r) {
        Accounts.User u = r.user();
        Room room = room(r.need("room_id"));
        if (r.num("invite_type", 1) == 2) {
            Accounts.User screen;
            try {
                screen = b.accounts.byMiiteeId(r.need("miitee_id"));
            } catch (ApiError e) {
                throw new ApiError(INVITE_FAILED, e.getMessage());
            }
            JsonObject content = new JsonObject();
            content.addProperty("room_id", room.room_id);
            content.addProperty("room_code", room.room_code);
            content.addProperty("inviter", u.nickname);
            b.toScreen(screen, "inviteMeeting", "", content);
            return null;
        }
        String mobile = r.need("mobile");
        Accounts.User invitee = b.accounts.users.values().stream()
                .filter(x -> mobile.equals(x.profile.mobile) && x.deleteAt == 0).findFirst()
                .orElseThrow(() -> new ApiError(INVITE_FAILED, "no account with mobile " + mobile));
        room.invited.add(invitee.uid);
        return null;
    }

    private Object destroy(Req r) {
        r.user();
        Room room = room(r.need("room_id"));
        if (room.current != null) end(room.current);
        room.ended = true;
        JsonObject content = new JsonObject();
        content.addProperty("room_id", room.room_id);
        content.addProperty("status", ENDED);
        b.toGroup(room.group, "RoomNotify", "RoomStatusChanged", content);
        b.later(im -> im.dismissGroup(room.group));
        return null;
    }

    private Object shareUrl(Req r) {
        r.user();
        Room room = view(room(r.need("room_id")));
        String path = room.room_type == BOOKED ? "bookRoom" : "joinRoom";
        JsonObject s = new JsonObject();
        s.addProperty("title", room.topic);
        s.addProperty("url", "https://miitee.com/" + path + "?yw=miitee&room_code=" + room.room_code + "&room_id=" + room.room_id);
        s.addProperty("desc", "会议号：" + room.room_code);
        s.addProperty("icon", "");
        String when = room.extra.appointment == null ? "" : "\n会议时间：" + room.extra.appointment.start_time;
        s.addProperty("full_text", room.extra.creator_name + " 邀请您参加会议\n会议主题：" + room.topic + when
                + "\n会议号：" + room.room_code + "\n" + s.get("url").getAsString());
        return s;
    }

    /** The caller's finished and running meetings that started between start_date and end_date (inclusive). */
    private Object userRoomData(Req r) {
        Accounts.User u = r.user();
        long from = Backend.parseTime(r.need("start_date") + " 00:00:00");
        long to = Backend.parseTime(r.need("end_date") + " 00:00:00") + 24 * 3600_000L;
        int count = 0;
        long seconds = 0;
        for (Room room : rooms.values()) {
            for (Activity a : room.all) {
                if (a.start < from || a.start >= to || a.members.stream().noneMatch(m -> m.uid.equals(u.uid))) continue;
                count++;
                seconds += ((a.end == 0 ? System.currentTimeMillis() : a.end) - a.start) / 1000;
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("total_count", String.valueOf(count));
        data.addProperty("total_duration", String.valueOf(seconds));
        return data;
    }

    /** Every plug-in audio device works here: there is no list of known faulty ones. */
    private Object checkAudioDevices(Req r) {
        JsonArray out = new JsonArray();
        for (String name : r.list("device_names")) {
            JsonObject d = new JsonObject();
            d.addProperty("device_name", name);
            d.addProperty("output_avaible", 1);
            d.addProperty("input_avaible", 1);
            out.add(d);
        }
        return out;
    }

    private Object joinActivity(Req r) {
        Accounts.User u = r.user();
        Room room = room(r.need("room_id"));
        if (view(room).status == ENDED) throw new ApiError(ROOM_CLOSED, "room is closed");
        Activity a = room.current;
        if (a == null) {
            a = new Activity();
            a.id = "a" + next++;
            a.room = room;
            a.group = "act_" + a.id;
            a.rtcRoom = 100000 + next++;
            a.start = System.currentTimeMillis();
            a.creatorUid = u.uid;
            a.creatorDid = u.did;
            String group = a.group;
            b.later(im -> im.createGroup(group, u.im_info.uid, room.topic));
            room.current = a;
            room.all.add(a);
            activities.put(a.id, a);
        }
        Member m = memberOf(a, u);
        if (m == null) {
            m = new Member();
            m.id = next++;
            m.user = u;
            m.uid = u.uid;
            m.nickname = u.nickname;
            m.avatar = u.profile.avatar;
            m.did = u.did;
            m.platform = u.platform;
            m.im_uid = u.im_info.uid;
            m.rtc_uid = u.rtc_info.uid;
            m.room_id = room.room_id;
            m.activity_id = a.id;
            m.role = u.uid.equals(room.creator_uid) ? 1 : 2;
            m.is_screen = u.screen;
            m.meta_info = u.metaRaw;
            m.enter_time = m.create_time = Backend.time(System.currentTimeMillis());
            a.members.add(m);
        }
        room.joined.add(u.uid);
        if (!u.screen) stopCountdown(a);
        b.toGroup(a.group, "RoomNotify", "RoomMemberEntered", memberNotice(a, m));
        return activityView(a);
    }

    /** The content of a member's entered and exited notices (RtcExitMemberData). */
    private JsonObject memberNotice(Activity a, Member m) {
        JsonObject o = new JsonObject();
        o.add("member", b.gson.toJsonTree(m));
        o.addProperty("room_id", a.room.room_id);
        o.addProperty("activity_id", a.id);
        o.addProperty("rtc_room_id", String.valueOf(a.rtcRoom));
        List<Member> active = a.active();
        o.addProperty("user_count", active.stream().filter(x -> !x.is_screen).count());
        o.addProperty("screen_count", active.stream().filter(x -> x.is_screen).count());
        return o;
    }

    private void leave(Activity a, Accounts.User u, int reason) {
        Member m = memberOf(a, u);
        if (m != null) exit(a, m, reason);
    }

    private void exit(Activity a, Member m, int reason) {
        m.status = 0;
        m.exit_time = Backend.time(System.currentTimeMillis());
        m.exit_reason = reason;
        List<Member> active = a.active();
        // The host's role passes to the person who has been in the meeting longest.
        if (m.role == 1) active.stream().filter(x -> !x.is_screen).findFirst().ifPresent(x -> x.role = 1);
        b.toGroup(a.group, "RoomNotify", "RoomMemberExited", memberNotice(a, m));
        if (active.isEmpty()) end(a);
        else if (active.stream().allMatch(x -> x.is_screen)) startCountdown(a);
    }

    /** Ends a running activity: its members leave, the room hears RtcRoomDismissed, its group goes. */
    void end(Activity a) {
        if (a.room.current != a) return;
        stopCountdown(a);
        a.end = System.currentTimeMillis();
        for (Member m : a.active()) {
            m.status = 0;
            m.exit_time = Backend.time(a.end);
            m.exit_reason = DISMISSED;
        }
        a.room.current = null;
        a.room.last = a;
        if (a.room.room_type != BOOKED) a.room.ended = true;
        activities.remove(a.id);
        JsonObject content = new JsonObject();
        content.addProperty("room_id", a.room.room_id);
        content.addProperty("rtc_room_id", String.valueOf(a.rtcRoom));
        b.toGroup(a.group, "RoomNotify", "RtcRoomDismissed", content);
        b.later(im -> im.dismissGroup(a.group));
    }

    /** Only large screens are left: they are told the meeting closes in 30 s unless someone aborts. */
    private void startCountdown(Activity a) {
        if (a.countdown != null) return;
        a.countdown = b.timer.schedule(() -> {
            synchronized (b) {
                if (a.countdown != null) {
                    a.countdown = null;
                    end(a);
                }
            }
            b.flush();
        }, COUNTDOWN_SEC, TimeUnit.SECONDS);
        JsonObject content = new JsonObject();
        content.addProperty("countdown_sec", COUNTDOWN_SEC);
        content.addProperty("tips", "会议中已无其他成员，将在" + COUNTDOWN_SEC + "秒后结束");
        content.addProperty("room_id", a.room.room_id);
        toScreens(a, "StartCloseCountdown", content);
    }

    private void stopCountdown(Activity a) {
        if (a.countdown == null) return;
        a.countdown.cancel(false);
        a.countdown = null;
        JsonObject content = new JsonObject();
        content.addProperty("room_id", a.room.room_id);
        toScreens(a, "AbortCloseCountdown", content);
    }

    private void toScreens(Activity a, String subKey, JsonObject content) {
        for (Member m : a.active()) {
            if (!m.is_screen) continue;
            JsonObject c = content.deepCopy();
            c.addProperty("did", m.did);
            b.toScreen(m.user, "RightsNotify", subKey, c);
        }
    }

    /** Members of an activity, or of the one the caller is in when none is named. */
    private Object activityMembers(Req r) {
        Accounts.User u = r.user();
        String id = r.arg("activity_id");
        if (id != null && !id.isEmpty()) return activity(id).active();
        return activities.values().stream().filter(a -> memberOf(a, u) != null).findFirst()
                .map(a -> (Object) a.active()).orElse(new ArrayList<>());
    }

    /** The rooms whose running activity has the large screen with that Miitee ID (keyword). */
    private Object queryActivity(Req r) {
        r.user();
        String keyword = r.need("keyword");
        return activities.values().stream()
                .filter(a -> a.active().stream().anyMatch(m -> m.is_screen && keyword.equals(m.user.miitee_id)))
                .sorted(Comparator.comparingLong(a -> a.start))
                .map(a -> view(a.room)).collect(Collectors.toList());
    }

    private Object kickout(Req r) {
        r.user();
        Activity a = activity(r.need("activity_id"));
        String id = r.arg("screen_member_id") != null ? r.arg("screen_member_id")
                : r.arg("member_id") != null ? r.arg("member_id") : r.arg("id");
        Member m = member(a, id == null ? -1 : (int) Double.parseDouble(id));
        if (m.status != 1) return null;
        if (m.is_screen) {
            JsonObject content = new JsonObject();
            content.addProperty("room_id", a.room.room_id);
            b.toScreen(m.user, "MeetingScreen", "ExitRoom", content);
        }
        exit(a, m, KICKED);
        return null;
    }

    private Object createWhiteboard(Req r) {
        Accounts.User u = r.user();
        Room room = room(r.need("room_id"));
        int id = 500000 + next++;
        b.later(im -> im.createGroup(String.valueOf(id), u.im_info.uid, room.topic));
        JsonObject data = new JsonObject();
        data.addProperty("wb_room_id", id);
        return data;
    }

    /** Stats and logs are kept as they come, with who sent them. */
    private Object report(Req r) {
        JsonObject entry = new JsonObject();
        entry.addProperty("path", r.path);
        entry.addProperty("time", System.currentTimeMillis());
        try {
            entry.add("body", com.google.gson.JsonParser.parseString(r.bodyText()));
        } catch (Exception e) {
            entry.addProperty("body", r.bodyText());
        }
        String token = r.query.get("access_token");
        if (token != null) entry.addProperty("uid", r.user().uid);
        reports.add(entry);
        return null;
    }
}
