/*
 * Adds the condition held in TMP/CON as a new row of the numbered VAR sub-dataset. It reads the
 * variable type from the first page of the "Simplified Criteria" tab and validates the
 * description, syntax, type, operator and value. It then rejects a condition whose description,
 * operator and value match an existing row. Only after both checks pass does it append the row,
 * fire event 1078 and clear the condition fields. Errors go to the description field, plus the
 * value and operator fields where given, and open the document's error window.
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
import so.kernel.core.MessageDestination;
import so.kernel.core.Rule;

import un.asyref.UNVARTAB.C_UNVARTAB;
import un.broker.selsplcriteria.C_SelSplCriteria;
import un.broker.selsplcriteria.D_SelSplCriteria;
import un.broker.selsplcriteria.client.VD_SelSplCriteria;
import un.broker.selsplcriteria.client.VP_SelSplCriteria;

/**
 * This class add a variable into the sub dataset VAR 
 * R_AddVar extends Rule.<br>
 * this class provides a method apply() that takes the KernelEvent to apply this rule  
 *
 */
public class R_AddVar extends Rule {

	private D_SelSplCriteria doc;
	private VD_SelSplCriteria vd;

	public R_AddVar(D_SelSplCriteria doc, VD_SelSplCriteria vd) {
		this.doc = doc;
		this.vd = vd;
	}

	/**
	 * Because of the &&, isUnique runs only when validation passed, so a duplicate message never
	 * piles on top of validation errors. The fields are cleared only after a successful add, so a
	 * rejected condition stays on screen to be corrected.
	 */
	public void apply(KernelEvent e) {
		VP_SelSplCriteria vp = (VP_SelSplCriteria)vd.getFormAtTabbedPane(lng("Simplified Criteria")).getPageAtTabbedPane(0);
		C_SelSplCriteria.variableTypes varType = vp.getVariableType();
		if (isValidVariable(varType) && isUnique(varType)) {			
			addNewVar(varType);
			// The row is already in VAR when this event is fired; R_DelVar fires the same event
			// after removing a row.
			doc.fire(new KernelEvent(doc, 1078));
			cleanVariableFields(vp);
		}
	}

	/**
	 * Clean some datafields regarding the variable type
	 * @param vp
	 */
	private void cleanVariableFields(VP_SelSplCriteria vp) {
		doc.ds("TMP").ds("CON").de("DSC").tryToSetContentNull();
		doc.ds("TMP").ds("CON").de("STX").tryToSetContentNull();
		doc.ds("TMP").ds("CON").de("TYP").tryToSetContentNull();
		// Operator selections are reset to index 0, not null, while descriptions and values are
		// nulled.
		doc.ds("TMP").ds("CON").ds("STR").de("OPE").tryToSetContent(0);
		doc.ds("TMP").ds("CON").ds("NBR").de("OPE").tryToSetContent(0);
		doc.ds("TMP").ds("CON").ds("DAT").de("OPE").tryToSetContent(0);
		doc.ds("TMP").ds("CON").ds("LST").de("OPE").tryToSetContent(0);
		doc.ds("TMP").ds("CON").ds("STR").de("VAL").tryToSetContentNull();
		doc.ds("TMP").ds("CON").ds("NBR").de("VAL").tryToSetContentNull();
		doc.ds("TMP").ds("CON").ds("DAT").de("VAL").tryToSetContentNull();
		doc.ds("TMP").ds("CON").ds("LST").de("VAL").tryToSetContentNull();
		vp.setConditionFileds(C_SelSplCriteria.variableTypes.UNKOWN);
	}

	/**
	 * Add a new selectivity criteria into VAR
	 * @param varType
	 */
	private void addNewVar(C_SelSplCriteria.variableTypes varType) {
		// The new row goes at rank count plus one, so with 3 rows it is placed at rank 4.
		KNumberedSubDataSet var_sds = (KNumberedSubDataSet)doc.ds("VAR");
		int rnk_new = var_sds.countDocuments() + 1;
		DataSet newVar = var_sds.at(rnk_new).ds("normal");
		newVar.de("DSC").copyFrom(doc.ds("TMP").ds("CON").de("DSC"));
		newVar.de("STX").copyFrom(doc.ds("TMP").ds("CON").de("STX"));
		newVar.de("TYP").copyFrom(doc.ds("TMP").ds("CON").de("TYP"));		
		// OPE stores the untranslated operator, which isUnique compares against. LBL stores its
		// translation, which R_DelVar matches on.
		String operator = getOperator(varType);
		newVar.de("OPE").tryToSetContent(operator);
		newVar.de("LBL").tryToSetContent(lng(operator));
		newVar.de("VAL").tryToSetContent(getValue(varType));
	}

