/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package un.adtcommons.client.swing.models;

import javax.swing.ComboBoxModel;

import so.kernel.client.KLookupModel;
import so.kernel.core.ht.HTModel;

/** The choices of a reference table for a combo box showing the lookup's columns. */
public class ComboBoxTableViewModelFactory {

    public static ComboBoxModel getViewModel(HTModel reference, KLookupModel lookup) {
        return reference.filter(row -> true);
    }
}
