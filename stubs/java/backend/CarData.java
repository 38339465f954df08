/*
 * Part of the backend stand-in (see Server): c=app_car_data, the car data calls — brands by letter,
 * a brand's series on sale, a series' models (by year and by the condition filter) and a model's
 * configuration — computed from brands.tsv, series.tsv, models.tsv and config.tsv.
 */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class CarData {
    /** Condition-filter keys: each an option index matching the series column of the same name. */
    static final String[] FILTERS = {"price", "level", "use", "ny", "pl", "bsx", "gb", "zws", "qd"};
    /** Price options 1..7 (万): band i is [PRICE[i-1], PRICE[i]) on the series' price1. */
    static final double[] PRICE = {0, 8, 12, 18, 25, 40, 80, Double.MAX_VALUE};

    static void register() {
        Server.on("app_car_data", "app_car_brand", req -> {
            Map<String, List<Map<String, Object>>> byLetter = new TreeMap<>();
            for (Map<String, Object> brand : Data.where("brands", r -> true)) {
                byLetter.computeIfAbsent((String) brand.get("initial"), k -> new ArrayList<>()).add(brand);
            }
            return Req.reply("200", "", byLetter);
        });
        Server.on("app_car_data", "app_sales_series", req -> Req.reply("200", "",
                Data.where("series", s -> s.get("brandid").equals(req.get("pid")) && "1".equals(s.get("sales")))));
        Server.on("app_car_data", "app_series_model_list", req -> {
            Map<String, String> series = Data.find("series", "id", req.get("sid"));
            List<Map<String, Object>> models = new ArrayList<>();
            if (series != null && matches(series, req)) {
                models = Data.where("models", m -> m.get("seriesid").equals(req.get("sid"))
                        && (req.get("year").isEmpty() || m.get("year").equals(req.get("year"))));
            }
            return Req.reply("200", "", models);
        });
        Server.on("app_car_data", "app_model_info", req -> {
            Map<String, List<Map<String, String>>> groups = new LinkedHashMap<>();
            for (Map<String, String> row : Data.table("config")) {
                if (row.get("mid").equals(req.get("mid"))) {
                    List<Map<String, String>> items = groups.computeIfAbsent(row.get("group"), k -> new ArrayList<>());
                    if (items.isEmpty()) {
                        items.add(new LinkedHashMap<String, String>());
                    }
                    items.get(0).put(row.get("item"), row.get("value"));
                }
            }
            return groups.isEmpty() ? Req.reply("400", "暂无数据", null) : Req.reply("200", "", groups);
        });
    }

    /** Whether the series passes every filter option the request carries (absent or 0 = any). */
    static boolean matches(Map<String, String> series, Req req) {
        for (String key : FILTERS) {
            String option = req.get(key);
            if (option.isEmpty() || option.equals("0")) {
                continue;
            }
            if (key.equals("price")) {
                int i = Integer.parseInt(option);
                double price = Double.parseDouble(series.get("price1"));
                if (i < 1 || i >= PRICE.length || price < PRICE[i - 1] || price >= PRICE[i]) {
                    return false;
                }
            } else if (!option.equals(series.get(key))) {
                return false;
            }
        }
        return true;
    }
}
