// Stand-in for the app's API server (/api/v1/client/...): answers from data.json and the per-user state that requests change.
package stubserver;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.*;
import java.security.SecureRandom;
import java.time.*;
import java.util.*;
import java.util.regex.*;

class ClientApi {
    private static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    private static final Pattern SESSION = Pattern.compile("jz_session=(\\w+)");
    private final BackendStub stub;
    private final JsonObject data;
    private final List<JsonObject> jobs = new ArrayList<>(), applications = new ArrayList<>();
    private final Map<String, JsonObject> users = new LinkedHashMap<>(), sessions = new HashMap<>(); // by mobile, by token
    private final Map<String, String> codes = new HashMap<>();                 // mobile -> last SMS code
    private final Map<String, Map<String, String>> devices = new HashMap<>();  // DeviceID -> push registration
    private final SecureRandom random = new SecureRandom();
    private int nextUserId;

    @SuppressWarnings("serial")
    private static class Fail extends RuntimeException {
        final int status;
        final String code;

        Fail(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    ClientApi(BackendStub stub, JsonObject data) {
        this.stub = stub;
        this.data = data;
        data.getAsJsonArray("jobs").forEach(j -> jobs.add(j.getAsJsonObject()));
        nextUserId = data.get("first_user_id").getAsInt();
    }

    synchronized int handle(HttpExchange x, String path, String body) throws IOException {
        try {
            return BackendStub.json(x, 200, route(x, x.getRequestMethod(), path.split("/"),
                    BackendStub.params(x.getRequestURI().getRawQuery()), body));
        } catch (Fail f) {
            return BackendStub.error(x, f.status, f.code, f.status == 401 ? "Unauthorized" : "error", f.getMessage());
        } catch (RuntimeException e) {
            return BackendStub.error(x, 400, "400", "BadRequest", "请求有误: " + e.getMessage());
        }
    }

    private JsonElement route(HttpExchange x, String method, String[] segments, Map<String, String> q, String body) {
        String id = segments.length > 1 ? segments[1] : "";
        switch (method + " " + segments[0]) {
            case "GET citys": return data.get("cities");
            case "GET latlng": return nearest(id.split(",")[0], id.split(",")[1]);
            case "GET districts": return districts(id);
            case "GET list": return id.equals("options") ? options(q) : list(q, user(x, false));
            case "GET index": return index(q);
            case "GET message": return messages(q);
            case "POST message": return markRead(object(body));
            case "GET detail": return view(job(id), user(x, false), q);
            case "POST callstatus": return callStatus(user(x, true), job(id));
            case "POST apply": return apply(user(x, true), job(id), object(body));
            case "PUT apply": return cancel(user(x, true), job(id));
            case "POST mobilecode": return mobileCode(object(body));
            case "POST login": return login(x, object(body));
            case "GET ucenter": case "PUT ucenter": case "POST ucenter": return ucenter(x, method + " " + id, q, body);
            case "POST upgrade":
                Map<String, String> p = new HashMap<>(q);
                p.putAll(BackendStub.params(body));
                return upgrade(p.getOrDefault("version", p.getOrDefault("Version", "")));
            case "POST bindDevToken": return bindDevToken(BackendStub.params(body));
            default: throw new Fail(404, "404", "没有这个接口");
        }
    }

    // ---- cities, list options, jobs ----

    private JsonObject city(String domain) {
        for (JsonElement c : data.getAsJsonArray("cities")) {
            if (str(c, "domain").equals(domain)) return c.getAsJsonObject();
        }
        throw new Fail(404, "404", "没有这个城市");
    }

    private JsonObject nearest(String lat, String lng) {
        JsonObject best = null;
        for (JsonElement c : data.getAsJsonArray("cities")) {
            if (best == null || km(lat, lng, c, "latitude", "longitude") < km(lat, lng, best, "latitude", "longitude")) best = c.getAsJsonObject();
        }
        return best;
    }

    private static double km(String lat, String lng, JsonElement o, String latKey, String lngKey) {
        double r = Math.PI / 180, la = Double.parseDouble(lat), lo = Double.parseDouble(lng);
        double la2 = o.getAsJsonObject().get(latKey).getAsDouble(), lo2 = o.getAsJsonObject().get(lngKey).getAsDouble();
        double a = Math.pow(Math.sin((la2 - la) * r / 2), 2) + Math.cos(la * r) * Math.cos(la2 * r) * Math.pow(Math.sin((lo2 - lo) * r / 2), 2);
        return 12742 * Math.asin(Math.sqrt(a));
    }

    private JsonArray districts(String cityId) {
        JsonArray a = data.getAsJsonObject("districts").getAsJsonArray(cityId);
        if (a == null) throw new Fail(404, "404", "没有这个城市");
        return a;
    }

    private JsonObject options(Map<String, String> q) {
        JsonObject city = city(q.getOrDefault("citydomain", str(data, "default_city"))), f = new JsonObject();
        JsonArray types = new JsonArray(), streets = new JsonArray(), districts = districts(str(city, "id"));
        for (JsonElement e : data.getAsJsonArray("job_type")) {
            JsonObject t = e.getAsJsonObject().deepCopy();
            t.addProperty("count", jobs.stream().filter(j -> num(j, "city_id") == num(city, "id") && num(j, "job_type") == num(t, "id")).count());
            types.add(t);
        }
        districts.forEach(d -> streets.addAll(d.getAsJsonObject().getAsJsonArray("streets")));
        f.add("job_type", types);
        f.add("cityInfo", city);
        f.add("order", data.get("order"));
        f.add("more", data.get("more"));
        f.add("district", districts);
        f.add("streets", streets);
        return f;
    }

    private JsonObject index(Map<String, String> q) {
        String domain = q.getOrDefault("citydomain", ""), lat = q.getOrDefault("lat", "");
        JsonObject city = !domain.isEmpty() ? city(domain) : lat.isEmpty() ? city(str(data, "default_city")) : nearest(lat, q.get("lng"));
        Map<String, String> lq = new HashMap<>(q);
        lq.put("citydomain", domain = str(city, "domain"));
        JsonObject o = new JsonObject();
        o.add("cityInfo", city);
        o.addProperty("_token", "");
        o.add("focus_imgs", Optional.ofNullable(data.getAsJsonObject("banners").get(domain)).orElse(new JsonArray()));
        o.add("case_list", Optional.ofNullable(data.getAsJsonObject("cases").get(domain)).orElse(new JsonArray()));
        o.add("post_list", list(lq, null).get("data"));
        return o;
    }

    private JsonObject list(Map<String, String> q, JsonObject u) {
        String domain = q.getOrDefault("citydomain", ""), more = q.getOrDefault("more", "");
        int cityId = domain.isEmpty() ? 0 : num(city(domain), "id");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject j : jobs) {
            boolean ok = (cityId == 0 || num(j, "city_id") == cityId) && matches(j, "job_type", q) && matches(j, "district_id", q) && matches(j, "street_id", q);
            for (JsonElement o : data.getAsJsonArray("more")) {  // each character of "more" is the key of a "more" option
                ok &= !more.contains(str(o, "key")) || str(j, str(o, "field")).equals(str(o, "value"));
            }
            if (ok) found.add(view(j, u, q));
        }
        String sort = "create_at";
        for (JsonElement o : data.getAsJsonArray("order")) {
            if (str(o, "id").equals(q.get("order"))) sort = str(o, "sort");
        }
        String key = sort;
        found.sort(key.equals("distance") ? Comparator.comparingInt((JsonObject j) -> num(j, "distance_int"))
                : Comparator.comparingDouble((JsonObject j) -> j.get(key).getAsDouble()).reversed());
        return page(found, q);
    }

