/*
 * Stand-in for the application server (absent from this repository): in-process, written from the
 * callers of its middle events and final actions.
 */
package appserver;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KNumberedSubDocument;

/**
 * The declarations the server holds: server/declarations/&lt;instance&gt;.v&lt;version&gt;.properties,
 * one file per version (instances and versions numbered from 1), each line a path of the
 * declaration's tree and its value; a later version lists only what changed since the one before. "ITM[2].TAR.SUP[1].QTY" is a field of row 1 of the list SUP of
 * row 2 of ITM; server/declarations/rows.properties names the row class of a list.
 */
public class Declarations implements DocumentBinder {

    static final String SAD = "un.broker.asysad.D_asysad";

    private final List<List<DataSet>> instances = new ArrayList<>();
    private final Properties rowClasses = read("rows");

    public Declarations() {
        for (int id = 1;; id++) {
            List<DataSet> versions = new ArrayList<>();
            Properties values = new Properties();
            for (Properties changed; (changed = read(id + ".v" + (versions.size() + 1))) != null;) {
                values.putAll(changed);
                versions.add(build(id, versions.size() + 1, values));
            }
            if (versions.isEmpty()) break;
            instances.add(versions);
        }
    }

    private static Properties read(String name) {
        try (InputStream in = Declarations.class.getClassLoader().getResourceAsStream("server/declarations/" + name + ".properties")) {
            if (in == null) return null;
            Properties p = new Properties();
            p.load(in);
            return p;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A version as a stored document: RES{keys{instanceId, VER, status, key fields}, normal}. */
    private DataSet build(int id, int version, Properties values) {
        DataSet res = new DataSet("RES");
        res.seg("keys").add("instanceId", Integer.class).tryToSetContent(id);
        res.ds("keys").add("VER", Integer.class).tryToSetContent(version);
        DataSet normal = res.seg("normal");
        for (String path : values.stringPropertyNames()) {
            DataSet at = normal;
            String list = "";
            String[] parts = path.split("\\.");
            for (int i = 0; i < parts.length - 1; i++) {
                String name = parts[i].replaceAll("\\[.*", "");
                list = list.isEmpty() ? name : list + "." + name;
                if (!parts[i].contains("[")) {
                    at = at.seg(name);
                    continue;
                }
                KNumberedSubDataSet rows = (KNumberedSubDataSet) at.ds(name);
                if (rows == null) rows = (KNumberedSubDataSet) at.addData(new KNumberedSubDataSet(name, rowClass(list)));
                at = rows.at(Integer.parseInt(parts[i].replaceAll(".*\\[|\\]", ""))).ds("normal");
            }
            at.add(parts[parts.length - 1]).tryToSetContent(values.getProperty(path).trim());
        }
        res.ds("keys").add("status").tryToSetContent(statusOf(normal));
        for (String p : DocumentStore.keyPaths(SAD)) res.ds("keys").add(p).tryToSetContent(normal.de(p) == null ? null : normal.de(p).getContent());
        return res;
    }

    @SuppressWarnings("unchecked")
    private Class<? extends KNumberedSubDocument> rowClass(String list) {
        try {
            String name = rowClasses == null ? null : rowClasses.getProperty(list);
            return name == null ? KNumberedSubDocument.class : (Class<? extends KNumberedSubDocument>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The declaration (held or stored) whose fields at the paths hold the values (compared as
     * text), in the version asked (0: the latest), or null.
     */
    public DataSet find(String[] paths, Object[] values, int version) {
        for (DataSet latest : all()) {
            boolean match = true;
            for (int i = 0; i < paths.length && match; i++) {
                DataField f = latest.ds("normal").de(paths[i]);
                match = f != null && text(f.getContent()).equalsIgnoreCase(text(values[i]));
            }
            if (!match) continue;
            List<DataSet> versions = history(latest.ds("keys").de("instanceId").getInt(0));
            return version <= 0 ? latest : version > versions.size() ? null : versions.get(version - 1);
        }
        return null;
    }

    /** The first version of a declaration (as lodged). */
    public DataSet first(DataSet declaration) {
        return history(declaration.ds("keys").de("instanceId").getInt(1)).get(0);
    }

    static String text(Object o) {
        return o == null ? "" : DataField.format(o).trim();
    }

    /**
     * The declaration opened by its keys (registered as the declaration's binder): one stored by a
     * final action (a held one is stored once a final action changed it), else one held here.
     */
    public DataSet load(String documentClass, DataSet keys) {
        DataSet stored = AppServer.instance().store().load(documentClass, keys);
        if (stored != null) return stored;
        for (List<DataSet> versions : instances)
            if (DocumentStore.matches(versions.get(versions.size() - 1), keys)) return versions.get(versions.size() - 1);
        return null;
    }

    /** The keys of the declarations held here (unless stored since), then of those stored. */
    public List<DataSet> find(String documentClass) {
        List<DataSet> found = new ArrayList<>();
        for (List<DataSet> versions : instances) {
            DataSet res = versions.get(versions.size() - 1);
            DataSet keys = (DataSet) res.ds("keys").copy();
            DataSet id = new DataSet("keys");
            id.add("instanceId").tryToSetContent(keys.de("instanceId").getContent());
            if (AppServer.instance().store().load(documentClass, id) != null) continue;
            found.add(keys);
        }
        found.addAll(AppServer.instance().store().find(documentClass));
        return found;
    }

    /** How many declarations are held here (their instances are 1 to this number). */
    public int size() {
        return instances.size();
    }

    /** The versions of a declaration held here, or null. */
    public List<DataSet> versions(int instanceId) {
        return instanceId < 1 || instanceId > instances.size() ? null : instances.get(instanceId - 1);
    }

    /** The versions of a declaration, oldest first: those stored, else those held here. */
    public List<DataSet> history(int instanceId) {
        DocumentStore store = AppServer.instance().store();
        List<DataSet> out = new ArrayList<>();
        for (int v = 1; v <= store.versionCount(SAD, instanceId); v++) out.add(store.version(SAD, instanceId, v));
        if (out.isEmpty() && versions(instanceId) != null) out.addAll(versions(instanceId));
        return out;
    }

    /** The latest version (RES{keys, normal}) of every declaration, held or stored. */
    public List<DataSet> all() {
        List<DataSet> out = new ArrayList<>();
        for (DataSet keys : find(SAD)) out.add(load(SAD, keys));
        return out;
    }

    /** The status a declaration's numbers give it: Paid (receipt), Assessed, Registered or Stored. */
    public static String statusOf(DataSet normal) {
        String[] numbers = { "IDE.RCP.NBR", "IDE.AST.NBR", "IDE.REG.NBR" };
        String[] status = { "Paid", "Assessed", "Registered" };
        for (int i = 0; i < numbers.length; i++) {
            DataField f = normal.de(numbers[i]);
            if (f != null && !text(f.getContent()).isEmpty()) return status[i];
        }
        return "Stored";
    }
}
