/*
 * Part of the backend stand-in (see Server): c=app_car_data, the calls of the series and model
 * screens (series header and its counts, one model, dealers, pictures, price-cut news, series
 * articles, the price enquiry). Data: series, models, news, dealers, images, jiangjia tables.
 */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

class SeriesData {
    static final String C = "app_car_data";
    static final int PAGE = 10;

    static void register() {
        Server.on(C, "app_series_detail", req -> {
            Map<String, String> s = Data.find("series", "id", req.get("sid"));
            if (s == null) {
                return Req.reply("400", "没有该车系", null);
            }
            // 在售车系的年款，新的在前
            LinkedHashSet<String> years = new LinkedHashSet<>();
            if ("1".equals(s.get("sales"))) {
                for (Map<String, String> m : Data.table("models")) {
                    if (s.get("id").equals(m.get("seriesid"))) {
                        years.add(m.get("year"));
                    }
                }
            }
            List<String> year = new ArrayList<>(years);
            year.sort((a, b) -> b.compareTo(a));
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("thumb", "/" + s.get("thumb"));
            d.put("series", s.get("series"));
            d.put("cankaojia", s.get("cankaojia"));
            d.put("year", year);
            d.put("link", s.get("link"));
            return Req.reply("200", "", d);
        });
        Server.on(C, "app_series_news_jiangjia", req -> count(jiangjia(req.get("sid"), "")));
        Server.on(C, "app_series_news_num", req -> count(articles(req.get("sid"))));
        Server.on(C, "app_series_images_num", req -> count(images(req.get("bid"), req.get("sid"))));
        Server.on(C, "app_series_dealer_num", req -> count(dealers(req.get("sid"), req.get("city"), req.get("fid"))));
        Server.on(C, "app_series_dealer_list", req -> {
            List<Map<String, Object>> rows = dealers(req.get("sid"), req.get("city"), req.get("fid"));
            return Req.reply(rows.isEmpty() ? "400" : "200", rows.isEmpty() ? "暂无经销商" : "", rows);
        });
        Server.on(C, "app_model_dealer_list", req -> {
            Map<String, String> m = Data.find("models", "id", req.get("mid"));
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> d : m == null ? rows : dealers(m.get("seriesid"), req.get("city"), req.get("fid"))) {
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("address", d.get("address"));
                r.put("id", Integer.parseInt((String) d.get("id")));
                r.put("name", d.get("name"));
                rows.add(r);
            }
            return Req.reply(rows.isEmpty() ? "400" : "200", rows.isEmpty() ? "暂无经销商" : "", rows);
        });
        Server.on(C, "app_car_model", req -> {
            List<Map<String, Object>> rows = Data.where("models", m -> m.get("id").equals(req.get("mid")));
            return rows.isEmpty() ? Req.reply("400", "没有该车型", null) : Req.reply("200", "", rows);
        });
        Server.on(C, "app_series_images_list", req -> {
            Map<String, List<Map<String, Object>>> data = new LinkedHashMap<>();
            for (Map<String, Object> p : images(req.get("BrandID"), req.get("SeriesID"))) {
                data.computeIfAbsent((String) p.remove("category"), k -> new ArrayList<>()).add(p);
            }
            return data.isEmpty() ? Req.reply("400", "暂无图片", data) : Req.reply("200", "", data);
        });
        Server.on(C, "app_city_series_news_jiangjia", req -> {
            List<Map<String, Object>> rows = req.page(jiangjia(req.get("sid"), req.get("cityId")), PAGE);
            return rows.isEmpty() ? Req.reply("400", "已无更多数据", null) : Req.reply("200", "", rows);
        });
        // 车系文章（文章入口的列表）
        Server.on(C, "app_series_news_list", req -> {
            List<Map<String, Object>> rows = req.page(articles(req.get("sid")), PAGE);
            return rows.isEmpty() ? Req.reply("400", "已无更多数据", null) : Req.reply("200", "", rows);
        });
        Server.on(C, "app_baoming", req -> {
            for (String k : new String[] {"cname", "name", "phone", "modelid"}) {
                if (req.get(k).isEmpty()) {
                    return "ERR";
                }
            }
            Store.add("askprice", req, "cname", "name", "phone", "cityename", "modelid", "dealer", "f");
            return "OK";
        });
    }

    /** A count's data: the number, or [] for none. */
    private static Map<String, Object> count(List<?> rows) {
        return Req.reply("200", "", rows.isEmpty() ? new ArrayList<>() : rows.size());
    }

    /** "", "null" and absent mean any. */
    private static boolean any(String v) {
        return v.isEmpty() || "null".equals(v);
    }

    /** The dealers of the series' brand, in the city (pinyin) and of the factory when given. */
    static List<Map<String, Object>> dealers(String sid, String city, String fid) {
        Map<String, String> s = Data.find("series", "id", sid);
        return Data.where("dealers", d -> s != null && d.get("pinpai").equals(s.get("brandid"))
                && (any(city) || d.get("city").equals(city)) && (any(fid) || d.get("pinpai2").equals(fid)));
    }

    private static List<Map<String, Object>> images(String bid, String sid) {
        Map<String, String> s = Data.find("series", "id", sid);
        return Data.where("images", p -> s != null && p.get("series").equals(sid) && (any(bid) || bid.equals(s.get("brandid"))));
    }

    private static List<Map<String, Object>> jiangjia(String sid, String cityId) {
        return Data.where("jiangjia", j -> j.get("series").equals(sid) && (any(cityId) || j.get("city").equals(cityId)));
    }

    private static List<Map<String, Object>> articles(String sid) {
        return Data.where("news", n -> n.get("series").equals(sid));
    }
}
