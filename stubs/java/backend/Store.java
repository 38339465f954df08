/* Part of the backend stand-in (see Server): what the app posted (accounts, codes, comments, leads …), kept in memory in synchronized lists. */
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {
    private static final Map<String, List<Map<String, Object>>> LISTS = new HashMap<>();

    /** The rows kept under a name (e.g. "feedback", "sms"); readable at /_stub/&lt;name&gt;. */
    public static synchronized List<Map<String, Object>> rows(String name) {
        List<Map<String, Object>> rows = LISTS.get(name);
        if (rows == null) {
            rows = Collections.synchronizedList(new ArrayList<>());
            LISTS.put(name, rows);
        }
        return rows;
    }

    /** Keeps the request's parameters (those named) as a new row. */
    public static synchronized Map<String, Object> add(String name, Req req, String... keys) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (String k : keys) {
            row.put(k, req.get(k));
        }
        rows(name).add(row);
        return row;
    }
}
