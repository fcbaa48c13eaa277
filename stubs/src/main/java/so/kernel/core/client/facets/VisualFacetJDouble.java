/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.core.client.facets;

import javax.swing.JTextField;

import so.kernel.core.Data;

/** The editor of a table column holding decimal numbers: the cells show the numbers themselves. */
public class VisualFacetJDouble extends VisualFacetJTextField {

    public VisualFacetJDouble(Data data, JTextField field) {
        super(data, field);
    }
}
