/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.client;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Transaction;
import so.kernel.core.TransactionEvent;
import so.kernel.core.events.OperationDoneEvent;
import so.kernel.core.events.PrepareDocumentToSendEvent;
import so.kernel.core.events.StartOperationEvent;
import so.swing.KOptionPane;

/**
 * The host's part in a document's life: open it in an operation (document, client rules found by
 * naming convention, visual document, forms), verify it, carry out its final action through the
 * server, and close it.
 */
public class DocumentHost implements Document.HostListener {

    private static DocumentHost instance;

    private final Map<Document, VisualDocument> windows = new HashMap<>();
    private final Map<Document, Catalogue.Op> operations = new HashMap<>();
    private final Map<Document, DataSet> finderSelected = new HashMap<>();
    private final Map<Document, Map<Integer, JButton>> eventButtons = new HashMap<>();

    public static synchronized DocumentHost get() {
        if (instance == null) instance = new DocumentHost();
        return instance;
    }

    public List<VisualDocument> openDocuments() {
        return new ArrayList<>(windows.values());
    }

    public Catalogue.Op getOperation(Document doc) {
        return operations.get(doc);
    }

    /**
     * Opens a document (class or binder name) in an operation. An operation on a stored instance
     * takes its keys, or asks for the instance. Returns the window, or null when nothing opened.
     */
    public VisualDocument open(String name, String operation, DataSet keys) {
        Catalogue.Entry entry = Catalogue.get().find(name);
        if (entry == null) {
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), "Unknown document: " + name);
            return null;
        }
        if (entry.external) return ExternalWindow.open(entry, operation, keys);
        Catalogue.Op op = entry.operation(operation);
        if (op == null) {
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), "Unknown operation: " + operation);
            return null;
        }
        DataSet stored = null;
        if (op.has("find")) {
            if (keys == null) keys = Finder.choose(entry);
            if (keys == null) return null;
            stored = Transaction.server().load(entry.className, keys);
            if (stored == null) {
                KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), "Document not found");
                return null;
            }
        }
        try {
            Class<?> dClass = Class.forName(entry.className);
            String pkg = dClass.getPackage().getName();
            String base = dClass.getSimpleName().substring(2);
            Document doc = (Document) dClass.getDeclaredConstructor().newInstance();
            doc.setHostListener(this);
            Object dc = null;
            try {
                dc = newInstance(Class.forName(pkg + ".client.DC_" + base));
            } catch (ClassNotFoundException e) {
                // a document whose pages bind all its rules has no client rules class
            }
            call(dc, 1, doc, null);
            if (stored != null) {
                doc.copyFrom(stored.ds("normal"));
                doc.setKeys(stored.ds("keys"));
                finderSelected.put(doc, stored.ds("normal"));
            }
            doc.setStartedOperation(op);
            operations.put(doc, op);
            if (op.finalAction == null) doc.setEnabled(false);
            doc.fire(new KernelEvent(doc, KernelEventConstants.DOCUMENT_INIT.getID()));
            VisualDocument vd = (VisualDocument) newInstance(Class.forName(pkg + ".client.VD_" + base));
            vd.setDocument(doc);
            vd.initializeForms();
            windows.put(doc, vd);
            call(dc, 2, doc, vd);
            doc.fire(new KernelEvent(doc, KernelEventConstants.GUI_DOCUMENT_INIT.getID()));
            buildToolBar(entry, op, doc, vd);
            vd.addInternalFrameListener(new InternalFrameAdapter() {
                @Override
                public void internalFrameClosed(InternalFrameEvent e) {
                    closed(doc);
                }
            });
            vd.setTitle(vd.getTitle() + " - " + op.getName());
            DesktopMain.sharedInstance().show(vd);
            if (vd.getSelectedForm() != null)
                doc.fire(new so.kernel.core.events.client.GUIFormGainFocusEvent(doc, vd.getSelectedForm()));
            if (op.has("direct")) finalAction(vd);
            return vd;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot open " + name, e);
        }
    }

    private static Object newInstance(Class<?> c) throws ReflectiveOperationException {
        java.lang.reflect.Constructor<?> k = c.getDeclaredConstructor();
        k.setAccessible(true);
        return k.newInstance();
    }

    /** Calls the client rules class's initRules with one or two arguments. */
    private static void call(Object dc, int arity, Document doc, VisualDocument vd) throws ReflectiveOperationException {
        if (dc == null) return;
        for (Method m : dc.getClass().getDeclaredMethods()) {
            if (!m.getName().equals("initRules") || m.getParameterCount() != arity) continue;
            if (!m.getParameterTypes()[0].isInstance(doc)) continue;
            if (arity == 2 && !m.getParameterTypes()[1].isInstance(vd)) continue;
            m.setAccessible(true);
            try {
                if (arity == 1) m.invoke(dc, doc);
                else m.invoke(dc, doc, vd);
            } catch (java.lang.reflect.InvocationTargetException e) {
                if (e.getCause() instanceof RuntimeException) throw (RuntimeException) e.getCause();
                throw e;
            }
        }
    }

    private void buildToolBar(Catalogue.Entry entry, Catalogue.Op op, Document doc, VisualDocument vd) {
        JButton verify = new JButton("Verify");
        verify.addActionListener(e -> vd.verify());
        vd.getToolBar().add(verify);
        if (op.finalAction != null && !op.has("direct")) {
            JButton fa = new JButton(op.finalAction.getHumanName());
            fa.setName("finalAction");
            fa.addActionListener(e -> finalAction(vd));
            vd.getToolBar().add(fa);
        }
        vd.getToolBar().addSeparator();
        Map<Integer, JButton> buttons = new HashMap<>();
        for (Map.Entry<Integer, String> ev : entry.events.entrySet()) {
            if (!op.showsEvent(ev.getKey())) continue;
            JButton b = new JButton(ev.getValue());
            b.setName("event" + ev.getKey());
            int id = ev.getKey();
            b.addActionListener(e -> doc.fire(new KernelEvent(doc, id)));
            buttons.put(id, b);
            vd.getToolBar().add(b);
        }
        eventButtons.put(doc, buttons);
        operationEventsChanged(doc);
        vd.getToolBar().addSeparator();
        JButton close = new JButton("Close");
        close.addActionListener(e -> close(doc));
        vd.getToolBar().add(close);
        vd.menuItemCancel.addActionListener(e -> close(doc));
    }

    /**
     * Verifies the document, then sends its final action: FINAL_ACTION_REQUESTED, the server, then
     * OPERATION_DONE with the server's answer. Returns the answer, or null when nothing was sent.
     */
    public TransactionEvent finalAction(VisualDocument vd) {
        Document doc = vd.getDocument();
        Catalogue.Op op = operations.get(doc);
        if (op == null || op.finalAction == null) return null;
        if (!vd.verifyDocument()) {
            if (doc.getMessageContainer().size() == 0)
                KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), "The document is not verified");
            return null;
        }
        DataSet sent = new DataSet("RES");
        DataSet keys = (DataSet) sent.addData(new DataSet("keys"));
        if (doc.getKeys() != null) keys.copyFrom(doc.getKeys());
        sent.addData(doc.copy());
        PrepareDocumentToSendEvent far = new PrepareDocumentToSendEvent(doc, op.finalAction, sent, finderSelected.get(doc));
        doc.fire(far);
        if (far.isConsumed()) return null;
        TransactionEvent te = Transaction.server().finalAction(doc, op.finalAction, sent);
        if (te.getException() != null) {
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), te.getException().getMessage(),
                    op.finalAction.getHumanName(), KOptionPane.ERROR_MESSAGE);
            return te;
        }
        DataSet res = te.getResult() == null ? null : te.getResult().ds("RES");
        if (res != null && res.ds("keys") != null) doc.setKeys(res.ds("keys"));
        doc.fire(new OperationDoneEvent(doc, op, op.finalAction, te));
        return te;
    }

    public void startOperation(Document from, StartOperationEvent event) {
        open(event.getDocumentName(), event.getOperationName(), event.getKeys());
    }

    public void close(Document doc) {
        VisualDocument vd = windows.get(doc);
        if (vd != null) vd.dispose();
        closed(doc);
    }

    private void closed(Document doc) {
        if (windows.remove(doc) == null) return;
        doc.fire(new KernelEvent(doc, KernelEventConstants.DOCUMENT_CLOSED.getID()));
        operations.remove(doc);
        finderSelected.remove(doc);
        eventButtons.remove(doc);
    }

    public void operationEventsChanged(Document doc) {
        Map<Integer, JButton> buttons = eventButtons.get(doc);
        if (buttons == null) return;
        for (Map.Entry<Integer, JButton> b : buttons.entrySet()) {
            b.getValue().setVisible(doc.isOperationEventVisible(b.getKey()));
            b.getValue().setEnabled(doc.isOperationEventEnabled(b.getKey()));
        }
    }

    public void errorWindow(Document doc, boolean visible) {
        VisualDocument vd = windows.get(doc);
        if (vd != null) vd.setErrorWindowVisible(visible);
    }

    /** The finder: picks one stored instance of a document. */
    static class Finder {
        static DataSet choose(Catalogue.Entry entry) {
            List<DataSet> found = Transaction.server().find(entry.className);
            if (found.isEmpty()) {
                KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), "No stored " + entry.title);
                return null;
            }
            String[] labels = new String[found.size()];
            for (int i = 0; i < labels.length; i++) {
                StringBuilder b = new StringBuilder();
                for (String k : entry.keys) {
                    so.kernel.core.Data d = found.get(i).de(k) != null ? found.get(i).de(k) : found.get(i).getData(k);
                    b.append(k).append('=').append(d == null ? "" : d.toString()).append("  ");
                }
                labels[i] = b.toString().trim();
            }
            JList<String> list = new JList<>(labels);
            list.setSelectedIndex(0);
            int answer = KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(), new JScrollPane(list),
                    "Find " + entry.title, KOptionPane.OK_CANCEL_OPTION);
            if (answer != KOptionPane.OK_OPTION || list.getSelectedIndex() < 0) return null;
            return found.get(list.getSelectedIndex());
        }
    }

    /** The window showing the document, or null. */
    public VisualDocument getWindow(Document doc) {
        return windows.get(doc);
    }
}
