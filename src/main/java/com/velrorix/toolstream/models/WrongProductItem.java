package com.velrorix.toolstream.models;

/**
 * Codes and quantity stay raw strings. Nothing checks that the ordered and received codes differ.
 */
public class WrongProductItem {

	public String codeOrdered;
	public String codeReceived;
	public String qty;
	public String comment;

	public WrongProductItem(String codeOrdered, String codeReceived, String qty, String comment) {
		this.codeOrdered = codeOrdered;
		this.codeReceived = codeReceived;
		this.qty = qty;
		this.comment = comment;
	}
}
