/*
 * Stand-in for the application server (absent from this repository): in-process, written from the
 * callers of its middle events and final actions.
 */
package appserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import so.kernel.core.ht.ReferenceTable;

/**
 * The server's tables: server/tables/&lt;NAME&gt;.csv, ';'-separated, a header of column names.
 * Reference tables, users, companies and declarants alike.
 */
public class Tables {

    private final Map<String, ReferenceTable> cache = new HashMap<>();

    public synchronized ReferenceTable get(String name) {
        if (cache.containsKey(name)) return cache.get(name);
        ReferenceTable t = null;
        try (InputStream in = Tables.class.getClassLoader().getResourceAsStream("server/tables/" + name + ".csv")) {
            if (in != null) {
                BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                String[] header = r.readLine().split(";", -1);
                List<String[]> rows = new ArrayList<>();
                for (String line; (line = r.readLine()) != null;) {
                    if (line.trim().isEmpty()) continue;
                    String[] cells = line.split(";", -1);
                    String[] row = new String[header.length];
                    for (int i = 0; i < row.length; i++) row[i] = i < cells.length ? cells[i].trim() : "";
                    rows.add(row);
                }
                header = withNames(name, header, rows);
                t = new ReferenceTable(name, header, rows);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        cache.put(name, t);
        return t;
    }

    /** A column of the row valid today whose key column holds the value, or null. */
    public String lookup(String table, String keyColumn, Object key, String column) {
        ReferenceTable t = get(table);
        return t == null ? null : t.find(new Date(), column, new String[] {keyColumn}, new Object[] {key});
    }

    /** The row valid today whose key column holds the value, or null. */
    public String[] row(String table, String keyColumn, Object key) {
        ReferenceTable t = get(table);
        if (t == null || key == null) return null;
        int k = t.column(keyColumn);
        for (String[] r : t.validRows()) if (r[k].equalsIgnoreCase(key.toString().trim())) return r;
        return null;
    }

    /**
     * A table's names in the other languages of Client.Languages (CUO_NAM2 for the second, ...)
     * are in a file of their own, server/tables/&lt;NAME&gt;.i18n.csv: a header of the code column
     * and the name columns, then a line per code. Its columns are added after the table's own.
     */
    private static String[] withNames(String name, String[] header, List<String[]> rows) throws IOException {
        try (InputStream in = Tables.class.getClassLoader().getResourceAsStream("server/tables/" + name + ".i18n.csv")) {
            if (in == null) return header;
            BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String[] names = r.readLine().split(";", -1);
            Map<String, String[]> byCode = new HashMap<>();
            for (String line; (line = r.readLine()) != null;)
                if (!line.trim().isEmpty()) byCode.put(line.split(";", -1)[0].trim(), line.split(";", -1));
            int k = java.util.Arrays.asList(header).indexOf(names[0]);
            String[] all = java.util.Arrays.copyOf(header, header.length + names.length - 1);
            System.arraycopy(names, 1, all, header.length, names.length - 1);
            for (int i = 0; i < rows.size(); i++) {
                String[] row = java.util.Arrays.copyOf(rows.get(i), all.length);
                String[] tr = byCode.get(row[k]);
                for (int c = header.length; c < all.length; c++) row[c] = tr != null && c - header.length + 1 < tr.length ? tr[c - header.length + 1].trim() : "";
                rows.set(i, row);
            }
            return all;
        }
    }
}
