/*
 * Lets the user set a prayer's urgent, anonymous and expiration options, and reports each change
 * to a single registered listener. The constructor turns an optional starting date into
 * expiresCalendar, inflates the layout and wires the two switches and the expiration radio group.
 * Only after that does it apply the starting date through setExpiresDate, so the radio group
 * handler runs and sets the date label's visibility. expiresCalendar is the shared state: the
 * radio handler, onDateSet, the label click and setExpiresDate all write it, and it is set to null
 * whenever the no-expiration button becomes checked.
 */
package org.mivaro.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import org.table.pillarbiblefellowship.R;

public class PrayerAdditionalOptionsView extends LinearLayout implements DatePickerDialog.OnDateSetListener {

    public static final String TAG = AddEditPrayerView.class.getSimpleName();

    TextView expirationDateView;
    Calendar expiresCalendar;
    Context context;
    private Switch anonymousSwitch;
    private Switch urgentSwitch;
    private RadioGroup expirationButtons;
    
    /**
     * Only one listener is held, and it is null during construction, so the initial setExpiresDate
     * call reports nothing.
     */
    PrayerAdditionalOptionsView$PrayerAdditionalOptionsListener listener;
    
    public PrayerAdditionalOptionsView (Context context, Date expiresDate) {
        super(context);
       
        // The starting date is only stored here, because setExpiresDate needs the radio group,
        // which exists only once the layout is inflated below.
        if(expiresDate!=null){
                GregorianCalendar calendar = new GregorianCalendar();
                calendar.setTime(expiresDate);
                expiresCalendar = calendar;
        }
        
        LayoutInflater.from(context).inflate(R.layout.view_add_prayer_options, this, true);
        this.context = context;
        anonymousSwitch = (Switch)findViewById(R.id.prayer_anonymous_switch);
        urgentSwitch = (Switch)findViewById(R.id.prayer_urgent_switch);
        expirationDateView = (TextView)findViewById(R.id.expiration_date);
        expirationButtons = (RadioGroup)findViewById(R.id.expiration_date_buttons);
        
        // Switch callbacks fire only on real state changes, so setIsAnonymous and setUrgent also
        // reach the listener when they flip a switch.
        anonymousSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                if(listener!=null){
                    listener.onAnonymousChanged(isChecked);
                }
            }
        });
        
        urgentSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                if(listener!=null){
                    listener.onUrgentChanged(isChecked);
                }   
            }
        });
        
        expirationButtons.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Choosing an expiration sets the date to now, unless a date is already set, before
                // the listener is told.
                // setExpiresDate checks this same button again, and RadioGroup ignores a check of
                // the already checked id, so this does not loop.
                if (checkedId == R.id.button_has_expiration) {
                    expirationDateView.setVisibility(View.VISIBLE);
                    if (expiresCalendar == null) {
                        setExpiresDate(new Date());
                    }
                    
                } else {
                    expirationDateView.setVisibility(View.GONE);
                    expiresCalendar = null;
                }
                
                if(listener!=null){
                    // Reports null when there is no expiration; otherwise it reports the
                    // calendar's time, which is the current moment when the button was just chosen
                    // with no date set.
                    listener.onExpiresDateChanged(expiresCalendar!=null?expiresCalendar.getTime():null);
                }
            }
        });
        
        // With a null start, this checks the no-expiration button and still writes today's date
        // into the hidden label, so the label already holds text when it first appears.
        if(expiresCalendar != null){
            setExpiresDate(expiresCalendar.getTime());
        } else {
            setExpiresDate(null);
        }
        
        expirationDateView.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // A fallback so the picker has a day to open on; the label can only be clicked
                // while it is visible, which is when the has-expiration button is checked.
                if (expiresCalendar == null) {
                    expiresCalendar = new GregorianCalendar();
                }

                DatePickerDialog dialog = new DatePickerDialog(PrayerAdditionalOptionsView.this.context,
                        PrayerAdditionalOptionsView.this, expiresCalendar.get(Calendar.YEAR),
                        expiresCalendar.get(Calendar.MONTH), expiresCalendar
                        .get(Calendar.DAY_OF_MONTH));
                dialog.getDatePicker().setCalendarViewShown(false);
                // The minimum is the start of today, where the picker's days begin, so today stays
                // selectable and earlier days are blocked.
                Calendar today = new GregorianCalendar();
                dialog.getDatePicker().setMinDate(new GregorianCalendar(today.get(Calendar.YEAR),
                        today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)).getTimeInMillis());
                dialog.show();
            }
        });
    }
    
    private void showDate(Calendar calendar) {
        //TODO: take this date format from android resources.
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy", Locale.US);
        sdf.setTimeZone(TimeZone.getDefault());
        expirationDateView.setText(sdf.format(calendar.getTime()));
        
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear,
            int dayOfMonth) {
        // Builds local midnight of the chosen day; monthOfYear is zero-based like Calendar.MONTH,
        // so a pick in March arrives as 2.
        expiresCalendar = new GregorianCalendar(year, monthOfYear, dayOfMonth);
        showDate(expiresCalendar);
        
        if(listener != null){
            listener.onExpiresDateChanged(expiresCalendar.getTime());
        }
    }
    
    /**
     * A non-null date replaces the calendar and checks the has-expiration button, while null
     * checks the no-expiration button, whose handler clears expiresCalendar if that button was not
     * already checked. In both cases it is the radio handler, not this method, that notifies the
     * listener, and only when the checked button actually changes.
     */
    public void setExpiresDate(Date date){
        if(date!=null){
            expiresCalendar = new GregorianCalendar();
            expiresCalendar.setTime(date);
            expirationButtons.check(R.id.button_has_expiration);
            showDate(expiresCalendar);
        } else{
            expirationButtons.check(R.id.button_no_expiration);
            showDate(new GregorianCalendar());
        }
    }
    
    public void setIsAnonymous(boolean anonymous){
        anonymousSwitch.setChecked(anonymous);
    }
    
    public void setUrgent(boolean urgent){
        urgentSwitch.setChecked(urgent);
    }
    
    public void setPrayerAdditionalOptionsListener(PrayerAdditionalOptionsView$PrayerAdditionalOptionsListener listener){
        this.listener = listener;
    }
}
