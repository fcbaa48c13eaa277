/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.core.client.facets;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import javax.swing.JTextField;
import javax.swing.SwingConstants;

import so.kernel.client.FormatDictionary;
import so.kernel.core.Data;
import so.kernel.core.DataField;

/**
 * A number in a text field. The value shows with its named format (host/formats.properties, such
 * as NMU=#,##0.00); what is typed is read without grouping separators. A facet for positive
 * numbers refuses a negative value.
 */
public class VisualFacetJDouble extends VisualFacetJTextField {

    private final JTextField field;
    private final String pattern;
    private final boolean positive;

    public VisualFacetJDouble(DataField data, JTextField field, String format, boolean positive) {
        super(data, field, null);
        this.field = field;
        String p = format == null ? null : FormatDictionary.getInstance().getFormat(format);
        this.pattern = p != null && p.matches("[#,0.]+") ? p : null;
        this.positive = positive;
        field.setHorizontalAlignment(SwingConstants.RIGHT);
    }

    /** A cell editor of a table facet: its node is the table's data. */
    public VisualFacetJDouble(Data data, JTextField field) {
        this(data instanceof DataField ? (DataField) data : null, field, null, false);
    }

    /** The value as shown: with the named format, else as stored. */
    public String text(Object value) {
        if (value == null) return "";
        if (pattern != null && value instanceof Number) return new DecimalFormat(pattern).format(value);
        return DataField.format(value);
    }

    @Override
    protected void show() {
        super.show();
        String t = text(getDataField().getContent());
        if (!t.equals(field.getText())) {
            javax.swing.text.AbstractDocument d = (javax.swing.text.AbstractDocument) field.getDocument();
            javax.swing.text.DocumentFilter f = d.getDocumentFilter();
            d.setDocumentFilter(null);
            field.setText(t);
            d.setDocumentFilter(f);
        }
    }

    @Override
    public void commit() {
        if (getDataField() == null) return;
        String typed = field.getText().replace(",", "").replace(" ", "").trim();
        if (typed.equals(text(getDataField().getContent())) || field.getText().equals(text(getDataField().getContent()))) return;
        BigDecimal n = null;
        try {
            if (!typed.isEmpty()) n = new BigDecimal(typed);
        } catch (NumberFormatException e) {
            show();
            return;
        }
        if (positive && n != null && n.signum() < 0) {
            show();
            return;
        }
        field.setText(typed);
        super.commit();
    }
}
