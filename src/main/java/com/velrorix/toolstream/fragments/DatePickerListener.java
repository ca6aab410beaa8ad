package com.velrorix.toolstream.fragments;

public interface DatePickerListener {

    /**
     * Called with the date the user picked, split into day, month (0-based) and year.
     */
    public void onDateSelected(int day,int month,int year);

}
