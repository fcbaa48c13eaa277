/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package un.adtcommons.client.swing.models;

import so.kernel.client.KLookupModel;
import so.kernel.core.Data;
import so.kernel.core.ht.HTModel;

/** Builds the restricted choices of a reference table (see RestrictHTComboBoxModelMultipleData). */
public class RestrictComboBoxModelMultipleDataFactory {

    public static HTModel getComponent(Data codes, HTModel model, KLookupModel lookup, String column) {
        return new RestrictHTComboBoxModelMultipleData(codes, model, lookup, column);
    }
}
