/* Part of the backend stand-in (see Server): the news lists of c=app_news_data (home feed, carousel, all news, categories) and the home ads of c=app_ad_data. */
package backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

class NewsData {
    /** Newest first. */
    static final Comparator<Map<String, ?>> NEWEST = Comparator.comparing((Map<String, ?> r) -> (String) r.get("date"))
            .reversed();

    static void register() {
        Server.on("app_news_data", "app_focus_images", req -> {
            List<Map<String, Object>> data = new ArrayList<>();
            for (Map<String, Object> r : news(r -> true).subList(0, 3)) {
                data.add(pick(r, "id", "thumb", "link"));
                data.get(data.size() - 1).put("stitle", r.get("title"));
            }
            return Req.reply("200", "", data);
        });
        Server.on("app_news_data", "app_news_all", req -> Req.reply("200", "", rows(req.page(news(r -> true), 10))));
        Server.on("app_news_data", "app_news_zixun", req -> Req.reply("200", "", rows(req.page(news(r -> r.get("catid").equals("10")), 5))));
        Server.on("app_news_data", "app_news_list", req -> {
            String cid = req.get("cid");
            return Req.reply("200", "", rows(req.page(news(r -> r.get("catid").equals(cid)), 5)));
        });
        // 推荐：新闻与视频按日期排在一起，视频行 tag 为 "2"
        Server.on("app_news_data", "app_latest_news2", req -> {
            List<Map<String, Object>> all = new ArrayList<>();
            for (Map<String, Object> r : news(r -> true)) {
                Map<String, Object> m = pick(r, "id", "thumb", "thumb2", "thumb3", "title", "date", "link", "desc");
                m.put("n_id", r.get("id"));
                m.put("v_id", "");
                m.put("c_type", "资讯");
                m.put("vu", "");
                m.put("nickname", "");
                m.put("time_long", "");
                m.put("tag", "1");
                all.add(m);
            }
            for (Map<String, Object> v : Data.where("videos", r -> true)) {
                Map<String, Object> m = pick(v, "id", "thumb", "title", "link", "vu", "nickname", "time_long");
                m.put("n_id", "");
                m.put("v_id", v.get("id"));
                m.put("thumb2", "");
                m.put("thumb3", "");
                m.put("c_type", v.get("type_name"));
                m.put("date", v.get("v_time"));
                m.put("desc", v.get("introduce"));
                m.put("tag", "2");
                all.add(m);
            }
            all.sort(NEWEST);
            return Req.reply("200", "", req.page(all, 10));
        });
        Server.on("app_ad_data", "app_ad_data", req -> Req.reply("200", "", Data.where("ads", r -> true)));
    }

    private static List<Map<String, Object>> news(Predicate<Map<String, String>> test) {
        List<Map<String, Object>> rows = Data.where("news", test);
        rows.sort(NEWEST);
        return rows;
    }

    private static List<Map<String, Object>> rows(List<Map<String, Object>> news) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : news) {
            out.add(pick(r, "id", "title", "thumb", "link", "hits", "date"));
        }
        return out;
    }

    static Map<String, Object> pick(Map<String, Object> row, String... keys) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : keys) {
            m.put(k, row.get(k));
        }
        return m;
    }
}
