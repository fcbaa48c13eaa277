/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.core.xml;

import java.util.Arrays;
import java.util.List;

/**
 * Which parts of a document go to and come from XML: the root element's name and the paths of
 * the nodes (fields, data sets or sub data sets) that are written and read.
 */
public class Document2XMLSpec {

    private final String rootName;
    private final List<String> paths;

    public Document2XMLSpec(String rootName, String... paths) {
        this.rootName = rootName;
        this.paths = Arrays.asList(paths);
    }

    public String getRootName() {
        return rootName;
    }

    public List<String> getPaths() {
        return paths;
    }
}
