/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.core.client.facets;

import javax.swing.JTextField;

import so.kernel.core.Data;
import so.kernel.core.DataField;

/** A whole number in a text field. */
public class VisualFacetJInteger extends VisualFacetJDouble {

    public VisualFacetJInteger(DataField data, JTextField field, String format, boolean positive) {
        super(data, field, format, positive);
    }

    /** A cell editor of a table facet: its node is the table's data. */
    public VisualFacetJInteger(Data data, JTextField field) {
        super(data, field);
    }
}
