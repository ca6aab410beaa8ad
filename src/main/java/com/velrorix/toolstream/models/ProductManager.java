/*
 * Turns a product-details JSON object into a Product. It copies the text fields, formats the list
 * price, builds the image URL from a string-resource template, joins a banner text from the offers
 * object and splits the prices object into quantity and price lists. A User built from the same
 * Context supplies the daily-offer countdown.
 */
package com.velrorix.toolstream.models;

import android.content.Context;

import com.velrorix.toolstream.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class ProductManager {
	
	final Context context;
	private User user;
	
	public ProductManager(Context aContext) {
		this.context = aContext;
		user = new User(aContext);
	}
	
	/**
	 * Returns null for null input.
	 */
	public Product getProductDataFromDetails(JSONObject dataDetails){
		Product aProduct = new Product();
		
		if (dataDetails == null){
			aProduct = null;
		}else{
			aProduct.title = dataDetails.optString("title", "");
			aProduct.description = dataDetails.optString("description", "");

			// The list value must be numeric text; when it is missing or empty, new Float throws
			// NumberFormatException. The price uses the default locale's currency, not the user's
			// stored currency type.
			Float price = new Float(dataDetails.optString("list", ""));
			NumberFormat format = NumberFormat.getCurrencyInstance();
			aProduct.listPrice = format.format(price);
			aProduct.code = dataDetails.optString("part", "");
			aProduct.type = dataDetails.optString("type", "");
			aProduct.name = dataDetails.optString("name", "");
			aProduct.barCode = dataDetails.optString("barcode", "");
			// The api_url_image_part template must hold one %s for the image name.
			aProduct.image = String.format(context.getString(R.string.api_url_image_part), dataDetails.optString("image", ""));
			aProduct.stock = dataDetails.optString("stock", "");
			aProduct.offers = dataDetails.optJSONObject("offers");
			
			aProduct.isProductOnOffer = false;

			// Any non-empty offers object marks the product as on offer, even when none of the
			// four known keys is set; in that case offerText is "".
			if(aProduct.offers != null && aProduct.offers.length() > 0) {
				String offerAO = aProduct.offers.optString("appoffer");
				String offerDO = aProduct.offers.optString("dailyoffer");
				String offerDT = aProduct.offers.optString("doubletoolpoints");
				String offerCL = aProduct.offers.optString("offer");
				StringBuilder offerText = new StringBuilder("");
				
				if(offerAO != null && offerAO.length() > 0) {
					offerText.append(context.getText(R.string.product_banner_appoffers));
				}
				
				if(offerDO != null && offerDO.length() > 0) {
					// The separator is added only after earlier text. So appoffer plus offer gives
					// the app-offer banner, "  |  ", then the clearance banner, with no leading
					// bar.
					if(offerText.length() > 0) {
						offerText.append("  |  ");
					}
					
					offerText.append(String.format(context.getString(R.string.product_banner_offer), user.countdownToTomorrow()));
				}
				
				if(offerDT != null && offerDT.length() > 0) {
					if(offerText.length() > 0) {
						offerText.append("  |  ");
					}
					
					offerText.append(context.getString(R.string.product_banner_doubletoolpoints));
				}
				
				if(offerCL != null && offerCL.length() > 0) {
					if(offerText.length() > 0) {
						offerText.append("  |  ");
					}
					
					offerText.append(context.getString(R.string.product_banner_clerance));
				}
				
				aProduct.offerText = offerText.toString();
				aProduct.isProductOnOffer = true;
			}

			// When present, prices must be an object. Each key is a quantity and its value is the
			// price, and both go into their lists at the same index.
			if (dataDetails.has("prices")) {
				aProduct.qtyPriceNo = new ArrayList<String>();
				aProduct.qtyPriceVal = new ArrayList<String>();
				
				JSONObject prices = dataDetails.optJSONObject("prices");
				Iterator<String> iter = prices.keys();
				
				while (iter.hasNext()) {
					String key = iter.next();
					aProduct.qtyPriceNo.add(key);
					
					String value = prices.optString(key);
					aProduct.qtyPriceVal.add(value);
				}
			}
		}
		
		return aProduct;
	}
}