    private static boolean matches(JsonObject job, String key, Map<String, String> q) {
        String v = q.getOrDefault(key, "");
        return v.isEmpty() || v.equals("0") || str(job, key).equals(v);
    }

    private JsonObject job(String id) {
        for (JsonObject j : jobs) {
            if (str(j, "id").equals(id)) return j;
        }
        throw new Fail(404, "-102", "职位不存在");
    }

    // The job as the app reads it, with the fields that depend on the date, the applications and the user.
    private JsonObject view(JsonObject job, JsonObject u, Map<String, String> q) {
        JsonObject j = job.deepCopy();
        int st = status(job, u), hired = hired(job);
        j.addProperty("date_start", LocalDate.parse(str(job, "date_start_str")).atStartOfDay(ZONE).toEpochSecond());
        j.addProperty("date_end", LocalDate.parse(str(job, "date_end_str")).atStartOfDay(ZONE).toEpochSecond());
        for (JsonElement t : data.getAsJsonArray("job_type")) {
            if (num(t, "id") == num(job, "job_type")) j.add("job_type_str", t.getAsJsonObject().get("name"));
        }
        for (JsonElement d : districts(str(job, "city_id"))) {
            for (JsonElement s : d.getAsJsonObject().getAsJsonArray("streets")) {
                if (num(s, "id") == num(job, "street_id")) j.addProperty("post_area", str(d, "name") + "-" + str(s, "name"));
            }
        }
        j.addProperty("hired_number", hired);
        j.addProperty("is_full", hired >= num(job, "hire_number") ? 1 : 0);
        j.addProperty("is_activity_end", ended(job) ? 1 : 0);
        j.addProperty("apply_status", st);
        j.add("apply_status_str", data.getAsJsonObject("status_text").get(String.valueOf(st)));
        j.addProperty("can_apply", String.valueOf(st));
        if (!q.getOrDefault("lat", "").isEmpty() && !q.getOrDefault("lng", "").isEmpty()) {
            double d = km(q.get("lat"), q.get("lng"), job, "lat", "lng");
            j.addProperty("distance_int", Math.round(d * 1000));
            j.addProperty("distance_long", String.format(Locale.ROOT, "%.1f", d));
        }
        return j;
    }

