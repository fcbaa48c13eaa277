/*
 * Stand-in for the host desktop (absent from this repository), written from its callers.
 */
package so.kernel.client;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.beans.PropertyVetoException;
import java.util.Locale;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import so.kernel.core.DataSet;
import un.globalConfig.util.GlobalConfigUtilities;

/**
 * The host's main window and the program's start: a menu of the project's documents with their
 * operations; each document opens in its own window inside the desktop.
 * "DesktopMain <document class> <operation> [key=value ...]" opens one directly.
 */
public class DesktopMain extends JFrame {

    private static final long serialVersionUID = 1L;

    private static DesktopMain instance;
    private final JDesktopPane desktop = new JDesktopPane();

    private DesktopMain() {
        super("Customs broker desktop");
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(desktop, BorderLayout.CENTER);
        getContentPane().add(new JLabel(" User: " + GlobalConfigUtilities.getProperty("host.user.name")
                + (Boolean.parseBoolean(GlobalConfigUtilities.getProperty("host.user.declarant")) ? " (declarant)" : " (officer)")),
                BorderLayout.SOUTH);
        JMenuBar bar = new JMenuBar();
        JMenu documents = new JMenu("Documents");
        for (Catalogue.Entry e : Catalogue.get().entries()) {
            if (e.external) continue;
            JMenu m = new JMenu(e.title);
            for (Catalogue.Op op : e.operations.values()) {
                JMenuItem item = new JMenuItem(op.getName());
                item.addActionListener(a -> DocumentHost.get().open(e.className, op.getName(), null));
                m.add(item);
            }
            documents.add(m);
        }
        bar.add(documents);
        bar.add(languages());
        setJMenuBar(bar);
        setSize(new Dimension(1200, 850));
    }

    public static synchronized DesktopMain sharedInstance() {
        if (instance == null) instance = new DesktopMain();
        return instance;
    }

    public JDesktopPane getDesktop() {
        return desktop;
    }

    /** Shows a document's window in the desktop. */
    public void show(JInternalFrame frame) {
        frame.pack();
        Dimension d = frame.getSize();
        int w = desktop.getWidth() > 0 ? desktop.getWidth() : 1180;
        int h = desktop.getHeight() > 0 ? desktop.getHeight() : 780;
        frame.setSize(Math.min(Math.max(d.width + 20, 900), w), Math.min(Math.max(d.height + 20, 650), h));
        desktop.add(frame);
        frame.setVisible(true);
        try {
            frame.setSelected(true);
        } catch (PropertyVetoException e) {
            // stays unselected
        }
    }

    public static void main(String[] args) {
        SwingUtilities.invokeLater(() -> {
            DesktopMain main = sharedInstance();
            main.setVisible(true);
            if (args.length >= 2) {
                DataSet keys = null;
                for (int i = 2; i < args.length; i++) {
                    if (keys == null) keys = new DataSet("keys");
                    String[] kv = args[i].split("=", 2);
                    keys.add(kv[0]).tryToSetContent(kv.length > 1 ? kv[1] : "");
                }
                DocumentHost.get().open(args[0], args[1], keys);
            }
        });
    }

    /** The logged user's name (login), from the host settings. */
    public static String getUserName() {
        return GlobalConfigUtilities.getProperty("host.user.id");
    }

    /** The logged user's id, from the host settings. */
    public static String getUserId() {
        return GlobalConfigUtilities.getProperty("host.user.id");
    }

    /** A host setting. */
    public static String getString(String key) {
        return GlobalConfigUtilities.getProperty(key);
    }

    /** The windows open in the desktop. */
    public static JInternalFrame[] getAllInternalFrame() {
        return sharedInstance().getDesktop().getAllFrames();
    }

    /** The language the user works in; documents open in it. */
    static Locale language = Locale.ENGLISH;

    /**
     * The languages of the setting Client.Languages: choosing one relabels the open documents and
     * those opened afterwards.
     */
    private JMenu languages() {
        JMenu menu = new JMenu("Language");
        for (String code : GlobalConfigUtilities.getProperty("Client.Languages", "en").split(",")) {
            Locale l = new Locale(code.trim());
            JMenuItem item = new JMenuItem(l.getDisplayLanguage(Locale.ENGLISH));
            item.addActionListener(a -> {
                language = l;
                javax.swing.JComponent.setDefaultLocale(l);
                for (VisualDocument vd : DocumentHost.get().openDocuments()) vd.languageChanged(l);
            });
            menu.add(item);
        }
        return menu;
    }
}
