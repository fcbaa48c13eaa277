/*
 * Stand-in for the application server (absent from this repository): in-process, written from the
 * callers of its middle events and final actions.
 */
package appserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import so.kernel.core.Data;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;

/**
 * Documents the server holds as data rather than from a final action (exit notes it issued, the
 * waybills of manifests): server/documents/&lt;document class&gt;.txt. One document per block of
 * lines, blocks separated by a blank line, '#' starts a comment. Each line is PATH=value, PATH
 * the dotted path of a field of the document; a number after the name of a list is a row of that
 * list, from 1: ITM.2.SAD.ITM=3 sets SAD.ITM of the list ITM's row 2. Dates are dd/MM/yyyy.
 */
public class DataDocuments {

    /** The documents of a class, each as RES{keys (the catalogue's key paths), normal}. */
    public static List<DataSet> all(String docClass) {
        List<DataSet> out = new ArrayList<>();
        try (InputStream in = DataDocuments.class.getClassLoader().getResourceAsStream("server/documents/" + docClass + ".txt")) {
            if (in == null) return out;
            BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            DataSet normal = null;
            for (String line; (line = r.readLine()) != null;) {
                String t = line.trim();
                if (t.isEmpty()) normal = null;
                if (t.isEmpty() || t.startsWith("#") || !t.contains("=")) continue;
                if (normal == null) {
                    DataSet res = new DataSet("RES");
                    res.addData(new DataSet("keys"));
                    normal = (DataSet) res.addData(new DataSet("normal"));
                    out.add(res);
                }
                set(normal, t.substring(0, t.indexOf('=')).trim().split("\\."), t.substring(t.indexOf('=') + 1).trim());
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (DataSet res : out)
            for (String p : DocumentStore.keyPaths(docClass)) {
                Data d = res.ds("normal").getData(p);
                res.ds("keys").add(p).tryToSetContent(d == null ? null : d.getContent());
            }
        return out;
    }

    /** The document matching the keys, or null. */
    public static DataSet load(String docClass, DataSet keys) {
        for (DataSet res : all(docClass)) if (DocumentStore.matches(res, keys)) return res;
        return null;
    }

    private static void set(DataSet ds, String[] path, String value) {
        for (int i = 0; i < path.length - 1; i++) {
            if (path[i + 1].matches("[0-9]+")) {
                Data list = ds.getData(path[i]);
                if (!(list instanceof KNumberedSubDataSet)) list = ds.addData(new KNumberedSubDataSet(path[i]));
                ds = ((KNumberedSubDataSet) list).at(Integer.parseInt(path[++i])).normal();
            } else ds = ds.seg(path[i]);
        }
        ds.add(path[path.length - 1]).tryToSetContent(value);
    }
}
