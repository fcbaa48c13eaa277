package un.broker.inspact;

/**
 * Marker shared by the classes of the Inspection Act document.
 */
public interface C_InspAct {
}
