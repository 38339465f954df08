/*
 * Part of the backend stand-in (see Server): c=app_my_data, the profile calls of the 我的 tab
 * (profile, edit one field, phone re-binding code, avatar upload, delete the account) on the
 * users that Account keeps. Uploaded avatars are kept here and served at their paths (the user name
 * percent-encoded, so that the URL carries any name).
 */
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

class Profile {
    private static final String[] FIELDS = {"realname", "nickname", "email", "address", "tel1"};
    private static final Map<String, byte[]> AVATARS = new HashMap<>();

    static void register() {
        Server.on("app_my_data", "app_per_data2", req -> {
            Map<String, Object> user = signedIn(req.has("CustomAccount1") ? req.get("CustomAccount1") : req.get("CustomAccountNickname"),
                    req.get("CustomPwd1"));
            if (user == null) {
                return Req.reply("400", "账号或密码错误", null);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("image", user.get("image"));
            for (String field : FIELDS) {
                data.put(field, user.get(field.equals("tel1") ? "phone" : field));
            }
            return Req.reply("200", "获取成功", data);
        });
        Server.on("app_my_data", "app_unbind_chkcode", req ->
                Account.user(req.get("tel")) != null ? Req.reply("400", "该手机号已注册", null) : Account.sendCode(req, "unbind"));
        Server.on("app_my_data", "app_update_per_data", Profile::update);
        Server.on("app_my_data", "app_update_per_data2", req -> {
            Map<String, Object> user = signedIn(object(req, "oldPersonMessage"));
            String image = text(object(req, "newPersonMessage"), "image");
            if (user == null || image.isEmpty()) {
                return Req.reply("400", user == null ? "账号或密码错误" : "请选择头像", "");
            }
            String path;
            synchronized (AVATARS) {
                path = "/uploads/avatar/" + URLEncoder.encode((String) user.get("username"), StandardCharsets.UTF_8) + "-" + AVATARS.size() + ".png";
                AVATARS.put(path, Base64.getMimeDecoder().decode(image));
            }
            user.put("image", path);
            return Req.reply("200", "头像上传成功", "http://www.appserver.example" + path);
        });
        Server.on("app_my_data", "app_cancel", req -> {
            synchronized (Account.class) {
                Map<String, Object> user = Account.user(req.get("tel"));
                if (user == null || !req.get("tel").equals(user.get("phone"))) {
                    return Req.reply("400", "账号不存在", new LinkedHashMap<>());
                }
                Store.rows("users").remove(user);
            }
            return Req.reply("200", "注销成功", new LinkedHashMap<>());
        });
    }

    /** The uploaded avatar stored at the path, or null. */
    static byte[] avatar(String path) {
        synchronized (AVATARS) {
            return AVATARS.get(path);
        }
    }

    /** Changes the one non-empty field; a new phone needs the code sent to it. Replies carry the value in `data`. */
    private static Object update(Req req) {
        Map<String, Object> user = signedIn(object(req, "oldPersonMessage"));
        JsonObject changes = object(req, "newPersonMessage");
        String field = null;
        for (String f : FIELDS) {
            if (!text(changes, f).isEmpty()) {
                field = f;
            }
        }
        if (user == null) {
            return Req.reply("400", "账号或密码错误", "");
        }
        if (field == null) {
            return Req.reply("400", "请输入修改信息", "");
        }
        String value = text(changes, field);
        if (field.equals("tel1")) {
            if (!Account.checkCode("unbind", value, text(changes, "timestamp"), text(changes, "chkcode"))) {
                return Req.reply("400", "验证码错误", "");
            }
            synchronized (Account.class) {
                if (Account.user(value) != null) {
                    return Req.reply("400", "该手机号已注册", "");
                }
                user.put("phone", value);
            }
        } else {
            user.put(field, value);
        }
        return Req.reply("200", "修改成功", value);
    }

    private static JsonObject object(Req req, String key) {
        return req.get(key).startsWith("{") ? JsonParser.parseString(req.get(key)).getAsJsonObject() : new JsonObject();
    }

    private static String text(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : "";
    }

    private static Map<String, Object> signedIn(JsonObject old) {
        return signedIn(old.has("CustomAccount1") ? text(old, "CustomAccount1") : text(old, "CustomAccountNickname"), text(old, "CustomPwd1"));
    }

    /** The user of the account (phone or user name) whose stored hash is the one sent, or null. */
    private static Map<String, Object> signedIn(String account, String hash) {
        Map<String, Object> user = Account.user(account);
        return user != null && user.get("hash").equals(hash) ? user : null;
    }
}
