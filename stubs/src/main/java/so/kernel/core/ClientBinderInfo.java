/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.core;

import java.util.Enumeration;
import java.util.Vector;

import so.kernel.client.Catalogue;

/**
 * A shortcut of the host's menu: a document (by class or binder name) the user may open, with the
 * user's access rights on it. The server's table USR_RGT lists, per user and document, the rights
 * (numbers) the user holds; a document not listed for the user is open to them.
 */
public class ClientBinderInfo {

    private static final java.util.List<ClientBinderInfo> shortcuts = new java.util.ArrayList<>();
    private final int id;
    private final Catalogue.Entry entry;

    private ClientBinderInfo(int id, Catalogue.Entry entry) {
        this.id = id;
        this.entry = entry;
    }

    /** The shortcut of a document, or null when the host does not know it. */
    public static synchronized ClientBinderInfo of(String document) {
        Catalogue.Entry e = Catalogue.get().find(document);
        if (e == null) return null;
        for (ClientBinderInfo s : shortcuts) if (s.entry == e) return s;
        ClientBinderInfo s = new ClientBinderInfo(shortcuts.size() + 1, e);
        shortcuts.add(s);
        return s;
    }

    public static Enumeration<Integer> getAllShortcutIdsForClass(String className) {
        Vector<Integer> ids = new Vector<>();
        ClientBinderInfo s = of(className);
        if (s != null) ids.add(s.id);
        return ids.elements();
    }

    public static synchronized boolean checkAccessRight(int shortcutId, int right) {
        for (ClientBinderInfo s : shortcuts) if (s.id == shortcutId) return s.checkAccessRight(right);
        return false;
    }

    public boolean checkAccessRight(int right) {
        so.kernel.core.ht.ReferenceTable t = Transaction.server().table("USR_RGT");
        String rights = t == null ? null : t.find(new java.util.Date(), "RIGHTS", new String[] {"USR_COD", "DOCUMENT"},
                new Object[] {un.globalConfig.util.GlobalConfigUtilities.getProperty("host.user.id", ""), entry.className});
        if (rights == null || rights.trim().isEmpty()) return true;
        return java.util.Arrays.asList(rights.split(",")).contains(String.valueOf(right));
    }

    public Catalogue.Entry getEntry() {
        return entry;
    }
}
