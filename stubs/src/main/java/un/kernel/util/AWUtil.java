/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package un.kernel.util;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import so.kernel.core.Data;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.RuleInterface;

/** Helpers of the declaration's rules. */
public class AWUtil {

    private static final Pattern MANIFEST = Pattern.compile("\\s*(?:[0-9]{1,2}/[0-9]{1,2}/)?([0-9]{4})\\s*[/ -]\\s*([0-9]+)\\s*");

    /** Binds a rule to a node's event unless a rule of the same class is bound to the node already. */
    public static void addRule(Data node, RuleInterface rule, KernelEvent event) {
        for (Enumeration<RuleInterface> rules = node.getRules(); rules.hasMoreElements();)
            if (rules.nextElement().getClass() == rule.getClass()) return;
        node.addRule(rule, event);
    }

    /**
     * The criteria of a manifest by its reference at an office: IDE{CUO, YER, NBR} for a reference
     * "year/number" (or "year number", or the manifest's date and number: "dd/mm/year number");
     * without IDE when the reference is not one.
     */
    public static DataSet decodeManifest(String reference, String office) {
        DataSet criteria = new DataSet();
        Matcher m = MANIFEST.matcher(reference == null ? "" : reference);
        if (!m.matches() || office == null || office.trim().isEmpty()) return criteria;
        DataSet ide = criteria.seg("IDE");
        ide.add("CUO").tryToSetContent(office.trim());
        ide.add("YER").tryToSetContent(m.group(1));
        ide.add("NBR").tryToSetContent(m.group(2));
        return criteria;
    }

    /**
     * The items' bills of lading (LNK.TPT): per bill, one String[]{item rank, package type, number
     * of packages, gross weight} per item that names it.
     */
    public static Map<String, ArrayList<String[]>> getListOfBLs(KNumberedSubDataSet items, KernelEvent event) {
        Map<String, ArrayList<String[]>> bills = new LinkedHashMap<>();
        for (int i = 1; i <= items.countDocuments(); i++) {
            DataSet itm = items.getDocument(i);
            String bl = itm.ds("LNK").de("TPT").getString("").trim();
            if (bl.isEmpty()) continue;
            bills.computeIfAbsent(bl, k -> new ArrayList<>()).add(new String[] {String.valueOf(i),
                    itm.ds("PCK").ds("TYP").de("COD").getString(""), itm.ds("PCK").de("NBR").getString(""),
                    itm.ds("VIT").ds("WGT").de("GRS").getString("")});
        }
        return bills;
    }
}
