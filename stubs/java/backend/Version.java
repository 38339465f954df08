/* Part of the backend stand-in (see Server): c=app_version, the newest app version from stubs/data/app_version.tsv. */
package backend;

import java.util.LinkedHashMap;
import java.util.Map;

class Version {

    static void register() {
        Server.on("app_version", "update_version", req -> {
            Map<String, String> newest = null;
            for (Map<String, String> row : Data.table("app_version")) {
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
