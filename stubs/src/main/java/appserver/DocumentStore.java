/*
 * Stand-in for the application server (absent from this repository): in-process, written from the
 * callers of its middle events and final actions.
 */
package appserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import so.kernel.client.Catalogue;
import so.kernel.core.Data;
import so.kernel.core.DataSet;

/**
 * Stored documents: one directory per document class, one per instance, one file per version
 * (keys and normal). A deleted instance keeps its versions and is marked deleted.
 */
public class DocumentStore {

    private final File root;

    public DocumentStore(String directory) {
        root = new File(directory);
    }

    private File dir(String docClass) {
        return new File(root, docClass);
    }

    private File instanceDir(String docClass, int id) {
        return new File(dir(docClass), String.valueOf(id));
    }

    private List<Integer> ids(String docClass) {
        List<Integer> out = new ArrayList<>();
        String[] names = dir(docClass).list();
        if (names != null) for (String n : names) if (n.matches("[0-9]+")) out.add(Integer.parseInt(n));
        out.sort(null);
        return out;
    }

    private boolean isDeleted(String docClass, int id) {
        return new File(instanceDir(docClass, id), "deleted").exists();
    }

    public int versionCount(String docClass, int id) {
        String[] names = instanceDir(docClass, id).list();
        int n = 0;
        if (names != null) for (String s : names) if (s.matches("v[0-9]+\\.ser")) n++;
        return n;
    }

    /** A version (from 1) of an instance: RES{keys, normal}. */
    public synchronized DataSet version(String docClass, int id, int version) {
        File f = new File(instanceDir(docClass, id), "v" + version + ".ser");
        if (!f.exists()) return null;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
            return (DataSet) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private DataSet latest(String docClass, int id) {
        return version(docClass, id, versionCount(docClass, id));
    }

    private void write(String docClass, int id, DataSet res) throws IOException {
        File d = instanceDir(docClass, id);
        d.mkdirs();
        File f = new File(d, "v" + (versionCount(docClass, id) + 1) + ".ser");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(f))) {
            out.writeObject(res);
        }
    }

    /** Stored, not deleted instances: their keys (instanceId and key fields). */
    public synchronized List<DataSet> find(String docClass) {
        List<DataSet> out = new ArrayList<>();
        for (int id : ids(docClass)) if (!isDeleted(docClass, id)) out.add(latest(docClass, id).ds("keys"));
        return out;
    }

    /** The instance matching the keys (instanceId, or key fields), latest version, or null. */
    public synchronized DataSet load(String docClass, DataSet keys) {
        Data instance = keys == null ? null : keys.getData("instanceId");
        String given = instance == null || instance.getContent() == null ? "" : Declarations.text(instance.getContent());
        for (int id : given.matches("[0-9]+") ? List.of(Integer.parseInt(given)) : ids(docClass)) {
            if (!instanceDir(docClass, id).exists()) continue;
            if (isDeleted(docClass, id)) continue;
            DataSet res = latest(docClass, id);
            if (matches(res, keys)) return res;
        }
        return null;
    }

    public Integer instanceId(String docClass, DataSet keys) {
        DataSet res = load(docClass, keys);
        return res == null ? null : res.ds("keys").de("instanceId").getContentInteger();
    }

    static boolean matches(DataSet res, DataSet keys) {
        if (keys == null) return false;
        boolean any = false;
        for (Data k : keys.getChildren()) {
            if (k.getContent() == null || k instanceof DataSet) continue;
            Data stored = res.ds("keys").getData(k.getName());
            if (stored == null) stored = res.ds("normal").getData(k.getName());
            if (stored == null) continue;
            any = true;
            if (!Objects.equals(Declarations.text(stored.getContent()), Declarations.text(k.getContent()))) return false;
        }
        return any;
    }

    /** Keys of a document class, as the host's catalogue names them. */
    public static List<String> keyPaths(String docClass) {
        Catalogue.Entry e = Catalogue.get().find(docClass);
        return e == null ? new ArrayList<>() : e.keys;
    }

    /**
     * Applies a final action's storage to the data sent (RES{keys, normal}) and answers the
     * stored RES: store a new instance, update (a new version of) one, delete one, or none.
     */
    public synchronized DataSet apply(String docClass, String kind, DataSet sent) throws Exception {
        DataSet normal = sent.ds("normal");
        DataSet keys = sent.ds("keys");
        Integer id = keys == null || keys.de("instanceId") == null ? null : keys.de("instanceId").getContentInteger();
        DataSet res = new DataSet("RES");
        DataSet newKeys = (DataSet) res.addData(new DataSet("keys"));
        res.addData(normal.copy());
        switch (kind == null ? "store" : kind) {
            case "store": {
                DataSet k = new DataSet("keys");
                for (String p : keyPaths(docClass)) {
                    Data d = normal.getData(p);
                    k.add(p).tryToSetContent(d == null ? null : d.getContent());
                }
                if (!keyPaths(docClass).isEmpty() && load(docClass, k) != null)
                    throw new IllegalStateException("A document with these keys is already stored");
                List<Integer> ids = ids(docClass);
                id = Math.max(firstIds.getOrDefault(docClass, 1), ids.isEmpty() ? 1 : ids.get(ids.size() - 1) + 1);
                newKeys.add("instanceId", Integer.class).tryToSetContent(id);
                for (Data d : k.getChildren()) newKeys.add(d.getName()).tryToSetContent(d.getContent());
                if (keys != null)
                    for (Data d : keys.getChildren()) if (newKeys.getData(d.getName()) == null) newKeys.add(d.getName()).tryToSetContent(d.getContent());
                write(docClass, id, res);
                return res;
            }
            case "update": {
                if (id == null || !instanceDir(docClass, id).exists() || isDeleted(docClass, id))
                    throw new IllegalStateException("Document not found");
                newKeys.copyFrom(latest(docClass, id).ds("keys"));
                newKeys.copyFrom(keys);
                write(docClass, id, res);
                return res;
            }
            case "delete": {
                if (id == null || !instanceDir(docClass, id).exists() || isDeleted(docClass, id))
                    throw new IllegalStateException("Document not found");
                DataSet last = latest(docClass, id);
                new File(instanceDir(docClass, id), "deleted").createNewFile();
                return last;
            }
            default:
                if (keys != null) newKeys.copyFrom(keys);
                return res;
        }
    }

    // Declaration (SAD) operations
    private final java.util.Map<String, Integer> firstIds = new java.util.HashMap<>();

    /** New instances of the class are numbered from this id on (lower ids belong to documents held elsewhere). */
    public synchronized void numberFrom(String docClass, int first) {
        firstIds.put(docClass, first);
    }

    /**
     * Takes in the versions of an instance held elsewhere under its own id, unless the store has
     * that instance already, so that its final actions add versions to it.
     */
    public synchronized void adopt(String docClass, int id, List<DataSet> versions) throws IOException {
        if (instanceDir(docClass, id).exists()) return;
        for (DataSet v : versions) write(docClass, id, v);
    }
}
