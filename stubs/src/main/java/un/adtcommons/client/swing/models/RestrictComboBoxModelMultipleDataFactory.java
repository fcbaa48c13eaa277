/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package un.adtcommons.client.swing.models;

import javax.swing.ComboBoxModel;

import so.kernel.client.KLookupModel;
import so.kernel.core.Data;
import so.kernel.core.ht.HTModel;

/** Builds the restricted choices of a reference table (see RestrictHTComboBoxModelMultipleData). */
public class RestrictComboBoxModelMultipleDataFactory {

    /** The model is a reference table's (an HTModel, as the document's models are). */
    public static HTModel getComponent(Data codes, ComboBoxModel<?> model, KLookupModel lookup, String column) {
        return new RestrictHTComboBoxModelMultipleData(codes, (HTModel) model, lookup, column);
    }
}