	/**
	 * This method return an operator as a String
	 * @param varType
	 * @return
	 */
	private String getOperator(C_SelSplCriteria.variableTypes varType) {
		// Reads the selected operator index, with -1 when the field is unset, and returns the
		// entry of the type's operator array only when 0 <= index < length. Otherwise it returns
		// null, so an index of -1 or one past the end gives null, as does an unknown type.
		DataField opeField = D_SelSplCriteria.getOperatorField(doc, varType);
		int opeVal = opeField.getInt(-1);
		String operator = null;
		switch (varType) {
		case STRING:
			if (opeVal > -1 && opeVal < C_SelSplCriteria.stringOperators.length) {
				operator = C_SelSplCriteria.stringOperators[opeVal];
			}
			break;
		case NUMBER:
			if (opeVal > -1 && opeVal < C_SelSplCriteria.numberOperators.length) {
				operator = C_SelSplCriteria.numberOperators[opeVal];
			}
			break;
		case DATE:
			if (opeVal > -1 && opeVal < C_SelSplCriteria.dateOperators.length) {
				operator = C_SelSplCriteria.dateOperators[opeVal];
			}
			break;
		case LIST:
			if (opeVal > -1 && opeVal < C_SelSplCriteria.listOperators.length) {
				operator = C_SelSplCriteria.listOperators[opeVal];
			}
			break;
		default:
			operator = null;
		}
		return operator;
	}

	/**
	 * This method check for the same conditions already existing
	 * @param varType
	 * @return
	 */
	private boolean isUnique(C_SelSplCriteria.variableTypes varType) {
		// A null operator or value is compared as "", so it matches rows whose OPE or VAL is
		// empty.
		boolean bFound = false;
		String description = doc.ds("TMP").ds("CON").de("DSC").getString("");		
		String operator = getOperator(varType);
		if (operator == null) {
			operator = "";
		}
		String value = getValue(varType);
		if (value == null) {
			value = "";
		}
		int rnk = -1;
		KNumberedSubDataSet var_sds = (KNumberedSubDataSet)doc.ds("VAR");
		// The loop stops at the first matching row, because rnk then stops being -1, unless that
		// row's RNK key reads as -1.
		for (int i = 1, countDocuments = var_sds.countDocuments(); i <= countDocuments && rnk == -1; i++) 
		{
			DataSet varDS = var_sds.at(i).ds("normal");			
			String varDescription = varDS.de("DSC").getString("");
			String varOperator = varDS.de("OPE").getString("");
			String varValue = varDS.de("VAL").getString("");

			if (varDescription.equals(description) && varOperator.equals(operator) && varValue.equals(value)) {
				rnk = var_sds.at(i).ds("keys").de("RNK").getInt(-1);
			}			
		}
		if (rnk > 0) {
			// MessageFormat formats the integer rank with the locale's number format, so a large
			// rank may show grouping separators.
			MessageFormat formater = new MessageFormat(lng("This condition is already exist (line nbr {0})"));
			String error = formater.format(new Object[] {rnk});
			addErrorMessage(error, D_SelSplCriteria.getValueField(doc, varType), D_SelSplCriteria.getOperatorField(doc, varType));
			bFound = true;
		} 
		if (bFound) {
			doc.setErrorWindowVisible(true);
		}		
		return !bFound;
	}