    // ---- applications ----

    private int status(JsonObject job, JsonObject u) {
        JsonObject a = application(u, job);
        if (a != null && num(a, "status") == -104) return -104;
        if (ended(job)) return -122;
        if (hired(job) >= num(job, "hire_number")) return -107;
        if (u != null && applications.stream().filter(o -> num(o, "user_id") == num(u, "id") && num(o, "status") == -104
                && LocalDate.ofInstant(Instant.ofEpochSecond(num(o, "create_at")), ZONE).equals(LocalDate.now(ZONE))).count() >= 3) return -106;
        return a != null ? -105 : 1;
    }

    private JsonObject application(JsonObject u, JsonObject job) {
        return applications.stream().filter(a -> u != null && num(a, "user_id") == num(u, "id") && num(a, "job_id") == num(job, "id"))
                .findFirst().orElse(null);
    }

    private int hired(JsonObject job) {
        return num(job, "hired_number") + (int) applications.stream().filter(a -> num(a, "job_id") == num(job, "id") && num(a, "status") == -104).count();
    }

    private static boolean ended(JsonObject job) {
        return LocalDate.parse(str(job, "date_end_str")).isBefore(LocalDate.now(ZONE));
    }

    private JsonObject apply(JsonObject u, JsonObject job, JsonObject b) {
        int st = status(job, u);
        if (st != 1 && st != -105) throw new Fail(400, String.valueOf(st), str(data.getAsJsonObject("status_text"), String.valueOf(st)));
        JsonObject r = u.getAsJsonObject("resume");
        if (str(r, "real_name").isEmpty() || num(r, "gender") == 0 || str(r, "birth_date").matches("0?")) throw new Fail(400, "-101", "请先完善简历");
        String addr = str(b, "addr_id"), code = str(b, "invite_code");
        boolean addrFound = false;
        for (JsonElement e : job.getAsJsonArray("post_addr_list")) addrFound |= str(e, "id").equals(addr);
        if (!addrFound) throw new Fail(400, "400", "请选择工作地点");
        if (num(job, "support_invite") == 1) {  // the job asks for an invite code: another user's or one of data "invite_codes"
            JsonObject inviter = users.values().stream().filter(o -> o != u && str(o, "invite_code").equals(code)).findFirst().orElse(null);
            if (inviter == null && !data.getAsJsonArray("invite_codes").contains(new JsonPrimitive(code))) throw new Fail(400, "-123", "邀请码错误");
            if (inviter != null) inviter.addProperty("invited", num(inviter, "invited") + 1);
        }
        JsonObject a = application(u, job);
        if (a == null) {
            applications.add(a = new JsonObject());
            a.addProperty("user_id", num(u, "id"));
            a.addProperty("job_id", num(job, "id"));
        }
        a.addProperty("status", -104);
        a.addProperty("addr_id", addr);
        a.addProperty("invite_code", code);
        a.addProperty("ca_source", str(b, "ca_source"));
        a.addProperty("create_at", System.currentTimeMillis() / 1000);
        stub.log("apply userId=" + str(u, "id") + " job=" + str(job, "id") + " addr=" + addr);
        return obj("can_apply", "-104");
    }

    private JsonObject cancel(JsonObject u, JsonObject job) {
        JsonObject a = application(u, job);
        if (a == null || num(a, "status") != -104) throw new Fail(400, "400", "尚未报名");
        a.addProperty("status", -105);
        stub.log("cancel userId=" + str(u, "id") + " job=" + str(job, "id"));
        return obj("can_apply", "1");
    }

