/*
 * Public field bag filled by ProductManager. qtyPriceNo and qtyPriceVal are parallel lists matched
 * by index, and they stay null unless the details carried prices.
 */
package com.velrorix.toolstream.models;

import java.util.ArrayList;

import org.json.JSONObject;

public class Product {
	
	public String image;
	public String description;
	public String listPrice;
	public String title;
	public String code;
	public String stock;
	public String name;
	public String barCode;
	public String count;
	public String type;
	public String uid;
	public JSONObject offers;
	public ArrayList<String> qtyPriceNo;
	public ArrayList<String> qtyPriceVal;
	public String offerText;
	public boolean isProductOnOffer;
	
}
