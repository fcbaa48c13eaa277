/*
 * Fills an item's TAR VDT field with a readable sum of its VIT amounts, such as 1,000-50 for IFR
 * minus DED, choosing the terms by the declaration's flow value. Each amount is formatted by
 * formatNumber, which adapts the dictionary's NMU pattern into a MessageFormat number pattern.
 */
package un.broker.asysad.client.rules;

import java.text.MessageFormat;

import so.kernel.client.FormatDictionary;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.D_asysad;
import un.broker.asysad.sadUtil;

/**
 * Purpose of this rule is to 
 * set value of "VDT" field to <source code sum> - <source code sum>
 */
public class R_SetVDT extends Rule {

	private String default_format_double = "#,##0.0##";
	private D_asysad sad;
	private DataSet item;

	public R_SetVDT(D_asysad sad, DataSet item) {
		this.sad = sad;
		this.item = item;
	}
	
	@Override
	public void apply(KernelEvent e) {
		DataSet vit = item.ds("VIT");
		// With no declaration the flow cannot be read, so the field is left unchanged.
		if(sad == null){
			return;
		}
		// Flow 0 shows only IFR minus DED; any other flow shows EFR+IFR+INS+OTC-DED, with a
		// missing amount written as 0, giving for example 100.5+0+0+0-0 with the default pattern.
		if (sadUtil.getSADFlow(sad) == 0) {
			item.ds("TAR").de("VDT").setString(
					formatNumber(vit.ds("IFR").ds("AMT").de("NMU").getContentDouble(), "NMU") + "-" + 
					formatNumber(vit.ds("DED").ds("AMT").de("NMU").getContentDouble(), "NMU"));		
		} else {	
			item.ds("TAR").de("VDT").setString(
					formatNumber(vit.ds("EFR").ds("AMT").de("NMU").getContentDouble(), "NMU") + "+" + 
					formatNumber(vit.ds("IFR").ds("AMT").de("NMU").getContentDouble(), "NMU") + "+" + 
					formatNumber(vit.ds("INS").ds("AMT").de("NMU").getContentDouble(), "NMU") + "+" + 
					formatNumber(vit.ds("OTC").ds("AMT").de("NMU").getContentDouble(), "NMU") + "-" + 
					formatNumber(vit.ds("DED").ds("AMT").de("NMU").getContentDouble(), "NMU"));
		}
	}

	public String formatNumber(Double data, String number_format) {
		if (data == null)
			return "0";
		String format = FormatDictionary.getInstance().getNumericFormatPattern(number_format);
		if (format == null || format.equals("")) {
			format = default_format_double;
		}
		// strip the "@" prefix of the pattern
		if (format.startsWith("@")) {
			format = format.substring(1);
		}
		// strip the "~" prefix together with the following character
		if (format.startsWith("~")) {
			format = format.substring(2);
		}
		char[] inputArray = format.toCharArray();
		StringBuffer buffer = new StringBuffer();

		// drop the first of two doubled separators or quotes
		for (int i = 0; i < inputArray.length; i++) {
			boolean hasNext = i + 1 < inputArray.length;
			// Only the first of a doubled pair is skipped, so ",,," keeps one comma, and a single
			// trailing separator is kept.
			if (inputArray[i] == ',') {
				if (hasNext && inputArray[i + 1] == ',') {
					continue;
				}
			}

			if (inputArray[i] == '.') {
				if (hasNext && inputArray[i + 1] == '.') {
					continue;
				}
			}

			if (inputArray[i] == '\'') {
				if (hasNext && inputArray[i + 1] == '\'') {
					continue;
				}

			}

			buffer.append(inputArray[i]);
		}
		String format_ok = new String(buffer);
		// The leading "#," is prepended, so with the default pattern the format becomes
		// {0,number,#,#,##0.0##}; grouping still follows the last group of three, turning 1234.5
		// into 1,234.5 under an English locale.
		MessageFormat mf = new MessageFormat("{0,number,#," + format_ok + "}");
		return mf.format(new Object[] { data });
	}
}