    private JsonObject callStatus(JsonObject u, JsonObject job) {
        JsonObject a = application(u, job);
        if (a == null || num(a, "status") != -104) throw new Fail(400, "-100", "报名后才能查看企业联系方式");
        return obj("contact_phone", str(job, "contact_phone"));
    }

    // ---- login and users ----

    private static String session(HttpExchange x) {
        Matcher m = SESSION.matcher(String.valueOf(x.getRequestHeaders().getFirst("Cookie")));
        return m.find() ? m.group(1) : "";
    }

    private JsonObject user(HttpExchange x, boolean required) {
        JsonObject u = sessions.get(session(x));
        if (u == null && required) throw new Fail(401, "401", "请先登录");
        return u;
    }

    private JsonObject mobileCode(JsonObject b) {
        String mobile = str(b, "mobile"), code = String.format("%06d", random.nextInt(1000000));
        if (mobile.isEmpty()) throw new Fail(400, "400", "请输入手机号");
        codes.put(mobile, code);
        stub.log("SMS to " + mobile + ": code " + code);
        return obj("message", "验证码已发送");
    }

    private void useCode(String mobile, String code) {
        if (code.isEmpty() || !code.equals(codes.get(mobile))) throw new Fail(400, "400", "验证码错误");
        codes.remove(mobile);
    }

    private JsonObject login(HttpExchange x, JsonObject b) {
        String mobile = str(b, "mobile");
        useCode(mobile, str(b, "code"));
        boolean isNew = !users.containsKey(mobile);
        JsonObject u = isNew ? newUser(mobile) : users.get(mobile);
        byte[] t = new byte[16];
        random.nextBytes(t);
        String token = HexFormat.of().formatHex(t);
        sessions.put(token, u);
        x.getResponseHeaders().add("Set-Cookie", "jz_session=" + token + "; Path=/");
        stub.log("login " + mobile + " userId=" + str(u, "id"));
        JsonObject o = obj("_token", token, "userId", str(u, "id"), "mobile", mobile);
        o.addProperty("isReg", isNew ? 1 : 0);
        return o;
    }

    // A new user starts from data "users"."*", overlaid (objects one level deep) by the entry for the mobile.
    private JsonObject newUser(String mobile) {
        JsonObject u = data.getAsJsonObject("users").getAsJsonObject("*").deepCopy();
        JsonObject own = data.getAsJsonObject("users").getAsJsonObject(mobile);
        if (own != null) {
            own.deepCopy().entrySet().forEach(e -> {
                if (e.getValue().isJsonObject() && u.has(e.getKey())) e.getValue().getAsJsonObject().entrySet().forEach(f -> u.getAsJsonObject(e.getKey()).add(f.getKey(), f.getValue()));
                else u.add(e.getKey(), e.getValue());
            });
        }
        int id = nextUserId++;
        u.addProperty("id", id);
        u.addProperty("mobile", mobile);
        u.addProperty("invite_code", String.valueOf(id));  // 5 digits, as the app's 5-cell input takes
        u.addProperty("invited", 0);
        users.put(mobile, u);
        return u;
    }

    // ---- user centre ----

