/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package un.adtcommons.client.visual;

import javax.swing.ComboBoxModel;

import so.kernel.core.Document;
import so.kernel.core.ht.HTModel;

/** Combo models of reference tables, one column each. */
public class DHMMapManager {

    public static ComboBoxModel getModel(Document doc, String table, int column) {
        return HTModel.of(table, column);
    }
}
