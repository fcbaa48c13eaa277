/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.client;

/** A page of the kernel's look. */
public class KVisualPage extends VisualPage {

    private static final long serialVersionUID = 1L;
}
