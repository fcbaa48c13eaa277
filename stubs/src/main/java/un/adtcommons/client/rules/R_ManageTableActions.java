/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package un.adtcommons.client.rules;

import java.lang.reflect.Method;

import javax.swing.JTable;

import so.kernel.client.DesktopMain;
import so.kernel.client.VisualDocument;
import so.kernel.client.VisualForm;
import so.kernel.client.VisualPage;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.RuleInterface;
import so.swing.KOptionPane;

/**
 * A table of a numbered sub data set edited through fields of the document. Add copies the fields
 * into a new row, load copies a row back into them, update writes them into the loaded row, cancel
 * clears them. The second event is a click on a row of the table (the row from 0): from then on the
 * table's menu (right click) has Delete, which removes its selected row (all selected rows when
 * multiple), after a warning when asked for. fieldFrom[i] (a path in the document) goes to fieldTo[i] (a path in
 * the row); the key fields identify a row, so an add or update that repeats another row's keys is
 * refused. A check rule, when given, runs first and refuses by consuming the event. The page that
 * has the table getter is called back after a load and after an update or cancel.
 */
public class R_ManageTableActions extends Rule {

    private static final long serialVersionUID = 1L;

    private final transient VisualDocument vd;
    private final int addEventId;
    private final int deleteEventId;
    private final boolean multiple;
    private final String list;
    private final String[] fieldFrom;
    private final String[] fieldTo;
    private final boolean[] keys;
    private final transient RuleInterface check;
    private final String tableGetter;
    private int updateEventId = -1;
    private int loadEventId = -1;
    private int cancelUpdateEventId = -1;
    private String afterUpdateMethod;
    private String afterLoadMethod;
    private boolean warnDelete;
    private boolean warnAdd;
    private int loaded;

    public R_ManageTableActions(VisualDocument vd, int addEventId, int deleteEventId, boolean multiple, String list,
            String[] fieldFrom, String[] fieldTo, boolean[] keys, RuleInterface check, String tableGetter) {
        this.vd = vd;
        this.addEventId = addEventId;
        this.deleteEventId = deleteEventId;
        this.multiple = multiple;
        this.list = list;
        this.fieldFrom = fieldFrom;
        this.fieldTo = fieldTo;
        this.keys = keys;
        this.check = check;
        this.tableGetter = tableGetter;
    }

    public void setShowWarningDeleteMessage(boolean warn) {
        warnDelete = warn;
    }

    public void setShowWarningAddMessage(boolean warn) {
        warnAdd = warn;
    }

    public void setUpdateEventId(int id) {
        updateEventId = id;
    }

    public void setLoadEventId(int id) {
        loadEventId = id;
    }

    public void setCancelUpdateEventId(int id) {
        cancelUpdateEventId = id;
    }

    public void setAfterUpdateMethod(String method) {
        afterUpdateMethod = method;
    }

    public void setAfterLoadMethod(String method) {
        afterLoadMethod = method;
    }

    @Override
    protected void apply(KernelEvent e) {
        Document doc = vd.getDocument();
        KNumberedSubDataSet rows = (KNumberedSubDataSet) doc.getData(list);
        int id = e.getID();
        if (id == cancelUpdateEventId) {
            clearFields(doc);
            call(afterUpdateMethod);
        } else if (id == loadEventId) {
            int rank = rowOf(e, rows);
            if (rank < 1) return;
            for (int i = 0; i < fieldFrom.length; i++)
                ((DataField) doc.getData(fieldFrom[i])).tryToSetContent(rows.getDocument(rank).getData(fieldTo[i]).getContent());
            loaded = rank;
            call(afterLoadMethod);
        } else if (id == addEventId || id == updateEventId) {
            int rank = id == addEventId ? rows.countDocuments() + 1 : loaded;
            if (rank < 1 || !accepted(e, doc, rows, rank)) return;
            if (id == addEventId && warnAdd && !confirm("Add the record to the table?")) return;
            DataSet row = rows.at(rank);
            for (int i = 0; i < fieldFrom.length; i++)
                ((DataField) row.getData(fieldTo[i])).tryToSetContent(doc.getData(fieldFrom[i]).getContent());
            clearFields(doc);
            if (id == updateEventId) call(afterUpdateMethod);
        } else if (id == deleteEventId) {
            bindDelete(rows);
        }
    }

