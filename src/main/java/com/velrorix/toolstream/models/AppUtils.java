package com.velrorix.toolstream.models;

import android.content.Context;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;

public class AppUtils {
	
	final Context context;
	
	public AppUtils(Context aContext) {
		context = aContext;
	}
	
	/**
	 * Resolves a string resource by its name at run time, so aString must match an entry in the
	 * app's string resources.
	 */
	public String getStringResourceByName(String aString) {
		  String packageName = context.getPackageName();
		  int resId = context.getResources().getIdentifier(aString, "string", packageName);
		  
		  return context.getString(resId);
	}

	public String formatDateToLocale(String temp) {
		SimpleDateFormat aFormatter = new SimpleDateFormat("yyy-MM-dd hh:mm:ss");
		Date aDate = null;
		try {
			aDate = aFormatter.parse(temp);
		} catch (ParseException e) {
			// An empty or unreadable date is shown as it came.
			return temp;
		}

		// The output follows the device's date setting and holds the date only, so the parsed time
		// of day is dropped.
		DateFormat aDateFormatter = android.text.format.DateFormat.getDateFormat(context);
		
		return aDateFormatter.format(aDate);
	}

	/**
	 * An empty or non-numeric amount throws NumberFormatException. A non-empty currencyType
	 * must be an ISO 4217 code and replaces only the locale's currency, not its layout.
	 */
	public String formatCurrencyToLocale(String amount, String currencyType) {
		Float number = new Float(amount);
		Currency curr = (currencyType != null && currencyType.length() > 0) ? Currency.getInstance(currencyType) : null;
		NumberFormat formatter = NumberFormat.getCurrencyInstance(Locale.getDefault());
		
		if(currencyType != null && currencyType.length() > 0 && curr != null) {
			formatter.setCurrency(curr);
		}
		
		return formatter.format(number);
	}
}
