/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package un.adtcommons.client.visual;

/** The visual document the project's documents extend. */
public class KVisualDocument extends so.kernel.client.KVisualDocument {

    private static final long serialVersionUID = 1L;
}
