/*
 * Reads and writes the signed-in user's settings in the private SharedPreferences file
 * "UserPrefs". Getters go through getUserValueForKey and return "" for unset keys. Most setters go
 * through saveUserValueWithKey, while setToken writes directly. Each call reopens the preferences
 * into mSharedPreferences, and countdownToTomorrow formats the time left until midnight.
 */
package com.velrorix.toolstream.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.velrorix.toolstream.R;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONArray;

public class User {

	SharedPreferences mSharedPreferences;
	/**
	 * Stored values are saved under these key strings, including the spelling "ContacEmail".
	 * Changing one leaves values saved under the old name unreadable.
	 */
	private static final String PREFS = "UserPrefs";
	private static final String PREF_TOKEN = "Token";
	private static final String PREF_PIN = "Pin";
	private static final String PREF_CONTACT_NAME = "ContactName";
	private static final String PREF_CONTACT_EMAIL = "ContacEmail";
	private static final String PREF_PAYMENT_TYPE = "PaymentType";
	private static final String PREF_CURRENCT_TYPE = "CurrencyType";
	private static final String PREF_DAILY_OFFER = "DailyOffer";
	private static final String PREF_DOUBLEPOINTS_INFO_READ = "DoublePointsInfoRead";
	private static final String PREF_RECOMMENDED_PRODUCTS = "RecommendedProducts";
	private final Context context;
	
	public User(Context aContext) {
		this.context = aContext;
	}

	public String getPinAssociatedWithDevice() {
		return getUserValueForKey(PREF_PIN);
	}
	
	public void setPinAssociatedWithDevice(String pin) {
		saveUserValueWithKey(pin, PREF_PIN);
	}

	public String getToken() {
		return getUserValueForKey(PREF_TOKEN);
	}
	
	public void setToken(String token) {
		// Bypasses saveUserValueWithKey, so a null token removes the key instead of throwing.
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(PREF_TOKEN, token).commit();
	}
	
	public String getContactName() {
		return getUserValueForKey(PREF_CONTACT_NAME);
	}
	
	public void setContactName(String name) {
		saveUserValueWithKey(name, PREF_CONTACT_NAME);
	}
	
	public String getContactEmail() {
		return getUserValueForKey(PREF_CONTACT_EMAIL);
	}

	public void setContactEmail(String email) {
		saveUserValueWithKey(email, PREF_CONTACT_EMAIL);
	}
	
	public String getPaymentType() {
		return getUserValueForKey(PREF_PAYMENT_TYPE);
	}
	
	public void setPaymentType(String type) {
		saveUserValueWithKey(type, PREF_PAYMENT_TYPE);
	}
	
	public String getCurrenctType() {
		return getUserValueForKey(PREF_CURRENCT_TYPE);
	}

	public void setCurrenctType(String type) {
		saveUserValueWithKey(type, PREF_CURRENCT_TYPE);
	}
	
	public String getDailyOffer() {
		return getUserValueForKey(PREF_DAILY_OFFER);
	}
	
	public void setDailyOffer(String productCode) {
		saveUserValueWithKey(productCode, PREF_DAILY_OFFER);
	}
	
	public Boolean hasUserReadDoublePointsInfo() {
		// True only when the stored value is "1"; an unset key gives "" and so false.
		return getUserValueForKey(PREF_DOUBLEPOINTS_INFO_READ).equalsIgnoreCase("1");
	}
	
	public void setUserReadDoublePoints() {
		saveUserValueWithKey("1", PREF_DOUBLEPOINTS_INFO_READ);
	}
	
	public JSONArray getRecommendedProduct() {
		// Defaults to "[]", an empty array, when nothing is stored. Stored text that cannot be
		// parsed makes this return null.
		mSharedPreferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		JSONArray jsonArray = null;
		
		try {
			jsonArray = new JSONArray(mSharedPreferences.getString(PREF_RECOMMENDED_PRODUCTS, "[]"));
		}
		catch (Exception exc) {
			
		}
		
		return jsonArray;
	}
	
	public void setRecomendedProduct(JSONArray recomendedProducts) {
		// An empty array serialises to "[]", which is not empty, so it is still saved.
		saveUserValueWithKey(recomendedProducts.toString(), PREF_RECOMMENDED_PRODUCTS);
	}

	public String getDeviceID() {
		// Returns the platform's ANDROID_ID for this device.
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	
	private String getUserValueForKey(String key) {
		mSharedPreferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		return mSharedPreferences.getString(key, ""); 
	}
	
	/**
	 * Empty values are skipped, so a key cannot be overwritten with "" here (setToken writes
	 * directly, so logout's setToken("") clears the token). A null value throws
	 * NullPointerException. commit writes synchronously before returning.
	 */
	private void saveUserValueWithKey(String value, String key) {
		if(value.length() > 0) {
			mSharedPreferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			SharedPreferences.Editor e = mSharedPreferences.edit();
			e.putString(key, value);
			e.commit();
		}
	}
	
	/**
	 * For example, at 14:30 the sums 23-14 and 59-30 give "09" and "29". The
	 * product_offer_countdown template takes the hours first, then the minutes.
	 */
	public String countdownToTomorrow() {
		Date nowDate = new Date();
		Calendar calendar = GregorianCalendar.getInstance(); 
		calendar.setTime(nowDate);

		// HOUR_OF_DAY runs from 0 to 23, so the hours left also stay between 0 and 23. Seconds are
		// ignored.
		int h = calendar.get(Calendar.HOUR_OF_DAY);
		int m = calendar.get(Calendar.MINUTE);

		String hLeft = String.format("%02d", 23 - h);
		String mLeft = String.format("%02d", 59 - m);
		
		return String.format(context.getString(R.string.product_offer_countdown), hLeft, mLeft);
	}
}
