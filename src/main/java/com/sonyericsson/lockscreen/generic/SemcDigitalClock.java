/*
 * Drives a lock screen clock made of a time text in a custom font, an am/pm label and a date line,
 * all filled by updateTimeAndDate from one Calendar. A broadcast receiver for minute ticks and
 * time and time zone changes, plus a content observer on the 12/24-hour setting, trigger
 * refreshes. registerReceiversAndObservers adds both and unregisterReceiversAndObservers removes
 * them, and either may be called repeatedly.
 */
package com.sonyericsson.lockscreen.generic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Typeface;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sonyericsson.lockscreen.uxpnxt.R;

import java.util.Calendar;

public class SemcDigitalClock {

    private Calendar mCalendar;
    private final static String CLOCK_FONT_PATH = "/system/fonts/SoMADigitLight.ttf";

    private TextView mTimeDisplay;
    private TextView mDate;
    private AmPm mAmPm;

    private static final String M12 = "h:mm";
    private static final String M24 = "kk:mm";
    private static final String AM = "am";
    private static final String PM = "pm";

    private String mFormat;

    /**
     * Static, so the font file is loaded once and shared by all instances in the process.
     */
    private static Typeface sTypefaceClock = null;
    private ContentObserver mFormatChangeObserver;

    private final Handler mHandler = new Handler();

    private boolean mIsIntentReceiverRegistered = false;
    private final BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_TIMEZONE_CHANGED)) {
                // A Calendar keeps the zone it was created with, so a new instance is needed to
                // pick up the new default zone.
                mCalendar = Calendar.getInstance();
            }
            // Update the display through the handler.
            mHandler.post(new Runnable() {
                public void run() {
                    updateTimeAndDate();
                }
            });
        }
    };

    private Context mContext;

    public SemcDigitalClock(ViewGroup parent) {

        if (sTypefaceClock == null) {
            sTypefaceClock = Typeface.createFromFile(CLOCK_FONT_PATH);
        }

        mContext = parent.getContext();
        mTimeDisplay = (TextView) parent.findViewById(R.id.timeDisplay);
        mTimeDisplay.setTypeface(sTypefaceClock);

        mAmPm = new AmPm(parent, sTypefaceClock);
        mCalendar = Calendar.getInstance();
        // M12 shows 15:05 as 3:05 alongside the am/pm label, while M24 shows 15:05.
        mFormat = DateFormat.is24HourFormat(mContext) ? M24 : M12;

        mDate = (TextView) parent.findViewById(R.id.date);
        updateTimeAndDate();
    }

    /**
     * The guards mean repeated calls never register anything twice; the final refresh covers any
     * change missed while unregistered.
     */
    public void registerReceiversAndObservers(Context context) {

        // Register for Intent broadcasts for the clock and date change.
        if (!mIsIntentReceiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            context.registerReceiver(mIntentReceiver, filter);
            mIsIntentReceiverRegistered = true;
        }

        if (mFormatChangeObserver == null) {
            mFormatChangeObserver = new FormatChangeObserver();
            context.getContentResolver()
                    .registerContentObserver(Settings.System.getUriFor(Settings.System.TIME_12_24),
                            true, mFormatChangeObserver);
        }

        // The 12/24-hour setting and the time zone may have changed while unregistered.
        mFormat = DateFormat.is24HourFormat(mContext) ? M24 : M12;
        mCalendar = Calendar.getInstance();
        updateTimeAndDate();
    }

    private class FormatChangeObserver extends ContentObserver {
        public FormatChangeObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            // The pattern is re-read before refreshing, so the am/pm label's visibility follows
            // the new setting.
            mFormat = DateFormat.is24HourFormat(mContext) ? M24 : M12;
            updateTimeAndDate();
        }
    }

    public void unregisterReceiversAndObservers(Context context) {

        // Both steps are guarded, so calling this twice or without a prior register does nothing.
        if (mIsIntentReceiverRegistered) {
            context.unregisterReceiver(mIntentReceiver);
            mIsIntentReceiverRegistered = false;
        }

        if (mFormatChangeObserver != null) {
            context.getContentResolver().unregisterContentObserver(mFormatChangeObserver);
            mFormatChangeObserver = null;
        }
    }

    public void updateTimeAndDate() {

        // Resets the calendar to now, so each refresh shows the current time however old the
        // calendar is.
        mCalendar.setTimeInMillis(System.currentTimeMillis());
        mTimeDisplay.setText(DateFormat.format(mFormat, mCalendar));
        // The label is shown only with the 12-hour pattern.
        mAmPm.setIsMorning(mCalendar.get(Calendar.AM_PM) == Calendar.AM);
        mAmPm.setShowAmPm(mFormat.equals(M12));
        mDate.setText(DateFormat.format(getDateFormat(), mCalendar.getTime()));
    }

    /**
     * Looks up the framework string full_wday_month_day_no_year and reads it through this
     * context's resources. If the name is not found, getIdentifier gives 0, getString throws
     * NotFoundException, and the literal pattern for weekday, month name and day is used instead.
     */
    private String getDateFormat() {

        String fmt = null;

        try {
            Resources res = mContext.getResources();
            int resId = Resources.getSystem().getIdentifier("full_wday_month_day_no_year",
                    "string", "android");
            fmt = res.getString(resId);
        } catch (Resources.NotFoundException e) {
            // NOOP
        }

        if (fmt == null) {
            fmt = "EEEE, MMMM d";
        }

        return fmt;
    }

    /**
     * Holds the am/pm TextView; the markers come from DateUtils but fall back to the literal am
     * and pm whenever the locale's strings differ from them ignoring case, so the label always
     * reads am or pm in some letter case.
     */
    static class AmPm {

        private TextView mAmPm;
        private String mAmString, mPmString;

        AmPm(View parent, Typeface tf) {

            mAmPm = (TextView) parent.findViewById(R.id.am_pm);
            if (tf != null) {
                mAmPm.setTypeface(tf);
            }
            mAmString = DateUtils.getAMPMString(Calendar.AM);
            mPmString = DateUtils.getAMPMString(Calendar.PM);
            if (!mAmString.equalsIgnoreCase(AM)) {
                mAmString = AM;
            }
            if (!mPmString.equalsIgnoreCase(PM)) {
                mPmString = PM;
            }
        }

        void setShowAmPm(boolean show) {

            // GONE rather than INVISIBLE, so the label takes no space in 24-hour mode.
            mAmPm.setVisibility(show ? View.VISIBLE : View.GONE);
        }

        void setIsMorning(boolean isMorning) {

            mAmPm.setText(isMorning ? mAmString : mPmString);
        }

        void setTextSize(int unit, float size) {

            mAmPm.setTextSize(unit, size);
        }

    }
}