    private JsonElement ucenter(HttpExchange x, String what, Map<String, String> q, String body) {
        JsonObject u = user(x, true), r = u.getAsJsonObject("resume"), o = new JsonObject();
        switch (what) {
            case "GET index":
                o.addProperty("user_id", num(u, "id"));
                copy(r, o, "nick_name", "real_name", "logo");
                copy(u, o, "mobile", "balance", "accumulated_wages", "is_auth", "invite_code");
                o.addProperty("apply_count", applications.stream().filter(a -> num(a, "user_id") == num(u, "id") && num(a, "status") == -104).count());
                return o;
            case "PUT resume":
                putResume(r, object(body));
                stub.log("resume saved userId=" + str(u, "id"));
                // fall through: answers the saved resume
            case "GET resume":
                o = r.deepCopy();
                o.addProperty("gender_str", num(r, "gender") == 1 ? "男" : num(r, "gender") == 2 ? "女" : "不限");
                o.addProperty("at_school_str", num(r, "at_school") == 1 ? "是" : "否");
                o.add("tags_list", data.get("resume_tags"));
                copy(u, o, "mobile");
                return o;
            case "GET balance":
                copy(u, o, "balance", "accumulated_wages", "is_auth");
                o.addProperty("has_account", u.getAsJsonArray("payment_account").size() > 0);
                return o;
            case "GET cashrecord":
                List<JsonElement> records = new ArrayList<>();
                u.getAsJsonArray("cash_records").forEach(e -> records.add(0, e));
                return page(records, q);
            case "GET applylist":
                List<JsonObject> applied = new ArrayList<>();
                for (JsonObject a : applications) {
                    if (num(a, "user_id") != num(u, "id")) continue;
                    JsonObject j = view(job(str(a, "job_id")), u, Map.of());
                    j.add("addr_id", a.get("addr_id"));
                    j.add("apply_at", a.get("create_at"));
                    j.add("apply_status", a.get("status"));
                    j.addProperty("apply_status_str", num(a, "status") == -104 ? "已报名" : "已取消");
                    applied.add(j);
                }
                applied.sort(Comparator.comparingInt((JsonObject j) -> num(j, "apply_at")).reversed());
                return page(applied, q);
            case "GET invitecode":
                copy(u, o, "invite_code", "invited");
                o.add("rule", data.get("invite_rule"));
                return o;
            case "POST userauth":
                JsonObject b = object(body), auth = new JsonObject();
                copy(b, auth, "certificate_num", "image_front", "image_back");
                if (auth.size() < 3 || auth.entrySet().stream().anyMatch(e -> e.getValue().getAsString().isEmpty())) throw new Fail(400, "400", "请填写身份证号并上传正反面照片");
                u.add("auth", auth);
                u.addProperty("is_auth", true);
                stub.log("userauth userId=" + str(u, "id") + " certificate_num=" + str(b, "certificate_num"));
                // fall through: answers the stored verification
            case "GET userauth":
                o = u.getAsJsonObject("auth").deepCopy();
                copy(u, o, "is_auth");
                return o;
            case "GET applycash":
                o.addProperty("_token", session(x));
                o.addProperty("user_id", num(u, "id"));
                copy(u, o, "balance", "accumulated_wages", "is_auth", "mobile", "payment_account");
                o.addProperty("has_account", u.getAsJsonArray("payment_account").size() > 0);
                return o;
            case "POST applycash":
                return applyCash(u, object(body));
            default:
                throw new Fail(404, "404", "没有这个接口");
        }
    }

    private void putResume(JsonObject r, JsonObject b) {
        for (Map.Entry<String, JsonElement> e : b.entrySet()) {
            String k = e.getKey(), v = e.getValue().getAsString();
            if (k.equals("tags")) {  // "id1,id2" -> the catalogue's tags
                JsonArray tags = new JsonArray();
                List<String> ids = Arrays.asList(v.split(","));
                data.getAsJsonArray("resume_tags").forEach(t -> { if (ids.contains(str(t, "id"))) tags.add(t); });
                r.add(k, tags);
            } else if (k.equals("enrol_date")) {
                r.addProperty(k, v.isEmpty() ? 0 : Integer.parseInt(v));
            } else if (r.has(k)) {
                r.add(k, e.getValue());
            }
        }
    }

    private JsonObject applyCash(JsonObject u, JsonObject b) {
        String account = str(b, "account"), name = str(b, "name");
        if (!u.get("is_auth").getAsBoolean()) throw new Fail(400, "400", "请先完成实名认证");
        if (account.isEmpty() || name.isEmpty()) throw new Fail(400, "400", "请填写提现账户和姓名");
        BigDecimal amount = new BigDecimal(str(b, "amount")).setScale(2, RoundingMode.HALF_UP), balance = new BigDecimal(str(u, "balance"));
        if (amount.signum() <= 0 || amount.compareTo(balance) > 0) throw new Fail(400, "400", "提现金额须大于0且不超过余额");
        useCode(str(u, "mobile"), str(b, "code"));
        String left = balance.subtract(amount).setScale(2, RoundingMode.HALF_UP).toPlainString();
        u.addProperty("balance", left);
        JsonArray accounts = u.getAsJsonArray("payment_account"), records = u.getAsJsonArray("cash_records");
        JsonObject acct = null;
        for (JsonElement e : accounts) {
            if (str(e, "account").equals(account)) acct = e.getAsJsonObject();
        }
        if (acct == null) {
            accounts.add(acct = obj("name", name, "account", account));
            acct.addProperty("id", accounts.size());
        }
        JsonObject rec = obj("account_name", name, "amount", "-" + amount, "current_balance", left, "recode_type_str", "提现",
                "remark", account, "create_at_str", LocalDate.now(ZONE).toString());
        rec.addProperty("id", records.size() + 1);
        rec.addProperty("user_id", num(u, "id"));
        rec.add("account_id", acct.get("id"));
        rec.addProperty("record_type", 2);
        rec.addProperty("create_at", System.currentTimeMillis() / 1000);
        records.add(rec);
        stub.log("applycash userId=" + str(u, "id") + " amount=" + amount + " balance=" + left);
        return obj("balance", left, "message", "申请成功");
    }

