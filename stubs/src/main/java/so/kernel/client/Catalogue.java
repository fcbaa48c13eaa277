/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.client;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import so.kernel.core.AbstractOperation;
import so.kernel.core.Operation;

/**
 * The host's catalogue (host/catalogue.txt): the documents it can open, their operations with the
 * final action of each, their binder names, key fields and operation events. A document named again
 * later in the file goes on with the same entry.
 */
public class Catalogue {

    /** An operation a document is opened in, with its final action (or none). */
    public static class Op extends AbstractOperation {
        private static final long serialVersionUID = 1L;
        public final Operation finalAction;
        /** find: works on a stored instance; direct: carries out its final action at once. */
        public final List<String> flags;

        Op(String name, int id, Operation finalAction, List<String> flags) {
            super(name, id, name);
            this.finalAction = finalAction;
            this.flags = flags;
        }

        public boolean has(String flag) {
            return flags.contains(flag);
        }

        /** Whether the operation shows an operation event: all unless it lists its own (events=n,n). */
        public boolean showsEvent(int event) {
            for (String f : flags)
                if (f.startsWith("events=")) return Arrays.asList(f.substring(7).split(",")).contains(String.valueOf(event));
            return true;
        }

    }

    public static class Entry {
        public final String className;
        public String title;
        public boolean external;
        public final List<String> binders = new ArrayList<>();
        public final List<String> keys = new ArrayList<>();
        public final Map<String, Op> operations = new LinkedHashMap<>();
        public final Map<Integer, String> events = new LinkedHashMap<>();

        Entry(String className) {
            this.className = className;
            this.title = className;
        }

        public Op operation(String name) {
            return operations.get(name);
        }
    }

    private static Catalogue instance;
    private final Map<String, Entry> entries = new LinkedHashMap<>();

    public static synchronized Catalogue get() {
        if (instance == null) instance = new Catalogue("host/catalogue.txt");
        return instance;
    }

    Catalogue(String resource) {
        try (InputStream in = Catalogue.class.getClassLoader().getResourceAsStream(resource)) {
            BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            Entry current = null;
            for (String line; (line = r.readLine()) != null;) {
                String t = line.trim();
                if (t.isEmpty() || t.startsWith("#")) continue;
                String word = t.split("\\s+")[0];
                String rest = t.substring(word.length()).trim();
                switch (word) {
                    case "document":
                    case "external":
                        // A document named again goes on with its entry (lines appended later)
                        current = entries.computeIfAbsent(rest, Entry::new);
                        current.external = word.equals("external");
                        break;
                    case "title": current.title = rest; break;
                    case "binder": current.binders.add(rest); break;
                    case "keys": current.keys.addAll(Arrays.asList(rest.split("\\s+"))); break;
                    case "event": {
                        String[] p = rest.split("\\|");
                        current.events.put(Integer.parseInt(p[0].trim()), p[1].trim());
                        break;
                    }
                    case "operation": {
                        String[] p = rest.split("\\|", -1);
                        List<String> flags = p.length > 4 ? Arrays.asList(p[4].trim().split("\\s+")) : new ArrayList<>();
                        String kind = "store";
                        for (String f : flags)
                            if (!f.equals("find") && !f.equals("direct") && !f.isEmpty() && !f.contains("=")) kind = f;
                        Operation fa = p.length > 3 && !p[2].trim().isEmpty()
                                ? new Operation(p[2].trim(), Integer.parseInt(p[3].trim()), p[2].trim(), kind) : null;
                        Op op = new Op(p[0].trim(), Integer.parseInt(p[1].trim()), fa, flags);
                        current.operations.put(op.getName(), op);
                        break;
                    }
                    default: throw new IllegalStateException("catalogue: " + line);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public List<Entry> entries() {
        return new ArrayList<>(entries.values());
    }

    /** A document by its class name or one of its binder names, or null. */
    public Entry find(String name) {
        Entry e = entries.get(name);
        if (e != null) return e;
        for (Entry x : entries.values()) if (x.binders.contains(name)) return x;
        return null;
    }
}
