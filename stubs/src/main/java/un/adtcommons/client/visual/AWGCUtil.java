/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package un.adtcommons.client.visual;

import so.kernel.core.DataSet;

/** Releases what a closed window's data held. */
public class AWGCUtil {

    /** Empties the data set: its fields, sub data sets and rows. */
    public static void ripDataSet(DataSet ds) {
        if (ds != null) ds.clear();
    }
}
