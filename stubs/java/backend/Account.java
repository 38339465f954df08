/*
 * Part of the backend stand-in (see Server): c=app_my_data, the accounts. Users are kept in Store
 * "users" with md5(md5(password) + salt) and their salt; SMS codes go to the Store "sms" outbox.
 * user(), checkCode() and sendCode() serve the profile calls as well.
 */
package backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Account {
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register() {
        Server.on("app_my_data", "app_login_code", req -> {
            Map<String, Object> user = user(req.get("account"));
            return user == null ? Req.reply("400", "账号不存在", null) : Req.reply("200", "获取成功", user.get("salt"));
        });
        Server.on("app_my_data", "app_login", req -> {
            Map<String, Object> user = user(req.has("CustomAccount1") ? req.get("CustomAccount1") : req.get("CustomAccountNickname"));
            if (user == null) {
                return Req.reply("400", "账号不存在", null);
            }
            if (!user.get("hash").equals(req.get("CustomPwd1"))) {
                return Req.reply("400", "密码错误", null);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("username", user.get("username"));
            data.put("tel1", user.get("phone"));
            data.put("image", user.get("image"));
            data.put("nickname", user.get("nickname"));
            return Req.reply("200", "登录成功", data);
        });
        Server.on("app_my_data", "app_register_chkcode", req ->
                user(req.get("tel")) != null ? Req.reply("400", "该手机号已注册", null) : sendCode(req, "register"));
        Server.on("app_my_data", "app_register", Account::signUp);
        Server.on("app_my_data", "app_forget_chkcode", req ->
                user(req.get("tel")) == null ? Req.reply("400", "该手机号未注册", null) : sendCode(req, "forget"));
        Server.on("app_my_data", "app_forget", req -> {
            String tel = req.get("CustomAccountTmp");
            if (!checkCode("forget", tel, req.get("timestamp"), req.get("chkcode"))) {
                return Req.reply("400", "验证码错误", null);
            }
            Map<String, Object> user = user(tel);
            if (user == null || !tel.equals(user.get("phone"))) {
                return Req.reply("400", "该手机号未注册", null);
            }
            if (req.get("CInameTmp").isEmpty()) {
                return Req.reply("400", "密码不能为空", null);
            }
            user.put("hash", req.get("CInameTmp")); // 新密码的 md5(md5(pwd)+salt)，盐不变
            return Req.reply("200", "密码修改成功", null);
        });
    }

    private static synchronized Object signUp(Req req) {
        String tel = req.get("CustomAccountTmp");
        String name = req.get("CInameTmp");
        if (!checkCode("register", tel, req.get("timestamp"), req.get("chkcode"))) {
            return Req.reply("400", "验证码错误", null);
        }
        if (user(tel) != null) {
            return Req.reply("400", "该手机号已注册", null);
        }
        if (name.trim().isEmpty() || user(name) != null) {
            return Req.reply("400", "用户名已存在", null);
        }
        if (req.get("CIPwdTmp").isEmpty() || req.get("timeStamp").isEmpty()) {
            return Req.reply("400", "密码不能为空", null);
        }
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("phone", tel);
        user.put("username", name);
        user.put("salt", req.get("timeStamp"));
        user.put("hash", req.get("CIPwdTmp"));
        user.put("nickname", "");
        user.put("image", "/uploads/avatar/default.png");
        user.put("realname", "");
        user.put("email", "");
        user.put("address", "");
        user.put("city", req.get("city"));
        Store.rows("users").add(user);
        return Req.reply("200", "注册成功", null);
    }

    /** The user whose phone or user name is the account, or null. */
    static synchronized Map<String, Object> user(String account) {
        for (Map<String, Object> user : Store.rows("users")) {
            if (account.equals(user.get("phone")) || account.equals(user.get("username"))) {
                return user;
            }
        }
        return null;
    }

    /** Checks the request's signature and puts a new 6-digit code for `tel` into the outbox. */
    static synchronized Object sendCode(Req req, String purpose) {
        String tel = req.get("tel");
        String ts = req.get("timestamp");
        String signed = "1".equals(req.get("signType"))
                ? "tel=" + tel + "&timestamp=" + ts + "&tel=" + tel + "&signType=1"
                : "timestamp=" + ts + "&tel=" + tel + "&timestamp=" + ts + "&signType=2";
        if (!tel.matches("1[3-9]\\d{9}") || !md5(signed).equals(req.get("sign"))) {
            return Req.reply("400", "请求无效", null);
        }
        Map<String, Object> sms = new LinkedHashMap<>();
        sms.put("tel", tel);
        sms.put("purpose", purpose);
        sms.put("timestamp", ts);
        sms.put("code", String.format("%06d", RANDOM.nextInt(1000000)));
        Store.rows("sms").add(sms);
        return Req.reply("200", "验证码已发送", null);
    }

    /** Whether `code` is the last code sent to `tel` for the purpose, with the request's timestamp. */
    static synchronized boolean checkCode(String purpose, String tel, String timestamp, String code) {
        List<Map<String, Object>> sms = Store.rows("sms");
        for (int i = sms.size() - 1; i >= 0; i--) {
            Map<String, Object> row = sms.get(i);
            if (tel.equals(row.get("tel")) && purpose.equals(row.get("purpose"))) {
                return timestamp.equals(row.get("timestamp")) && code.equals(row.get("code"));
            }
        }
        return false;
    }

    /** Lower-case hex md5, as the app computes it. */
    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
