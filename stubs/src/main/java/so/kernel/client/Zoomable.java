/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.client;

/** Marks a visual document whose pages may be zoomed. */
public interface Zoomable {
}