	/**
	 * Check if a variable is valid before added into VAR
	 * @param varType
	 * @return
	 */
	private boolean isValidVariable(C_SelSplCriteria.variableTypes varType) {	
		// Each check runs even after an earlier one fails, so every problem is reported in one
		// pass. The error window is shown once at the end.
		boolean isValid = true;
		String description = doc.ds("TMP").ds("CON").de("DSC").getString("");
		if (description.isEmpty()) {
			isValid = false;
			addErrorMessage(lng("Variable cannot be emtpy"));
		}
		String syntax = doc.ds("TMP").ds("CON").de("STX").getString("");
		if (syntax.isEmpty()) {
			isValid = false;
			addErrorMessage(lng("Variable whitout syntax! Please contact your administrator."));
		}		
		String type = doc.ds("TMP").ds("CON").de("TYP").getString("");
		if (isInvalidType(type)) {
			isValid = false;
			addErrorMessage(lng("Variable with invalid type! Please contact your administrator."));
		}		
		DataField opeField = D_SelSplCriteria.getOperatorField(doc, varType);
		int opeVal = -1;
		if (opeField == null) {
			isValid = false;
			addErrorMessage(lng("Inavlid operator!"), null, opeField);
		} else {
			opeVal = opeField.getInt(-1);
			// An unset operator reads as -1 through the default and is reported here, which skips
			// the per-type range check.
			if (opeVal == -1) {
				isValid = false;
				addErrorMessage(lng("Inavlid operator!"), null, opeField);
			} else {
				switch (varType) {
				case STRING:
					if (opeVal < 0 || opeVal >= C_SelSplCriteria.stringOperators.length) {
						isValid = false;
						addErrorMessage(lng("Inavlid string operator!"), null, opeField);
					}
					break;
				case NUMBER:
					if (opeVal < 0 || opeVal >= C_SelSplCriteria.numberOperators.length) {
						isValid = false;
						addErrorMessage(lng("Inavlid number operator!"), null, opeField);
					}
					break;
				case DATE:
					if (opeVal < 0 || opeVal >= C_SelSplCriteria.dateOperators.length) {
						isValid = false;
						addErrorMessage(lng("Inavlid number operator!"), null, opeField);
					}
					break;
				case LIST:
					if (opeVal < 0 || opeVal >= C_SelSplCriteria.listOperators.length) {
						isValid = false;
						addErrorMessage(lng("Inavlid list operator!"), null, opeField);							
					}
					break;
				default:
					isValid = false;
					addErrorMessage(lng("Variable with invalid type! Please contact your administrator."));
				}				
			}
		}
		DataField valField = D_SelSplCriteria.getValueField(doc, varType);
		Object value = null;
		if (valField != null) {
			value = valField.getContent();
		}		
		// An empty value is rejected unless the variable is a string and its operator is "is
		// empty" or "not empty". When opeVal is -1 no value error is added, because the operator
		// error already applies.
		if (value == null || value.toString().isEmpty()) {
			if (opeVal > -1) {
				String operator = getOperator(varType);
				if (!"is empty".equals(operator) && !"not empty".equals(operator)) {
					isValid = false;
					addErrorMessage(lng("Value cannot be emtpy"), valField, opeField);
				}
			}			
		}
		if (!isValid) {			
			doc.setErrorWindowVisible(true);
		}
		return isValid;
	}

	/**
	 * Check if a type is a valid one
	 * @param type
	 * @return
	 */
	private boolean isInvalidType(String type) {
		// Returns true for an empty type or for one that is not an exact, case-sensitive match of
		// an entry in C_UNVARTAB.VAR_TYP_VALUES.
		boolean isValid = false;
		if (!type.isEmpty()) {			
			for (int index = 0; index < C_UNVARTAB.VAR_TYP_VALUES.length && !isValid; index++) {
				if (C_UNVARTAB.VAR_TYP_VALUES[index].equals(type)) {
					isValid = true;
				} 
			}
		}
		return !isValid;
	}

	private void addErrorMessage(final String error) {	
		addErrorMessage(error, null, null);
	}

	/**
	 * The description field is always a target. The value and operator fields are added only when
	 * non-null, so every error shows at least on the description.
	 */
	private void addErrorMessage(final String error, DataField valField, DataField opeField) {		
		MessageDestination md = null;
		if (valField != null && opeField != null) {
			md = getList(new MessageDestination[] { doc.ds("TMP").ds("CON").de("DSC"), valField, opeField } );
		} else if (valField == null && opeField != null) {
			md = getList(new MessageDestination[] { doc.ds("TMP").ds("CON").de("DSC"), opeField } );
		} else if (valField != null && opeField == null) {
			md = getList(new MessageDestination[] { doc.ds("TMP").ds("CON").de("DSC"), valField } );
		} else {
			md = getList(new MessageDestination[] { doc.ds("TMP").ds("CON").de("DSC") } );
		}
		setError(md, error, KernelEventConstants.DATA_CHANGING);			
	}

	/**
	 * Get the corresponding value from the current datafield
	 * @param varType
	 * @return
	 */
	private String getValue(C_SelSplCriteria.variableTypes varType) {
		// STRING, NUMBER and LIST content is turned into text with toString. DATE content is
		// formatted as two-digit day, two-digit month and four-digit year, separated by slashes.
		// Null content gives null.
		DataField valField = D_SelSplCriteria.getValueField(doc, varType);
		Object val = valField.getContent();
		String value = null;
		if (val != null) {
			switch (varType) {
			case STRING:
			case NUMBER:
			case LIST:
				value = val.toString();
				break;
			case DATE:
				// SimpleDateFormat.format accepts a Date or a Number of milliseconds. Content of
				// any other class throws IllegalArgumentException.
				SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
				value = formatter.format(val);
				break;
			default:
				value = null;
			}
		}
		return value;	
	}

	/**
	 * Translates a message key through IntlObj using the un.asybrk resource name.
	 */
	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}

}
