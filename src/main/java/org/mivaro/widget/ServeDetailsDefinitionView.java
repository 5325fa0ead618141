/*
 * Lets the user pick how many people are needed, one of two date qualifiers, and a month, day and
 * year, and keeps a one-sentence summary of the choice up to date. Every picker works on indexes
 * into a label array. Person index i means i+1 people, the month index is the zero-based Calendar
 * month, the day index is day-1, and the year index points into a seven-year window around the
 * current year. onValueChange keeps the day range valid for the chosen month and year and
 * refreshes the summary. The getters turn indexes back into values, and the setters move the
 * pickers and refresh the summary.
 */
package org.mivaro.widget;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.table.pillarbiblefellowship.R;
import org.mivaro.utils.BaseApplication;

public class ServeDetailsDefinitionView extends RelativeLayout implements NumberPicker.OnValueChangeListener {
    /**
     * Index d is shown as day d+1. For shorter months the picker's max value cuts off the tail of
     * this array rather than changing it.
     */
    private String[] dayNames = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12",
            "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26",
            "27", "28", "29", "30", "31" };
    /**
     * Only the first two entries can be reached, because the date-type picker's range is 0 to 1.
     */
    private final String[] serveDateTypes;
    private String[] personCountLabels;

    private final String[] monthNames;
    private String[] yearLabels;
    private NumberPicker personCountPicker;
    private NumberPicker dateTypePicker;
    private NumberPicker monthPicker;
    private NumberPicker dayPicker;
    private NumberPicker yearPicker;
    private TextView summaryView;

    public ServeDetailsDefinitionView(Context context) {
        super(context);
        serveDateTypes = context.getResources().getStringArray(R.array.serve_when);
        monthNames = context.getResources().getStringArray(R.array.months);

        LayoutInflater.from(context).inflate(R.layout.view_serve_details_definition, this, true);
        summaryView = (TextView) findViewById(R.id.definition_summary);
        personCountPicker = (NumberPicker) findViewById(R.id.person_count);
        dateTypePicker = (NumberPicker) findViewById(R.id.on_or_by);
        monthPicker = (NumberPicker) findViewById(R.id.month);
        dayPicker = (NumberPicker) findViewById(R.id.day);
        yearPicker = (NumberPicker) findViewById(R.id.year);

        // The labels run from one to 35 people, so the person picker's range is 0 to 34.
        personCountLabels = getPersonCountLabels();
        personCountPicker.setDisplayedValues(personCountLabels);
        personCountPicker.setMinValue(0);
        personCountPicker.setMaxValue(personCountLabels.length - 1);
        personCountPicker.setWrapSelectorWheel(false);
        personCountPicker.setOnValueChangedListener(this);

        dateTypePicker.setDisplayedValues(serveDateTypes);
        dateTypePicker.setMinValue(0);
        dateTypePicker.setMaxValue(1);
        dateTypePicker.setOnValueChangedListener(this);

        monthPicker.setDisplayedValues(monthNames);
        monthPicker.setMaxValue(0);
        monthPicker.setMaxValue(monthNames.length - 1);
        monthPicker.setWrapSelectorWheel(false);
        monthPicker.setOnValueChangedListener(this);

        dayPicker.setDisplayedValues(dayNames);
        dayPicker.setMinValue(0);
        dayPicker.setMaxValue(30);
        dayPicker.setOnValueChangedListener(this);

        yearLabels = getYearOptions();
        yearPicker.setDisplayedValues(yearLabels);
        yearPicker.setMaxValue(0);
        yearPicker.setMaxValue(yearLabels.length - 1);
        yearPicker.setOnValueChangedListener(this);
        yearPicker.setWrapSelectorWheel(false);

        updateSummary();
    }

    public static String formatSummary(String personCount, String option, String month, String day, String year) {
        // The pieces are joined in a fixed order: the prefix string, count, option, month, day,
        // then ", ", the year and a closing period.
        StringBuilder builder = new StringBuilder(BaseApplication.getAppContext().getResources().getString(R.string.i_need));
        builder.append(" ").append(personCount).append(" ").append(option).append(" ").append(month).append(" ")
                .append(day).append(", ").append(year).append(".");
        return builder.toString();
    }

    private static boolean isLeapYear(int year) {
        // Gregorian rule: a year divisible by 4 is a leap year, except a century year, which must
        // also be divisible by 400. So a year divisible by 100 but not 400 has a 28-day February.
        return ((year % 4) == 0) && (((year % 400) == 0) || ((year % 100) != 0));
    }

    /**
     * Get some year options.
     */
    private static String[] getYearOptions() {
        ArrayList<String> years = new ArrayList<>();

        final int yearsRange = 2;

        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        int min = cal.get(Calendar.YEAR) - yearsRange;
        // The window runs from two years back to four years ahead, inclusive, giving seven labels
        // in ascending order.
        int max = cal.get(Calendar.YEAR) + yearsRange * 2;

        for (int i = min; i <= max; i++) {
            years.add(Integer.toString(i));
        }

        String[] list = new String[years.size()];
        years.toArray(list);

        return list;
    }

    private String[] getPersonCountLabels() {
        Resources resources = getResources();
        ArrayList<String> personNumberOptions = new ArrayList<>();

        personNumberOptions.add(resources.getQuantityString(R.plurals.numberOfPeople, 1, 1));
        for (int i = 2; i <= 35; i++)
            personNumberOptions.add(resources.getQuantityString(R.plurals.numberOfPeople, i, i));

        String[] list = new String[personNumberOptions.size()];
        personNumberOptions.toArray(list);

        return list;
    }

    private void updateSummary() {
        summaryView.setText(getSummary());
    }

    public int getPersonCount() {
        // Picker index 0 is the one-person label, so the count is the index plus one.
        return personCountPicker.getValue() + 1;
    }

    public Date getServeDate() {
        // Calendar.getInstance starts from the current moment, so the returned date keeps the
        // current time of day; only year, month and day are replaced.
        Calendar cal = Calendar.getInstance();
        int yearIndex = yearPicker.getValue();
        cal.set(Calendar.YEAR, Integer.parseInt(yearLabels[yearIndex]));
        cal.set(Calendar.MONTH, monthPicker.getValue());
        cal.set(Calendar.DAY_OF_MONTH, dayPicker.getValue() + 1);

        return cal.getTime();
    }

    public String getServeDateType() {
        return serveDateTypes[dateTypePicker.getValue()];
    }

    public String getSummary() {
        // All five values are picker indexes, and each selects the matching label directly.
        int numberOfPeople = personCountPicker.getValue();
        int serveOn = dateTypePicker.getValue();
        int month = monthPicker.getValue();
        int day = dayPicker.getValue();
        int year = yearPicker.getValue();

        return formatSummary(personCountLabels[numberOfPeople],
                serveDateTypes[serveOn],
                monthNames[month],
                dayNames[day],
                yearLabels[year]);
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        if (picker.equals(yearPicker)) {
            // Index 1 is February. A max index of 28 allows 29 days in a leap year; 27 allows 28
            // days otherwise.
            if (monthPicker.getValue() == 1) {
                int year = Integer.parseInt(yearLabels[newVal]);
                if (isLeapYear(year))
                    dayPicker.setMaxValue(28);
                else
                    dayPicker.setMaxValue(27);
            }
        }
        else if (picker.equals(monthPicker)) {
            if (newVal == 1) {
                int year = Integer.parseInt(yearLabels[yearPicker.getValue()]);
                if (isLeapYear(year))
                    dayPicker.setMaxValue(28);
                else
                    dayPicker.setMaxValue(27);
            }
            else if (newVal == 0 || newVal == 2 || newVal == 4 || newVal == 6 || newVal == 7
                    || newVal == 9 || newVal == 11) {
                dayPicker.setMaxValue(30);
            }
            else {
                dayPicker.setMaxValue(29);
            }
        }

        updateSummary();
    }

    public void setDate(long dateInMillis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(dateInMillis);

        int day = cal.get(Calendar.DAY_OF_MONTH);
        int month = cal.get(Calendar.MONTH);
        int year = cal.get(Calendar.YEAR);

        // The month is set first and the year is found in the window. onValueChange is then called
        // by hand to resize the day range before the day is set, so that a date such as the 29th
        // of February in a leap year is within range. A year outside the window leaves the year
        // picker where it was.
        monthPicker.setValue(month);
        String yearString = Integer.toString(year);

        for (int i = 0; i < yearLabels.length; i++) {
            if (yearString.equals(yearLabels[i])) {
                yearPicker.setValue(i);
                break;
            }
        }
        onValueChange(monthPicker, month, month);
        dayPicker.setValue(day - 1);

        updateSummary();
    }

    public void setDateType(String dateType) {
        // If no label matches dateType, the picker stays where it was, but the summary is still
        // refreshed.
        for (int i = 0; i < serveDateTypes .length; i++) {
            if (dateType.equals(serveDateTypes [i])) {
                dateTypePicker.setValue(i);
                break;
            }
        }
        updateSummary();
    }

    public void setPersonCount(int personCount) {
        // The one-based count is turned back into a picker index, so 1 maps to index 0.
        personCountPicker.setValue(personCount - 1);
        updateSummary();
    }
}
