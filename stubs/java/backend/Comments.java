/*
 * Part of the backend stand-in (see Server): comments on news (c=app_news_data) and on expert
 * articles (c=app_discuss_data), kept in Store "comments", listed newest first, 10 a page.
 */
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Comments {

    static void register() {
        Server.on("app_news_data", "app_news_comment", req -> write("news", req));
        Server.on("app_news_data", "app_news_comment_list", req -> list("news", req));
        Server.on("app_discuss_data", "dk_article_comment", req -> write("dk", req));
        Server.on("app_discuss_data", "dk_article_comment_list", req -> list("dk", req));
    }

    private static synchronized Object write(String kind, Req req) {
        if (req.get("newsid").isEmpty() || req.get("username").isEmpty() || req.get("content").trim().isEmpty()) {
            return Req.reply("400", "评论失败", null);
        }
        Map<String, Object> row = Store.add("comments", req, "newsid", "username", "content", "deliverTime", "from");
        row.put("kind", kind);
        if (req.has("reply")) { // 回复：被回复的评论以 original_* 传来
            JsonObject reply = JsonParser.parseString(req.get("reply")).getAsJsonObject();
            row.put("original_name", reply.get("original_name").getAsString());
            row.put("original_comment", reply.get("original_comment").getAsString());
        }
        return Req.reply("200", "评论成功", null);
    }

    private static synchronized Object list(String kind, Req req) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> c : Store.rows("comments")) {
            if (kind.equals(c.get("kind")) && req.get("newsid").equals(c.get("newsid"))) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("cmt_time", c.get("deliverTime"));
                row.put("nickname", c.get("username"));
                row.put("image", "");
                row.put("zname", "");
                row.put("username", c.get("username"));
                row.put("datasources", c.get("from"));
                row.put("lou", String.valueOf(rows.size() + 1));
                row.put("cmt_content", c.get("content"));
                if (c.containsKey("original_name")) {
                    Map<String, Object> reply = new LinkedHashMap<>();
                    reply.put("nickname", c.get("original_name"));
                    reply.put("username", c.get("original_name"));
                    reply.put("cmt_content", c.get("original_comment"));
                    row.put("reply", reply);
                }
                rows.add(row);
            }
        }
        Collections.reverse(rows);
        List<Map<String, Object>> page = req.page(rows, 10);
        return page.isEmpty() ? Req.reply("400", "暂无评论", null) : Req.reply("200", "获取成功", page);
    }
}
