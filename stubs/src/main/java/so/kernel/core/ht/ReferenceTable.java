/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.core.ht;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * A reference table: named columns and rows of text. Columns VALID_FROM and VALID_TO (dd/MM/yyyy,
 * empty for open) bound the dates a row is valid.
 */
public class ReferenceTable {

    private final String name;
    private final String[] columns;
    private final List<String[]> rows;

    public ReferenceTable(String name, String[] columns, List<String[]> rows) {
        this.name = name;
        this.columns = columns;
        this.rows = rows;
    }

    public String getName() {
        return name;
    }

    public String[] getColumns() {
        return columns.clone();
    }

    public int column(String columnName) {
        return Arrays.asList(columns).indexOf(columnName);
    }

    /** Rows valid on the date. */
    public List<String[]> rows(Date date) {
        List<String[]> out = new ArrayList<>();
        for (String[] r : rows) if (isValid(r, date)) out.add(r);
        return out;
    }

    public List<String[]> validRows() {
        return rows(new Date());
    }

    public boolean isValid(String[] row, Date date) {
        Date from = date(row, column("VALID_FROM"));
        Date to = date(row, column("VALID_TO"));
        return (from == null || !date.before(from)) && (to == null || !date.after(to));
    }

    private static Date date(String[] row, int i) {
        if (i < 0 || i >= row.length || row[i].trim().isEmpty()) return null;
        try {
            return new SimpleDateFormat("dd/MM/yyyy").parse(row[i].trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /** Value of a column in the first row valid on the date whose key columns hold the values, or null. */
    public String find(Date date, String column, String[] keyColumns, Object[] keyValues) {
        int c = column(column);
        if (c < 0) return null;
        for (String[] r : rows(date)) {
            boolean match = true;
            for (int k = 0; k < keyColumns.length && match; k++) {
                int kc = column(keyColumns[k]);
                String v = keyValues[k] == null ? "" : keyValues[k].toString().trim();
                match = kc >= 0 && kc < r.length && r[kc].trim().equalsIgnoreCase(v);
            }
            if (match) return c < r.length ? r[c] : "";
        }
        return null;
    }
}
