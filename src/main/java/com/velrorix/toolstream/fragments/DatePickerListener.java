package com.velrorix.toolstream.fragments;

public interface DatePickerListener {

    /**
     * Called with the date the user picked, split into year, month and day.
     */
    public void onDateSelected(int year,int month,int day);

}
