/* Part of the backend stand-in (see Server): the tables of stubs/data (tab-separated, first line names the columns). */
package backend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class Data {
    private static final Map<String, List<Map<String, String>>> TABLES = new HashMap<>();

    /** All rows of stubs/data/&lt;name&gt;.tsv, each a column → value map in column order. */
    public static synchronized List<Map<String, String>> table(String name) {
        List<Map<String, String>> rows = TABLES.get(name);
        if (rows == null) {
            rows = new ArrayList<>();
            Path file = Paths.get(System.getProperty("backend.data", "stubs/data"), name + ".tsv");
            try {
                List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
                String[] head = lines.get(0).split("\t", -1);
                for (String line : lines.subList(1, lines.size())) {
                    if (line.isEmpty()) {
                        continue;
                    }
                    String[] cells = line.split("\t", -1);
                    Map<String, String> row = new LinkedHashMap<>();
                    for (int i = 0; i < head.length; i++) {
                        row.put(head[i], i < cells.length ? cells[i] : "");
                    }
                    rows.add(row);
                }
            } catch (IOException e) {
                throw new IllegalStateException("no data " + file, e);
            }
            TABLES.put(name, rows);
        }
        return rows;
    }

    /** The rows of a table that pass the test, as fresh maps (free to change). */
    public static List<Map<String, Object>> where(String name, Predicate<Map<String, String>> test) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, String> row : table(name)) {
            if (test.test(row)) {
                out.add(new LinkedHashMap<String, Object>(row));
            }
        }
        return out;
    }

    /** The first row whose column holds the value, or null. */
    public static Map<String, String> find(String name, String column, String value) {
        for (Map<String, String> row : table(name)) {
            if (value.equals(row.get(column))) {
                return row;
            }
        }
        return null;
    }
}
