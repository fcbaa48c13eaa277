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

    /** A whole number facet used as the editor of a table column whose rows are in the data set. */
    public VisualFacetJInteger(Data rows, JTextField field) {
        super(rows, field);
    }
}
