/*
 * Part of the backend stand-in (see Server): c=app_benefit_data, the 优惠 tab's calls — cities
 * (stubs/data/cities.tsv), discount news by city (yuhui_news.tsv), special-price cars (tejia.tsv,
 * with models/series/brands and tejia_dealers.tsv), their filter cascade, the special-price model
 * card and the sign-up form (kept as "tejia_baoming").
 */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

class BenefitData {
    private static final int PAGE = 10;

    static void register() {
        Server.on("app_benefit_data", "app_yuhui_city_list", req -> {
            List<Map<String, Object>> rows = Data.where("cities", c -> true);
            for (Map<String, Object> c : rows) {
                c.remove("capital");
            }
            return Req.reply("200", "", rows);
        });
        Server.on("app_benefit_data", "app_yuhui_news_list", BenefitData::newsList);
        Server.on("app_benefit_data", "app_yuhui_tj_citylist", BenefitData::carsOfCity);
        Server.on("app_benefit_data", "app_tejia_car_brand2", req -> choices(req, r -> true, "bid"));
        Server.on("app_benefit_data", "app_tejia_car_series2", req -> choices(req, r -> r.get("bid").equals(req.get("bid")), "sid"));
        Server.on("app_benefit_data", "app_tejia_car_model2", req -> choices(req, r -> r.get("seriesid").equals(req.get("sid")), "mid"));
        Server.on("app_benefit_data", "app_tejia_car_dealer2", req -> choices(req, r -> r.get("mid").equals(req.get("mid")), "dealer"));
        Server.on("app_benefit_data", "app_sel_tejia_car_brand2", req ->
                Req.reply("200", "", req.page(cars(req.get("city"), r -> r.get("bid").equals(req.get("bid"))), PAGE)));
        Server.on("app_benefit_data", "app_sel_tejia_car_series2", req ->
                Req.reply("200", "", cars(req.get("city"), r -> r.get("seriesid").equals(req.get("sid")))));
        Server.on("app_benefit_data", "app_sel_tejia_car_model2", req ->
                Req.reply("200", "", cars(req.get("city"), r -> r.get("mid").equals(req.get("mid")))));
        Server.on("app_benefit_data", "app_sel_tejia_car_dealer2", req ->
                Req.reply("200", "", cars(req.get("city"), r -> r.get("mid").equals(req.get("mid"))
                        && r.get("dealer").equals(req.get("did")))));
        Server.on("app_benefit_data", "app_tejia_car_model_data", req -> {
            List<Map<String, Object>> rows = cars(null, r -> r.get("mid").equals(req.get("mid")));
            if (rows.isEmpty()) {
                return Req.reply("400", "没有该车型的特价信息", new ArrayList<>());
            }
            Map<String, Object> r = rows.get(0);
            Map<String, Object> card = new LinkedHashMap<>();
            card.put("thumb", r.get("thumb"));
            card.put("series", r.get("series"));
            card.put("modelname", r.get("model"));
            card.put("zhidaojia", r.get("zhidaojia"));
            card.put("price", r.get("price"));
            card.put("tj_num", r.get("tj_num"));
            return Req.reply("200", "", list(card));
        });
        Server.on("app_benefit_data", "app_tejia_car_model_dealer", req -> {
            List<Map<String, Object>> rows = cars(null, r -> r.get("mid").equals(req.get("mid")));
            if (rows.isEmpty()) {
                return Req.reply("400", "暂无经销商", new ArrayList<>());
            }
            Map<String, String> d = Data.find("tejia_dealers", "id", (String) rows.get(0).get("dealer"));
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("name", d.get("name"));
            out.put("dealer", d.get("id"));
            out.put("xstel", d.get("xstel"));
            return Req.reply("200", "", list(out));
        });
        Server.on("app_benefit_data", "app_baoming", req -> {
            if (req.get("name").isEmpty() || req.get("phone").isEmpty() || req.get("modelid").isEmpty()) {
                return "ERR";
            }
            Store.add("tejia_baoming", req, "name", "phone", "cname", "dealer", "modelid", "cityename", "f");
            return "OK";
        });
    }

    /** Discount news of a city (pinyin or `all`); a city without news falls back to its province's capital, else 401. */
    private static Object newsList(Req req) {
        String city = req.get("city");
        if (city.equals("all")) {
            return Req.reply("200", "全国", req.page(Data.where("yuhui_news", r -> true), PAGE));
        }
        Map<String, String> served = withRows("yuhui_news", city);
        if (served == null) {
            return Req.reply("401", "该城市暂无优惠信息", null);
        }
        String ename = served.get("ename");
        return Req.reply("200", served.get("name"), req.page(Data.where("yuhui_news", r -> r.get("city").equals(ename)), PAGE));
    }

