/* Part of the backend stand-in (see Server): c=app_version, the newest app version from stubs/data/app_version.tsv and the versions posted to /_stub/app_version. */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Version {

    static void register() {
        Server.on("app_version", "update_version", req -> {
            Map<String, String> newest = null;
            List<Map<String, String>> releases = new ArrayList<>(Data.table("app_version"));
            for (Map<String, Object> published : Store.rows("app_version")) {
                Map<String, String> row = new LinkedHashMap<>();
                published.forEach((k, v) -> row.put(k, String.valueOf(v)));
                releases.add(row);
            }
            for (Map<String, String> row : releases) {
                if (newest == null || Integer.parseInt(row.get("vision")) > Integer.parseInt(newest.get("vision"))) {
                    newest = row;
                }
            }
            Map<String, Object> data = new LinkedHashMap<>(newest);
            data.put("vision", Integer.parseInt(newest.get("vision")));
            return Req.reply("200", "ok", data);
        });
    }
}
