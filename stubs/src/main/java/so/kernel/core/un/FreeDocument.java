/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.core.un;

import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KDocument;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KNumberedSubDocument;

/**
 * A document of another program, whose tree is not known here: asking for a node creates it. A
 * data set asked for is also a numbered list, whose rows grow the same way.
 */
public class FreeDocument extends KDocument {

    private static final long serialVersionUID = 1L;

    @Override
    public DataSet ds(String name) {
        return FreeSet.set(this, name);
    }

    @Override
    public DataField de(String name) {
        return FreeSet.field(this, name);
    }

    /** A data set and numbered list at once, growing as it is asked. */
    public static class FreeSet extends KNumberedSubDataSet {
        private static final long serialVersionUID = 1L;

        public FreeSet(String name) {
            super(name, FreeRow.class);
        }

        @Override
        public DataSet ds(String name) {
            return set(this, name);
        }

        @Override
        public DataField de(String name) {
            return field(this, name);
        }

        static DataSet set(DataSet parent, String name) {
            Data d = parent.getData(name);
            return d instanceof DataSet ? (DataSet) d : (DataSet) parent.addData(new FreeSet(name));
        }

        static DataField field(DataSet parent, String name) {
            Data d = parent.getData(name);
            return d instanceof DataField ? (DataField) d : parent.add(name);
        }
    }

    /** A row of a free list, growing as it is asked. */
    public static class FreeRow extends KNumberedSubDocument {
        private static final long serialVersionUID = 1L;

        @Override
        public DataSet ds(String name) {
            Data d = getData(name);
            return d instanceof DataSet ? (DataSet) d : FreeSet.set(normal(), name);
        }

        @Override
        public DataField de(String name) {
            Data d = getData(name);
            return d instanceof DataField ? (DataField) d : FreeSet.field(normal(), name);
        }
    }
}