    /** Runs the check rule, then refuses a row whose key fields repeat those of another row. */
    private boolean accepted(KernelEvent e, Document doc, KNumberedSubDataSet rows, int rank) {
        if (check != null) check.execute(e);
        if (e.isConsumed()) return false;
        for (int r = 1; r <= rows.countDocuments(); r++) {
            if (r == rank) continue;
            boolean same = false;
            for (int i = 0; i < fieldFrom.length; i++) {
                if (!keys[i]) continue;
                Object mine = doc.getData(fieldFrom[i]).getContent();
                Object theirs = rows.getDocument(r).getData(fieldTo[i]).getContent();
                same = mine == null ? theirs == null : mine.equals(theirs);
                if (!same) break;
            }
            if (same) {
                setError(doc.getData(fieldFrom[0]), "This record is already in the table", e);
                e.consume();
                return false;
            }
        }
        return true;
    }

    private void clearFields(Document doc) {
        for (String f : fieldFrom) ((DataField) doc.getData(f)).tryToSetContent(null);
        loaded = 0;
    }

    /** The rank of the row the event names (a row index from 0), else of the table's selected row. */
    private int rowOf(KernelEvent e, KNumberedSubDataSet rows) {
        int rank = e.getData() instanceof Integer ? (Integer) e.getData() + 1 : selectedRanks().length > 0 ? selectedRanks()[0] : 0;
        return rank <= rows.countDocuments() ? rank : 0;
    }

    private int[] selectedRanks() {
        Object table = invoke(tableGetter);
        int[] rows = table instanceof JTable ? ((JTable) table).getSelectedRows() : new int[0];
        for (int i = 0; i < rows.length; i++) rows[i]++;
        return rows;
    }

    private boolean confirm(String question) {
        return KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(), question, vd.getTitle(), KOptionPane.YES_NO_OPTION) == KOptionPane.YES_OPTION;
    }

    private void call(String method) {
        if (method != null) invoke(method);
    }

    /** Calls a no-argument method on the page that has the table getter; null when there is none. */
    private Object invoke(String method) {
        for (int f = 0; f < vd.getVisualFormCount(); f++) {
            VisualForm form = vd.getVisualFormAt(f);
            for (int p = 0; p < form.getPageCount(); p++) {
                VisualPage page = form.getPageAtTabbedPane(p);
                try {
                    page.getClass().getMethod(tableGetter);
                    Method m = page.getClass().getMethod(method);
                    return m.invoke(page);
                } catch (NoSuchMethodException ex) {
                    // not the page of the table
                } catch (ReflectiveOperationException ex) {
                    throw new IllegalStateException(ex);
                }
            }
        }
        return null;
    }


    /** Gives the table a menu whose Delete removes its selected row(s) (once given, it stays). */
    private void bindDelete(KNumberedSubDataSet rows) {
        Object table = invoke(tableGetter);
        if (!(table instanceof JTable) || ((JTable) table).getComponentPopupMenu() != null) return;
        javax.swing.JPopupMenu menu = new javax.swing.JPopupMenu();
        menu.add("Delete").addActionListener(a -> {
            int[] ranks = selectedRanks();
            if (!multiple && ranks.length > 1) ranks = new int[] {ranks[0]};
            if (ranks.length == 0 || warnDelete && !confirm("Delete the selected record(s)?")) return;
            for (int i = ranks.length - 1; i >= 0; i--) rows.deleteDocument(ranks[i]);
            loaded = 0;
        });
        ((JTable) table).setComponentPopupMenu(menu);
    }
}
