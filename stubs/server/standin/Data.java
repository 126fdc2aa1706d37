package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in backend: the records it serves, in memory. Tables of records; a record is a map of
 * field name to text value, with a unique "id" in its table. Loaded from data.txt and every
 * data-*.txt beside it (format: see the top of data.txt).
 */
public final class Data {

    private final Map<String, List<Map<String, String>>> mTables = new TreeMap<>();

    //***************** + load +
    private static final Pattern DATE = Pattern.compile("\\{(today|monday)([+-]\\d+)?\\}");

    /** data.txt first, then data-*.txt in name order. */
    public static Data load(File dir) throws IOException {
        Data data = new Data();
        data.read(new File(dir, "data.txt"));
        File[] more = dir.listFiles((d, name) -> name.startsWith("data-") && name.endsWith(".txt"));
        if (more != null) {
            Arrays.sort(more);
            for (File f : more) data.read(f);
        }
        return data;
    }

    private void read(File file) throws IOException {
        List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        Map<String, String> record = null;
        int n = 0;
        for (String line : lines) {
            n++;
            String s = line.trim();
            if (s.isEmpty() || s.startsWith("#")) continue;
            if (s.startsWith("[") && s.endsWith("]")) {
                record = new LinkedHashMap<>();
                table(s.substring(1, s.length() - 1).trim()).add(record);
                continue;
            }
            int eq = s.indexOf('=');
            if (record == null || eq < 0) {
                throw new IOException(file.getName() + ":" + n + ": expected [table] or key = value");
            }
            record.put(s.substring(0, eq).trim(), expand(s.substring(eq + 1).trim()));
        }
    }

    /** {today}, {today+N}, {today-N}, {monday}, {monday+N}: yyyy-MM-dd; "\n": a line break. */
    static String expand(String value) {
        Matcher m = DATE.matcher(value);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            LocalDate day = LocalDate.now();
            if (m.group(1).equals("monday")) day = day.with(DayOfWeek.MONDAY);
            if (m.group(2) != null) day = day.plusDays(Long.parseLong(m.group(2).replace("+", "")));
            m.appendReplacement(out, day.toString());
        }
        m.appendTail(out);
        return out.toString().replace("\\n", "\n");
    }
    //***************** - load -

    //***************** + access +
    /** The live list of a table's records (created empty if new). */
    public synchronized List<Map<String, String>> table(String name) {
        return mTables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** The record of a table with this id, or null. */
    public synchronized Map<String, String> get(String table, String id) {
        if (id == null) return null;
        for (Map<String, String> r : table(table)) {
            if (id.equals(r.get("id"))) return r;
        }
        return null;
    }

    /** Records whose fields equal the given values: where("teacher", "accountId", "1", "schoolId", "2"). */
    public synchronized List<Map<String, String>> where(String table, String... keyValues) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> r : table(table)) {
            boolean match = true;
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                if (!keyValues[i + 1].equals(r.get(keyValues[i]))) match = false;
            }
            if (match) found.add(r);
        }
        return found;
    }

    /** Adds a record; it gets the next free numeric id unless it has one. */
    public synchronized Map<String, String> add(String table, Map<String, String> fields) {
        Map<String, String> r = new LinkedHashMap<>();
        r.put("id", fields.containsKey("id") ? fields.get("id") : nextId(table));
        r.putAll(fields);
        table(table).add(r);
        return r;
    }

    public synchronized boolean remove(String table, String id) {
        return table(table).remove(get(table, id));
    }

    public synchronized String nextId(String table) {
        long max = 0;
        for (Map<String, String> r : table(table)) {
            try {
                max = Math.max(max, Long.parseLong(r.get("id")));
            } catch (NumberFormatException e) {
                // ids that are not numbers do not count
            }
        }
        return String.valueOf(max + 1);
    }

    /** Records in the data file's own format. */
    public static String format(String table, List<Map<String, String>> records) {
        StringBuilder out = new StringBuilder();
        for (Map<String, String> r : records) {
            out.append('[').append(table).append("]\n");
            for (Map.Entry<String, String> e : r.entrySet()) {
                out.append(e.getKey()).append(" = ").append(e.getValue().replace("\n", "\\n")).append('\n');
            }
            out.append('\n');
        }
        return out.toString();
    }
    //***************** - access -
}
