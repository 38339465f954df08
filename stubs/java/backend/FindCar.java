/* Part of the backend stand-in (see Server): the find-car tab and search calls, c=app_car_data
 * (hot series, a series by name, a brand's series, the condition filter, car search) and
 * c=app_news_data (hot news keywords, news search), from series.tsv and news.tsv. */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class FindCar {
    static void register() {
        Server.on("app_car_data", "app_hot_car", req ->
                Req.reply("200", "", rows(Data.where("series", s -> "1".equals(s.get("hot"))), "/", "id", "thumb", "series")));
        Server.on("app_car_data", "app_series_pushdetail", req -> {
            Map<String, String> s = Data.find("series", "series", req.get("series"));
            if (s == null) {
                return Req.reply("400", "没有该车系", null);
            }
            return Req.reply("200", "", pick(s, "", "id", "thumb", "series", "brandid", "factoryid", "cankaojia", "brand"));
        });
        Server.on("app_car_data", "app_all_series", req ->
                Req.reply("200", "", rows(Data.where("series", s -> s.get("brandid").equals(req.get("pid"))), "",
                        "id", "thumb", "series", "brandid", "factoryid", "cankaojia", "sales")));
        Server.on("app_car_data", "app_screening2", req -> {
            List<Map<String, Object>> found = req.page(Data.where("series", s -> CarData.matches(s, req)), 3);
            return found.isEmpty() ? Req.reply("400", "没有符合条件的数据", null)
                    : Req.reply("200", "", rows(found, "/", "id", "thumb", "price1", "price2", "series", "brandid", "zhidaojia"));
        });
        Server.on("app_car_data", "app_series_push", req ->
                Req.reply("200", "", rows(Data.where("series", s -> "1".equals(s.get("hot"))), "", "series")));
        Server.on("app_car_data", "app_series_search", req -> {
            String k = req.get("k").trim().toLowerCase();
            List<Map<String, Object>> found = req.page(Data.where("series", s -> !k.isEmpty()
                    && (s.get("series").toLowerCase().contains(k) || s.get("brand").contains(k))), 10);
            return found.isEmpty() ? Req.reply("400", "未查询到相关信息", null)
                    : Req.reply("200", "", rows(found, "", "id", "thumb", "series", "brandid", "factoryid", "cankaojia", "sales", "brand"));
        });
        Server.on("app_news_data", "app_news_push", req -> {
            // 热门关键字：新闻点击量合计最多的六个车系名
            Map<String, Integer> hits = new LinkedHashMap<>();
            for (Map<String, String> n : Data.table("news")) {
                hits.merge(n.get("series"), Integer.parseInt(n.get("hits")), Integer::sum);
            }
            List<Map<String, Object>> out = new ArrayList<>();
            hits.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue()).limit(6).forEach(e -> {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("brand", Data.find("series", "id", e.getKey()).get("series"));
                out.add(m);
            });
            return Req.reply("200", "", out);
        });
        Server.on("app_news_data", "app_news_search", req -> {
            String k = req.get("k").trim().toLowerCase();
            List<Map<String, Object>> found = req.page(Data.where("news", n -> !k.isEmpty()
                    && n.get("title").toLowerCase().contains(k)), 10);
            return found.isEmpty() ? Req.reply("400", "未查询到相关信息", null)
                    : Req.reply("200", "", rows(found, "", "id", "catid", "title", "thumb", "link", "hits", "date"));
        });
    }

    /** The named fields of each row; thumb gets the prefix (the callers that add the host without "/" need one). */
    private static List<Map<String, Object>> rows(List<Map<String, Object>> rows, String thumbPrefix, String... keys) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : rows) {
            out.add(pick(r, thumbPrefix, keys));
        }
        return out;
    }

    private static Map<String, Object> pick(Map<String, ?> row, String thumbPrefix, String... keys) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : keys) {
            Object v = "zhidaojia".equals(k) ? row.get("cankaojia") : row.get(k);
            m.put(k, "thumb".equals(k) ? thumbPrefix + v : v);
        }
        return m;
    }
}
