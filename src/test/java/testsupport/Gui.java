/*
 * A test helper that drives the Swing client. Every step that touches components runs on the event
 * thread through edt. Meanwhile a daemon thread polls for modal dialogs and gives each one the
 * next queued answer. Tests queue answers with answer or chooseFile before the step that opens a
 * dialog, then call awaitAnswers. The answerer starts on the first open or press, which also shows
 * the host window. Loading the class deletes the store directory, so the test JVM starts without
 * stored data.
 */
package testsupport;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import so.kernel.client.DesktopMain;
import so.kernel.client.DocumentHost;
import so.kernel.client.VisualDocument;
import so.kernel.client.VisualForm;
import so.kernel.client.VisualPage;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.VisualFacet;
import so.kernel.core.client.facets.VisualFacetJTextField;

/**
 * Drives the program as a user does: opens documents through the host, types into the fields
 * bound to data, presses the host's buttons, and answers the dialogs that come up with the
 * answers queued beforehand. Every text a dialog showed is kept.
 */
public final class Gui {

    /**
     * Answers are used in the order they were queued. Each one goes to the next modal dialog seen,
     * whichever dialog that turns out to be.
     */
    private static final BlockingQueue<Consumer<Window>> answers = new LinkedBlockingQueue<>();
    /** Texts shown by the dialogs answered so far. */
    public static final List<String> shown = new ArrayList<>();
    /**
     * Set once by startAnswerer; a non-null value means the answering thread is running.
     */
    private static Thread answerer;

    static {
        // The path defaults to target/test-store when server.store is unset. The directory itself
        // is deleted along with its contents.
        File store = new File(System.getProperty("server.store", "target/test-store"));
        delete(store);
    }

    private Gui() {
    }

