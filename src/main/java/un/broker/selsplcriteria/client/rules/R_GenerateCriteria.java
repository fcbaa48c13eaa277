/*
 * Builds a criteria rule as text from the form's name, optional CUO code, variable rows and lane
 * settings. It then parses that text and stores the parsed bytes in CRI. apply first calls
 * isReady, which runs every form check and reports each problem on its own field. If the form is
 * ready, apply walks the VAR rows, turning each into an If line through addVariable and the
 * type-specific builders. It then adds the lane assignment and one EndIf per opened If. Every path
 * that does not end with a parsed rule nulls CRI.
 */
package un.broker.selsplcriteria.client.rules;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;

import so.i18n.IntlObj;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Rule;

import un.asyref.UNVARTAB.C_UNVARTAB;
import un.broker.selsplcriteria.C_SelSplCriteria;
import un.broker.selsplcriteria.D_SelSplCriteria;
import un.broker.selsplcriteria.client.VD_SelSplCriteria;
import un.broker.selsplcriteria.client.VP_SelSplCriteria;
import un.kernel.util.CriteriaParserEnvironment;
import un.kernel.util.RuleTextPane;
import un.kernel.util.parser.ParseException;

/***********************************************************************************************************************
 * Rule building the criteria rule code from the simplified criteria and storing its parsed form.
 */

public class R_GenerateCriteria extends Rule {

    /**
     * Document whose NAM, CUO, VAR, LAN, TMP and CRI data this rule reads and writes.
     */
    private D_SelSplCriteria doc = null;
    /**
     * View used only to reach the Simplified Criteria page.
     */
    private VD_SelSplCriteria vd = null;

    public R_GenerateCriteria(D_SelSplCriteria doc, VD_SelSplCriteria vd) {
        this.doc = doc;
        this.vd = vd;
    }

    @Override
    public void apply(KernelEvent e) {
        // The page is found by the translated tab title, and its first page supplies the variable
        // type passed to isReady.
        VP_SelSplCriteria vp = (VP_SelSplCriteria) vd.getFormAtTabbedPane(lng("Simplified Criteria")).getPageAtTabbedPane(0);
        C_SelSplCriteria.variableTypes varType = vp.getVariableType();

        // When any check fails, no text is built and CRI is nulled in the outermost else.
        if (isReady(varType)) {
            String name = doc.de("NAM").getString("");
            // For NAM = ABC the header line is Criteria "ABC" followed by the semicolon and
            // newline from newLine. isReady rejects names holding a double quote or a space, so
            // the name cannot end the quoted text early.
            String ruleCode = newLine("Criteria \"" + name + "\"");
            String officeCode = doc.ds("CUO").de("COD").getString("");
            boolean hasOffice = false;
            // An empty CUO code adds no condition. Otherwise one extra If is opened, and hasOffice
            // records it so the EndIf loop closes it too.
            if (!officeCode.isEmpty()) {
                ruleCode += newCondition("CuoCod", "EQ",
                        "\"" + officeCode + "\"");
                hasOffice = true;
            }

            KNumberedSubDataSet varSds = (KNumberedSubDataSet) doc.ds("VAR");
            int varCount = varSds.countDocuments();
            boolean hasError = false;
            // VAR rows are numbered from 1 to countDocuments inclusive. Each row's normal data set
            // holds the STX, TYP, OPE, VAL and DSC fields.
            for (int i = 1; i <= varCount; i++) {
                DataSet varDS = varSds.at(i).ds("normal");
                try {
                    ruleCode += addVariable(varDS);
                } catch (Exception exp) {
                    String description = varDS.de("DSC").getString("");
                    MessageFormat formater = new MessageFormat(
                            lng("Variable \" {0} \" has error : {1}! Please contact your administrator."));
                    addErrorMessage(doc.ds("TMP").ds("CON").de("DSC"),
                            formater.format(new Object[]{description, exp.getMessage()}));
                    exp.printStackTrace();
                    hasError = true;
                }
            }

            // With any variable in error, no lane line or EndIf is written and CRI is nulled
            // instead.
            if (!hasError) {
                String syntax = doc.ds("LAN").de("STX").getString("");
                String rate = doc.ds("LAN").de("EXC").getString("");
                // The innermost statement assigns the expected rate to the lane syntax, so STX X
                // with EXC 40 gives X IS 40 followed by a semicolon.
                ruleCode += newLine(syntax + " IS " + rate);

                // one EndIf per opened condition (variables plus the optional office)
                for (int i = 1; i <= varCount + (hasOffice ? 1 : 0); i++) {
                    // With three variables and a CUO code, the loop writes four EndIf lines,
                    // matching the four If lines opened above.
                    ruleCode += newLine("EndIf");
                }

                // The RuleTextPane, built on a CriteriaParserEnvironment, both reports syntax
                // errors and yields the parsed bytes.
                RuleTextPane ruleTextPane = new RuleTextPane(new CriteriaParserEnvironment());
                ruleTextPane.setText(ruleCode);

                if (ruleTextPane.isSyntaxError()) {
                    addErrorMessage(doc.ds("TMP").ds("CON").de("DSC"),
                            lng("The criteria rule contains a syntax error! Please contact your administrator."));
                    hasError = true;
                }

                // An empty byte array is reported as a separate error. CRI therefore takes the
                // bytes only when the syntax check passed and parsing produced content.
                byte[] rule = ruleTextPane.parseText();
                if (rule.length == 0) {
                    addErrorMessage(doc.ds("TMP").ds("CON").de("DSC"),
                            lng("The criteria rule is Empty! Please contact your administrator."));
                    hasError = true;
                }

                if (!hasError) {
                    doc.de("CRI").tryToSetContentNull();
                    doc.de("CRI").tryToSetContent(rule);
                } else {
                    doc.de("CRI").tryToSetContentNull();
                }
            } else {
                doc.de("CRI").tryToSetContentNull();
            }
        } else {
            doc.de("CRI").tryToSetContentNull();
        }
    }