    // ---- messages, upgrade, push registration ----

    private JsonObject messages(Map<String, String> q) {
        List<JsonElement> list = new ArrayList<>();
        users.values().stream().filter(u -> str(u, "id").equals(q.get("userId"))).forEach(u -> u.getAsJsonArray("messages").forEach(list::add));
        list.sort(Comparator.comparing((JsonElement e) -> str(e, "push_time")).reversed());
        return page(list, q);
    }

    private JsonObject markRead(JsonObject b) {
        JsonObject u = users.values().stream().filter(o -> str(o, "id").equals(str(b, "userId"))).findFirst()
                .orElseThrow(() -> new Fail(404, "404", "用户不存在"));
        String all = str(b, "setAll");  // "1" = all, else a JSON array (as text) of ids
        JsonArray ids = all.equals("1") ? null : JsonParser.parseString(all).getAsJsonArray();
        for (JsonElement e : u.getAsJsonArray("messages")) {
            if (ids == null || ids.contains(e.getAsJsonObject().get("id"))) e.getAsJsonObject().addProperty("is_read", 1);
        }
        return ok();
    }

    private JsonObject upgrade(String sent) {
        JsonObject app = data.getAsJsonObject("app"), o = new JsonObject();
        String[] a = str(app, "Version").split("\\D+"), b = sent.split("\\D+");
        int cmp = 0;
        for (int i = 0; i < Math.max(a.length, b.length) && cmp == 0; i++) {
            cmp = Long.compare(i < a.length && !a[i].isEmpty() ? Long.parseLong(a[i]) : 0, i < b.length && !b[i].isEmpty() ? Long.parseLong(b[i]) : 0);
        }
        o.addProperty("Status", cmp > 0 ? 1 : 0);
        copy(app, o, "Version", "UpgradeDays", "MessagePhone", "ClientLogCount", "EnableMap", "EnableLatlng", "AgencyFlg");
        if (cmp > 0) {
            o.addProperty("Url", stub.url() + "/files/" + str(app, "package"));
            o.addProperty("PackageSize", str(app, "package_size"));
            copy(app, o, "Description");
        }
        stub.log("upgrade version=" + sent + " Status=" + (cmp > 0 ? 1 : 0));
        return o;
    }

    private JsonObject bindDevToken(Map<String, String> form) {
        if (form.containsKey("DeviceID")) devices.put(form.get("DeviceID"), form);
        StringBuilder line = new StringBuilder("bindDevToken");
        new TreeMap<>(form).forEach((k, v) -> line.append(' ').append(k).append('=').append(v));
        stub.log(line.toString());
        return ok();
    }

    // ---- helpers ----

    private static JsonObject page(List<? extends JsonElement> all, Map<String, String> q) {
        int per = Math.max(1, Integer.parseInt(q.getOrDefault("pageSize", q.getOrDefault("perPage", "10"))));
        int cur = Math.max(1, Integer.parseInt(q.getOrDefault("page", "1")));
        int total = all.size(), from = Math.min(total, (cur - 1) * per), to = Math.min(total, from + per);
        JsonArray d = new JsonArray();
        all.subList(from, to).forEach(d::add);
        JsonObject p = new JsonObject();
        p.addProperty("from", to > from ? from + 1 : 0);
        p.addProperty("to", to);
        p.addProperty("currentPage", cur);
        p.addProperty("perPage", per);
        p.addProperty("lastPage", Math.max(1, (total + per - 1) / per));
        p.addProperty("total", total);
        p.add("data", d);
        return p;
    }

    private static JsonObject ok() {
        JsonObject o = obj("message", "ok", "name", "", "stack", "");
        o.addProperty("code", 0);
        return o;
    }

    private static JsonObject obj(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
        return o;
    }

    private static void copy(JsonObject from, JsonObject to, String... keys) {
        for (String k : keys) {
            if (from.has(k)) to.add(k, from.get(k));
        }
    }

    private static JsonObject object(String body) {
        return body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
    }

    static String str(JsonElement o, String k) {
        JsonElement e = o.getAsJsonObject().get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static int num(JsonElement o, String k) {
        JsonElement e = o.getAsJsonObject().get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }
}
