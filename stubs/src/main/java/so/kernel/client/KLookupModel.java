/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.client;

import java.util.ArrayList;
import java.util.List;

/**
 * The columns a lookup shows, from a spec such as "CUO_COD [U5] * 75; CUO_NAM 320": per column its
 * table column name, an optional text format in brackets, "*" for the column the field takes,
 * and its width.
 */
public class KLookupModel {

    private final String spec;
    private final List<String[]> columns = new ArrayList<>();

    public KLookupModel(String spec) {
        this.spec = spec == null ? "" : spec.trim();
        for (String part : this.spec.split(";")) {
            String p = part.trim();
            if (p.isEmpty()) continue;
            String format = "";
            int b = p.indexOf('[');
            if (b >= 0 && p.indexOf(']', b) > b) {
                format = p.substring(b + 1, p.indexOf(']', b));
                p = p.substring(0, b) + p.substring(p.indexOf(']', b) + 1);
            }
            boolean key = p.contains("*");
            String[] words = p.replace("*", " ").trim().split("\\s+");
            String width = words.length > 1 && words[words.length - 1].matches("[0-9]+") ? words[words.length - 1] : "100";
            columns.add(new String[] {words[0], format, key ? "*" : "", width});
        }
    }

    public int size() {
        return columns.size();
    }

    public String getColName(int i) {
        return columns.get(i)[0];
    }

    /** The text format of a column, such as "UN5"; "" when none is given. */
    public String getColFormat(int i) {
        return columns.get(i)[1];
    }

    public boolean isKey(int i) {
        return "*".equals(columns.get(i)[2]);
    }

    public int getColWidth(int i) {
        return Integer.parseInt(columns.get(i)[3]);
    }

    public int getWidth() {
        int w = 0;
        for (int i = 0; i < size(); i++) w += getColWidth(i);
        return w;
    }

    /** The length the key column's format allows, such as 3 for "[UN3]"; 0 when not given. */
    public int getFieldLength() {
        for (String[] c : columns)
            if ("*".equals(c[2]) && c[1].matches(".*[0-9]+.*")) return Integer.parseInt(c[1].replaceAll("[^0-9]", ""));
        return 0;
    }

    @Override
    public String toString() {
        return spec;
    }
}