    /** Special-price cars of a city, with the same fallback; an empty or past-the-end page answers 400. */
    private static Object carsOfCity(Req req) {
        Map<String, String> served = withRows("tejia", req.get("city"));
        List<Map<String, Object>> rows = served == null ? new ArrayList<>() : req.page(cars(served.get("ename"), r -> true), PAGE);
        if (rows.isEmpty()) {
            return Req.reply("400", "", null);
        }
        return Req.reply("200", served.get("name"), rows);
    }

    /** The city (by pinyin) if the table has rows for it, else its province's capital if that has rows, else null. */
    private static Map<String, String> withRows(String table, String ename) {
        Map<String, String> city = Data.find("cities", "ename", ename);
        if (city == null) {
            return null;
        }
        if (Data.find(table, "city", ename) != null) {
            return city;
        }
        for (Map<String, String> c : Data.table("cities")) {
            if (c.get("pid").equals(city.get("pid")) && c.get("capital").equals("1")
                    && Data.find(table, "city", c.get("ename")) != null) {
                return c;
            }
        }
        return null;
    }

    /** Special-price rows (the 12 keys plus the ids the cascade needs) of a city (null: any) that pass the test. */
    private static List<Map<String, Object>> cars(String city, Predicate<Map<String, Object>> test) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, String> t : Data.table("tejia")) {
            if (city != null && !t.get("city").equals(city)) {
                continue;
            }
            Map<String, String> m = Data.find("models", "id", t.get("mid"));
            Map<String, String> s = Data.find("series", "id", m.get("seriesid"));
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("id", t.get("id"));
            r.put("series", s.get("series"));
            r.put("model", m.get("model"));
            r.put("mid", t.get("mid"));
            r.put("price", t.get("price"));
            r.put("dealer", t.get("dealer"));
            r.put("zhidaojia", m.get("zhidaojia"));
            r.put("cankaodijia", t.get("cankaodijia"));
            r.put("thumb", m.get("seriesthumb"));
            r.put("area_dealer_price", t.get("area_dealer_price"));
            r.put("bid", m.get("b_id"));
            r.put("brand", s.get("brand"));
            r.put("seriesid", m.get("seriesid"));
            r.put("tj_num", t.get("tj_num"));
            if (test.test(r)) {
                out.add(r);
            }
        }
        return out;
    }

    /** One popup entry per distinct value of `key` among the city's rows that pass the test. */
    private static Object choices(Req req, Predicate<Map<String, Object>> test, String key) {
        List<Map<String, Object>> out = new ArrayList<>();
        Set<Object> seen = new LinkedHashSet<>();
        for (Map<String, Object> r : cars(req.get("city"), test)) {
            Object k = key.equals("sid") ? r.get("seriesid") : r.get(key);
            if (!seen.add(k)) {
                continue;
            }
            Map<String, Object> e = new LinkedHashMap<>();
            if (key.equals("bid")) {
                e.put("brandname", r.get("brand"));
                e.put("bid", r.get("bid"));
                e.put("series", r.get("series"));
                e.put("id", r.get("id"));
                e.put("sid", r.get("seriesid"));
            } else if (key.equals("sid")) {
                e.put("series", r.get("series"));
                e.put("id", r.get("seriesid"));
            } else if (key.equals("mid")) {
                e.put("model", r.get("model"));
                e.put("mid", r.get("mid"));
                e.put("id", r.get("id"));
                e.put("b_id", r.get("bid"));
                e.put("seriesid", r.get("seriesid"));
                e.put("dealer", r.get("dealer"));
            } else {
                Map<String, String> d = Data.find("tejia_dealers", "id", (String) r.get("dealer"));
                e.put("sname", d.get("sname"));
                e.put("dealer", d.get("id"));
                e.put("series", r.get("series"));
                e.put("model", r.get("model"));
                e.put("bdtel", d.get("bdtel"));
                e.put("vipto", d.get("vipto"));
            }
            out.add(e);
        }
        return out.isEmpty() ? Req.reply("400", "暂无数据", null) : Req.reply("200", "", out);
    }

    private static List<Map<String, Object>> list(Map<String, Object> one) {
        List<Map<String, Object>> l = new ArrayList<>();
        l.add(one);
        return l;
    }
}