    /**
     * TYP is matched against entries 0 to 3 of C_UNVARTAB.VAR_TYP_VALUES, which select the string,
     * number, date and list builders. Each builder returns one If ... Then line. An unmatched type
     * throws ParseException, which apply catches and reports for that variable.
     */
    private String addVariable(DataSet varDS) throws ParseException, java.text.ParseException {
        String syntax = varDS.de("STX").getString("");
        String type = varDS.de("TYP").getString("");
        String operator = varDS.de("OPE").getString("");
        String value = varDS.de("VAL").getString("");
        String condition = "";
        if (C_UNVARTAB.VAR_TYP_VALUES[0].equals(type)) {
            condition = getStringCondition(syntax, operator, value);
        } else if (C_UNVARTAB.VAR_TYP_VALUES[1].equals(type)) {
            condition = getNumberCondition(syntax, operator, value);
        } else if (C_UNVARTAB.VAR_TYP_VALUES[2].equals(type)) {
            condition = getDateCondition(syntax, operator, value);
        } else if (C_UNVARTAB.VAR_TYP_VALUES[3].equals(type)) {
            condition = getListCondition(syntax, operator, value);
        } else {
            throw new ParseException(lng("Invalid variable type"));
        }
        return condition;
    }

    /**
     * Both emptiness tests compare with an empty quoted string and ignore VAL. So is empty gives
     * If (S EQ "") Then, while equal with abc gives If (S EQ "abc") Then. Any other operator text
     * throws.
     */
    private String getStringCondition(String syntax, String operator, String value) throws ParseException {
        String condOperator = "";
        String condValue = "";
        if ("is empty".equals(operator)) {
            condOperator = "EQ";
        } else if ("not empty".equals(operator)) {
            condOperator = "NE";
        } else if ("equal".equals(operator)) {
            condOperator = "EQ";
            condValue = value;
        } else if ("not equal".equals(operator)) {
            condOperator = "NE";
            condValue = value;
        } else {
            throw new ParseException(lng("Invalid string operator"));
        }
        String condition = newCondition(syntax, condOperator, "\"" + condValue + "\"");
        return condition;
    }

    /**
     * The six comparison symbols map to EQ, NE, GT, GE, LT and LE. The value is written without
     * quotes, so > with 10 gives If (S GT 10) Then.
     */
    private String getNumberCondition(String syntax, String operator, String value) throws ParseException {
        String condOperator = "";
        if ("=".equals(operator)) {
            condOperator = "EQ";
        } else if ("!=".equals(operator)) {
            condOperator = "NE";
        } else if (">".equals(operator)) {
            condOperator = "GT";
        } else if (">=".equals(operator)) {
            condOperator = "GE";
        } else if ("<".equals(operator)) {
            condOperator = "LT";
        } else if ("<=".equals(operator)) {
            condOperator = "LE";
        } else {
            throw new ParseException(lng("Invalid number operator"));
        }
        return newCondition(syntax, condOperator, value);
    }