    /**
     * Deletes depth first, because File.delete fails on a directory that still has entries. A
     * missing path lists no children and nothing happens; failed deletions are ignored.
     */
    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) delete(c);
        f.delete();
    }

    /**
     * Runs the callable on the event thread, waits for it and returns its value. An exception
     * thrown by the callable is carried out through err and rethrown on the caller's thread,
     * wrapped in IllegalStateException. It must not be called from the event thread itself.
     */
    public static <T> T edt(Callable<T> c) {
        AtomicReference<T> out = new AtomicReference<>();
        AtomicReference<Exception> err = new AtomicReference<>();
        try {
            SwingUtilities.invokeAndWait(() -> {
                try {
                    out.set(c.call());
                } catch (Exception e) {
                    err.set(e);
                }
            });
        } catch (Exception e) {
            // This is reached on interruption, or when the task throws an Error that the inner
            // catch does not take.
            throw new IllegalStateException(e);
        }
        if (err.get() != null) throw new IllegalStateException(err.get());
        return out.get();
    }

    public static void run(Runnable r) {
        edt(() -> {
            r.run();
            return null;
        });
    }

    /**
     * The answerer is started first: a dialog opened here would block the event thread with no one
     * to answer it.
     */
    public static VisualDocument open(String doc, String operation, DataSet keys) {
        startAnswerer();
        return edt(() -> DocumentHost.get().open(doc, operation, keys));
    }

    /**
     * Builds a key set with one field. For example, keys("COD", "L1") gives a set named keys whose
     * COD holds L1.
     */
    public static DataSet keys(String name, Object value) {
        DataSet k = new DataSet("keys");
        k.add(name).tryToSetContent(value);
        return k;
    }

    public static void close(VisualDocument vd) {
        run(() -> DocumentHost.get().close(vd.getDocument()));
    }

    /** Selects the form and types the text into the field bound to the data, then presses Enter. */
    public static void type(VisualDocument vd, DataField d, String text) {
        // Forms and pages are searched in order, and the first text-field facet bound to d is
        // used. A form is selected only if it is visible. A disabled field fails the step instead
        // of being typed into.
        run(() -> {
            for (int i = 0; i < vd.getVisualFormCount(); i++) {
                VisualForm f = vd.getVisualFormAt(i);
                for (int p = 0; p < f.getPageCount(); p++) {
                    VisualPage page = f.getPageAtTabbedPane(p);
                    VisualFacet facet = page.getFacet(d);
                    if (facet instanceof VisualFacetJTextField) {
                        if (vd.isFormVisible(f)) vd.setSelectedForm(f);
                        JTextComponent c = (JTextComponent) facet.getComponent();
                        if (!c.isEnabled()) throw new IllegalStateException(d.getFullName() + " is disabled");
                        c.setText(text);
                        ((VisualFacetJTextField) facet).commit();
                        return;
                    }
                }
            }
            // Reached when no page has a text field bound to d.
            throw new IllegalStateException("No field bound to " + d.getFullName());
        });
    }

    /** Text the field bound to the data shows. */
    public static String text(VisualDocument vd, DataField d) {
        // Unlike type, this takes any facet bound to d and casts its component to a text
        // component. It returns null when d is bound nowhere.
        return edt(() -> {
            for (int i = 0; i < vd.getVisualFormCount(); i++) {
                VisualForm f = vd.getVisualFormAt(i);
                for (int p = 0; p < f.getPageCount(); p++) {
                    VisualFacet facet = f.getPageAtTabbedPane(p).getFacet(d);
                    if (facet != null) return ((JTextComponent) facet.getComponent()).getText();
                }
            }
            return null;
        });
    }

    /** Presses a button of the window's tool bar, by its label. */
    public static void press(VisualDocument vd, String label) {
        // A click may open a dialog, so the answerer must be running before it.
        startAnswerer();
        run(() -> {
            // find matches the label against the button's text, name or tooltip, so buttons that
            // show only an icon can be pressed by their tooltip.
            AbstractButton b = find(vd.getToolBar(), AbstractButton.class, label);
            // A hidden button counts as absent.
            if (b == null || !b.isVisible()) throw new IllegalStateException("No button " + label);
            if (!b.isEnabled()) throw new IllegalStateException("Button disabled: " + label);
            b.doClick();
        });
        // Lets the events queued by the click run before the test goes on.
        settle();
    }

    /**
     * Returns false rather than failing when the button is missing or hidden.
     */
    public static boolean isEnabled(VisualDocument vd, String label) {
        return edt(() -> {
            AbstractButton b = find(vd.getToolBar(), AbstractButton.class, label);
            return b != null && b.isVisible() && b.isEnabled();
        });
    }

    public static void select(VisualDocument vd, String formName) {
        run(() -> vd.setSelectedForm(formName));
    }

    /** Waits until the events queued on the event thread have run. */
    /** Chooses a language in the host's Language menu. */
    public static void language(String name) {
        run(() -> {
            JMenuBar bar = DesktopMain.sharedInstance().getJMenuBar();
            for (int m = 0; m < bar.getMenuCount(); m++) {
                JMenu menu = bar.getMenu(m);
                // Only menus titled Language are searched. Every item with that name is clicked,
                // and an unknown name does nothing.
                for (int i = 0; menu.getText().equals("Language") && i < menu.getItemCount(); i++)
                    if (menu.getItem(i).getText().equals(name))
                        menu.getItem(i).doClick();
            }
        });
    }

    /**
     * Runs two empty tasks: the first waits for the events already queued, the second for the
     * events those queued in turn.
     */
    public static void settle() {
        run(() -> {
        });
        run(() -> {
        });
    }

    // ----- dialogs
    /** The next dialog gets the button of this label pressed. */
    public static void answer(String buttonLabel) {
        // Runs on the event thread, called by the answerer. A missing button throws with the
        // dialog's texts; the answerer prints the error and goes on.
        answers.add(w -> {
            AbstractButton b = find(w, AbstractButton.class, buttonLabel);
            if (b == null) throw new IllegalStateException("No button " + buttonLabel + " in " + texts(w));
            b.doClick();
        });
    }

    /** The next dialog is a file chooser: the file is chosen and approved. */
    public static void chooseFile(File file) {
        answers.add(w -> {
            // With text null, find matches on type alone, so the first file chooser in the dialog
            // is taken.
            JFileChooser fc = find(w, JFileChooser.class, null);
            fc.setSelectedFile(file);
            fc.approveSelection();
        });
    }

    /** Waits until every queued answer was used. */
    public static void awaitAnswers() {
        // Polls every 50 ms, for up to 10 s, until the answerer has taken every queued answer.
        long end = System.currentTimeMillis() + 10000;
        while (!answers.isEmpty() && System.currentTimeMillis() < end) sleep(50);
        if (!answers.isEmpty()) throw new IllegalStateException("Dialogs not shown; seen: " + shown);
        // An empty queue only means the answers were taken. settle waits for their clicks and for
        // what those clicks queued.
        settle();
    }

    /** The text of the last dialog answered. */
    public static String lastShown() {
        // Locked in the same way as the answerer's writes to shown.
        synchronized (shown) {
            return shown.isEmpty() ? null : shown.get(shown.size() - 1);
        }
    }

    private static synchronized void startAnswerer() {
        // The answerer starts once per JVM; later calls return at once.
        if (answerer != null) return;
        run(() -> so.kernel.client.DesktopMain.sharedInstance().setVisible(true));
        answerer = new Thread(() -> {
            while (true) {
                // Polls from its own thread, so it keeps working while the event thread is held by
                // a modal dialog.
                sleep(40);
                for (Window w : Window.getWindows()) {
                    // Only modal dialogs that are showing are answered; other windows are skipped.
                    if (!(w instanceof Dialog) || !w.isShowing() || !((Dialog) w).isModal()) continue;
                    // Null when no answer is queued; the dialog's text is recorded either way.
                    Consumer<Window> a = answers.poll();
                    String text = texts(w);
                    synchronized (shown) {
                        shown.add(text);
                    }
                    try {
                        // The answer runs on the event thread. This works while a modal dialog is
                        // up because the dialog keeps dispatching events.
                        SwingUtilities.invokeAndWait(() -> {
                            if (a != null) a.accept(w);
                            else {
                                System.err.println("Unexpected dialog: " + text);
                                // An unexpected dialog is hidden so the test does not hang, and no
                                // queued answer is used on it.
                                w.setVisible(false);
                            }
                        });
                    } catch (Exception e) {
                        // If an answer fails, it is printed and the loop continues. The dialog
                        // stays up and meets the next queued answer on a later poll.
                        e.printStackTrace();
                    }
                    sleep(60);
                }
            }
        }, "dialog-answerer");
        answerer.setDaemon(true);
        answerer.start();
    }

    /**
     * Collects texts depth first, each followed by a space. An option pane with a String message
     * gives only that message, so a message Saved gives "Saved ".
     */
    private static String texts(Component c) {
        StringBuilder b = new StringBuilder();
        if (c instanceof JOptionPane && ((JOptionPane) c).getMessage() instanceof String)
            return ((JOptionPane) c).getMessage() + " ";
        if (c instanceof JLabel && ((JLabel) c).getText() != null) b.append(((JLabel) c).getText()).append(' ');
        if (c instanceof Container) for (Component x : ((Container) c).getComponents()) b.append(texts(x));
        return b.toString();
    }

    @SuppressWarnings("unchecked")
    public static <T> T find(Component c, Class<T> type, String text) {
        // With text null, the type alone matches. Otherwise only buttons match, by their text,
        // component name or tooltip. The search is depth first and the first match wins.
        if (type.isInstance(c) && (text == null || (c instanceof AbstractButton && (text.equals(((AbstractButton) c).getText())
                || text.equals(c.getName()) || text.equals(((AbstractButton) c).getToolTipText())))))
            return (T) c;
        if (c instanceof Container)
            for (Component x : ((Container) c).getComponents()) {
                T t = find(x, type, text);
                if (t != null) return t;
            }
        return null;
    }

    /** The components of the type under c, in their order. */
    public static <T> List<T> all(Component c, Class<T> type) {
        List<T> out = new ArrayList<>();
        // Pre-order: a container is listed before its children.
        if (type.isInstance(c)) out.add(type.cast(c));
        if (c instanceof Container) for (Component x : ((Container) c).getComponents()) out.addAll(all(x, type));
        return out;
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag, and the sleep ends early.
            Thread.currentThread().interrupt();
        }
    }

    /** The next dialog is answered by the given action (for dialogs with more than a button to press). */
    public static void answer(Consumer<Window> action) {
        // The action receives the dialog window on the event thread, in queue order with the other
        // answers.
        answers.add(action);
    }
}
