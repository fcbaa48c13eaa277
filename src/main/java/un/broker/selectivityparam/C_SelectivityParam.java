package un.broker.selectivityparam;

/**
 * Marker shared by the classes of the selectivity parameters document.
 */
public interface C_SelectivityParam {
}
