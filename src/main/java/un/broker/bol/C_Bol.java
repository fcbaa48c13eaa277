package un.broker.bol;

/**
 * Marker shared by the classes of the waybill (bill of lading) document.
 */
public interface C_Bol {
}
