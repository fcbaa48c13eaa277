package un.broker.selectivitylists;

/**
 * Marker shared by the classes of the selectivity lists document.
 */
public interface C_selectivitylists {
}