    private String getDateCondition(String syntax, String operator, String value)
            throws ParseException, java.text.ParseException {

        // VAL must be in day/month/year form and is rewritten as year, month and day digits. A
        // value that does not parse throws java.text.ParseException before the operator is
        // checked, and apply reports it for that variable.
        String julienDate = new SimpleDateFormat("yyyyMMdd")
                .format(new SimpleDateFormat("dd/MM/yyyy").parse(value));
        String condOperator = "";
        if ("equal".equals(operator)) {
            condOperator = "EQ";
        } else if ("after".equals(operator)) {
            condOperator = "GT";
        } else if ("after or equal".equals(operator)) {
            condOperator = "GE";
        } else if ("before".equals(operator)) {
            condOperator = "LT";
        } else if ("before or equal".equals(operator)) {
            condOperator = "LE";
        } else {
            throw new ParseException(lng("Invalid date operator"));
        }
        // The converted digits are wrapped in a JulianDate call, so after gives If (S GT
        // JulianDate("digits")) Then.
        return newCondition(syntax, condOperator, "JulianDate(\"" + julienDate + "\")");
    }

    private String getListCondition(String syntax, String operator, String value) throws ParseException {
        // A list test calls the variable syntax on the quoted list value and compares the result
        // with 1 for in list or 0 for not in list. This gives, for example, If (S("L") EQ 1) Then.
        String inList = syntax + "(\"" + value + "\")";
        String condOperator = "EQ";
        String condValue = "";

        if ("in list".equals(operator)) {
            condValue = "1";
        } else if ("not in list".equals(operator)) {
            condValue = "0";
        } else {
            throw new ParseException(lng("Invalid list operator"));
        }
        return newCondition(inList, condOperator, condValue);
    }

    private String newLine(String line) {
        return line + ";\n";
    }

    /**
     * Opens a condition block with no trailing semicolon. Each block is closed only by the EndIf
     * lines that apply writes after the lane line.
     */
    private String newCondition(String variable, String operator, String value) {
        return "If (" + variable + " " + operator + " " + value + ") Then" + " \n";
    }

    /**
     * Runs every check instead of stopping at the first, so each invalid field gets its own
     * message. The error window is opened once at the end if any check failed.
     */
    private boolean isReady(C_SelSplCriteria.variableTypes varType) {
        boolean bReady = true;
        String name = doc.de("NAM").getString("");
        if (name.isEmpty()) {
            bReady = false;
            addErrorMessage(doc.de("NAM"), lng("Criteria name cannot be emtpy"));
        } else {
            // Only the first prohibited character found, in this array's order, is reported. A
            // name holding both a quote and a space is reported for the space.
            final String[] prohibited = {" ", "'", "*", "{", "}", "^", "\""};
            int error = -1;
            for (int i = 0; i < prohibited.length && error < 0; i++) {
                if (name.contains(prohibited[i])) {
                    error = i;
                }
            }

            if (error >= 0) {
                bReady = false;
                MessageFormat formater = new MessageFormat(
                        lng("Criteria code contains a prohibited character : \" {0} \" "));
                addErrorMessage(doc.de("NAM"), formater.format(new Object[]{prohibited[error]}));
            }
        }

        String color = doc.ds("LAN").de("CLR").getString("");
        if (color.isEmpty()) {
            bReady = false;
            addErrorMessage(doc.ds("LAN").de("CLR"), lng("Lane color cannot be emtpy"));
        }

        String syntax = doc.ds("LAN").de("STX").getString("");
        if (syntax.isEmpty()) {
            bReady = false;
            addErrorMessage(doc.ds("LAN").de("STX"),
                    lng("Lane color whitout syntax! Please contact your administrator."));
        }

        String rate = doc.ds("LAN").de("EXC").getString("");
        if (rate.isEmpty()) {
            bReady = false;
            addErrorMessage(doc.ds("LAN").de("EXC"),
                    lng("Expected rate cannot be emtpy"));
        } else {
            int expectedRate = doc.ds("LAN").de("EXC").getInt(-1);
            // Valid rates run from 0 to 100 inclusive: 100 passes, while 101 or a -1 result fails.
            if (expectedRate < 0 || expectedRate > 100) {
                bReady = false;
                addErrorMessage(doc.ds("LAN").de("EXC"),
                        lng("Expected rate should be between 0 and 100"));
            }
        }

        KNumberedSubDataSet varSds = (KNumberedSubDataSet) doc.ds("VAR");
        int varCount = varSds.countDocuments();
        // At least one VAR row is required. This message goes to TMP CON DSC because there is no
        // row to attach it to.
        if (varCount < 1) {
            bReady = false;
            addErrorMessage(doc.ds("TMP").ds("CON").de("DSC"),
                    lng("Criteria list cannot be empty"));
        }

        if (!bReady) {
            doc.setErrorWindowVisible(true);
        }

        return bReady;
    }

    private void addErrorMessage(DataField df, String error) {
        // Every message is raised as a DATA_CHANGING error on the given field.
        setError(df, error, KernelEventConstants.DATA_CHANGING);
    }

    private static String lng(String property) {
        // Texts are looked up under the un.asybrk key by IntlObj.
        return IntlObj.createMessage("un.asybrk", property);
    }
}
