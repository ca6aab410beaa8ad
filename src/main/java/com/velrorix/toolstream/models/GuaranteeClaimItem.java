/*
 * Holds one guarantee claim line, and every field, quantity and date included, is kept as the
 * caller's unparsed string.
 */
package com.velrorix.toolstream.models;

public class GuaranteeClaimItem {

	public String code;
	public String qty;
	public String date;
	public String fault;
	public String comment;

	public GuaranteeClaimItem(String code, String qty, String date, String fault, String comment) {
		this.code = code;
		this.qty = qty;
		this.date = date;
		this.fault = fault;
		this.comment = comment;
	}

}
