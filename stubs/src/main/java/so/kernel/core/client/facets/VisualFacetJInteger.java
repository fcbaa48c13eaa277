/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.core.client.facets;

import javax.swing.JTextField;

import so.kernel.core.Data;

/** The editor of a table column holding whole numbers: the cells show the numbers themselves. */
public class VisualFacetJInteger extends VisualFacetJTextField {

    public VisualFacetJInteger(Data data, JTextField field) {
        super(data, field);
    }
}
