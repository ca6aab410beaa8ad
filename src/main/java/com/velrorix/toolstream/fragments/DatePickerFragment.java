/*
 * Shows a DatePickerDialog opened on the current date and hands the picked date to a listener set
 * by the caller, in day, month, year order.
 */
package com.velrorix.toolstream.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * A date picker dialog that opens on today and hands the picked date to its listener.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

	private DatePickerListener mListener;

	public void setDatePickerListener(DatePickerListener listener) {
		mListener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Calendar c = Calendar.getInstance();
		// Calendar.MONTH is zero-based, matching what DatePickerDialog expects.
		return new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		// With no listener set, the picked date is dropped.
		if (mListener != null)
			mListener.onDateSelected(day, month, year);
	}
}
