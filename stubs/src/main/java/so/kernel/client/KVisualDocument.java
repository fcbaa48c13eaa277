/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.client;

/** A visual document of the kernel's look. */
public class KVisualDocument extends VisualDocument {

    private static final long serialVersionUID = 1L;
}
