/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package un.adtcommons.client.visual;

import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.events.NotifyEvent;
import un.adtcommons.visual.ProgressBar;

/** The visual document the project's documents extend. */
public class KVisualDocument extends so.kernel.client.KVisualDocument {

    private static final long serialVersionUID = 1L;

    private transient ProgressBar progressBar;

    /** The window's progress bar, at the end of its tool bar. */
    public ProgressBar getProgressBar() {
        if (progressBar == null) {
            progressBar = new ProgressBar();
            getToolBar().add(progressBar);
        }
        return progressBar;
    }

    /** A notification the server sent while working for this window. */
    protected void notificationFromServer(NotifyEvent event) {
    }

    /** Takes a whole imported document in. */
    public void paste(DataSet imported) {
        getDocument().copyFrom(imported);
    }

    /** Takes an imported document in field by field, through importManually. */
    public void pasteFromXMLSpi(DataSet imported) {
        pasteFields(imported, getDocument());
    }

    /**
     * The fields a user may type are taken in as they are; the others (disabled) through
     * importManually, which decides. The rows of numbered lists are taken in row by row.
     */
    private void pasteFields(DataSet from, DataSet to) {
        for (Data src : from.getChildren()) {
            Data target = to.getData(src.getName());
            if (target instanceof DataField) {
                if (target.isEnabled()) target.tryToSetContent(src.getContent());
                else importManually(src, target);
            } else if (target instanceof so.kernel.core.KNumberedSubDataSet && src instanceof so.kernel.core.KNumberedSubDataSet) {
                so.kernel.core.KNumberedSubDataSet rows = (so.kernel.core.KNumberedSubDataSet) src;
                for (int i = 1; i <= rows.countDocuments(); i++)
                    pasteFields(rows.getDocument(i), ((so.kernel.core.KNumberedSubDataSet) target).at(i));
            } else if (target instanceof DataSet && src instanceof DataSet && !(src instanceof so.kernel.core.SubDataSet))
                pasteFields((DataSet) src, (DataSet) target);
        }
    }

    /** Takes one imported field in. */
    protected void importManually(Data src, Data target) {
        target.tryToSetContent(src.getContent());
    }
}
