// Stand-in for com.jaltatia.datepickerlibrary.date.TPDatePickerDialog of the maker's date picker
// library: a month calendar, embedded as a fragment in the screen's container, built here from
// Android's own widgets. Days outside the min/max dates are greyed out; the others are marked with
// a coloured number and a dot (or the handler's background or icon) as the AbstractDayMessageHandler
// says. A tap on an allowed day selects it and calls the listener; the arrows change the month and
// tell the scroll listeners. Months are 0-based, as in Calendar. The listeners of the library's
// versions that the app's screens were written against are all here, as default methods.
package com.jaltatia.datepickerlibrary.date;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class TPDatePickerDialog extends DialogFragment {

    public interface OnDateSetListener {
        default void onDateSet(TPDatePickerDialog dialog, int year, int month, int day) {
        }

        default void onDateSelected(TPDatePickerDialog dialog, int year, int month, int day) {
        }

        default boolean isDateSelectable(int year, int month, int day) {
            return true;
        }

        default boolean isDateEnabled(int year, int monthOfYear, int dayOfMonth) {
            return true;
        }
    }

    /** Told when the user moves to another month: asked first, then told of the start and the stop. */
    public interface OnScrollListener {
        default boolean isSeekAllowed(int year, int month, int day) {
            return true;
        }

        default void onSeekStart(int year, int month) {
        }

        void onScrollStop(int year, int month);
    }

    /** The library version's form of OnScrollListener, where the stop is reported as onMonthScrolled. */
    public interface OnMonthScrollListener extends OnScrollListener {
        void onMonthScrolled(int year, int month);

        @Override
        default void onScrollStop(int year, int month) {
            onMonthScrolled(year, month);
        }
    }

    public static class Builder {
        private OnDateSetListener onDateSetListener;
        private AbstractDayMessageHandler dayMessageHandler;
        private OnScrollListener onScrollListener;
        private OnMonthScrollListener onMonthScrollListener;

        public Builder setOnDateSetListener(OnDateSetListener listener) {
            onDateSetListener = listener;
            return this;
        }

        public Builder setDayMessageHandler(AbstractDayMessageHandler handler) {
            dayMessageHandler = handler;
            return this;
        }

        public Builder setOnScrollListener(OnScrollListener listener) {
            onScrollListener = listener;
            return this;
        }

        public Builder setOnMonthScrollListener(OnMonthScrollListener listener) {
            onMonthScrollListener = listener;
            return this;
        }

        public TPDatePickerDialog build() {
            TPDatePickerDialog dialog = new TPDatePickerDialog();
            dialog.mOnDateSetListener = onDateSetListener;
            dialog.mDayMessageHandler = dayMessageHandler;
            dialog.mOnScrollListener = onScrollListener;
            dialog.mOnMonthScrollListener = onMonthScrollListener;
            return dialog;
        }
    }

    private static final int ROWS = 6;
    private static final int COLUMNS = 7;
    private static final int TEXT_COLOR = 0xFF333333;
    private static final int DISABLED_COLOR = 0xFFC4C4C4;
    private static final int SELECTED_COLOR = 0xFF1E88E5;

    private OnDateSetListener mOnDateSetListener;
    private AbstractDayMessageHandler mDayMessageHandler;
    private OnScrollListener mOnScrollListener;
    private OnMonthScrollListener mOnMonthScrollListener;

    private TimeZone mTimeZone = TimeZone.getDefault();
    private int mMinKey = Integer.MIN_VALUE;
    private int mMaxKey = Integer.MAX_VALUE;
    private int mSelectedYear;
    private int mSelectedMonth;
    private int mSelectedDay;
    private int mShownYear;
    private int mShownMonth;

    private TextView mTitleView;
    private TextView mPrevView;
    private TextView mNextView;
    private TextView[] mWeekDayViews;
    private TextView[] mDayViews;

    public TPDatePickerDialog() {
        Calendar today = Calendar.getInstance(mTimeZone);
        setSelected(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
    }

    public void setMinDate(Calendar calendar) {
        mMinKey = calendar == null ? Integer.MIN_VALUE : keyOf(calendar);
        refresh();
    }

    public void setMaxDate(Calendar calendar) {
        mMaxKey = calendar == null ? Integer.MAX_VALUE : keyOf(calendar);
        refresh();
    }

    public void setTimeZone(TimeZone timeZone) {
        mTimeZone = timeZone != null ? timeZone : TimeZone.getDefault();
        refresh();
    }

    /** Selects the day and shows its month. */
    public void setSelectedDate(Calendar calendar) {
        if (calendar == null) {
            return;
        }
        setSelected(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        refresh();
    }

    public void initDaySelected(Calendar calendar) {
        setSelectedDate(calendar);
    }

    public void updateDaySelected(Calendar calendar) {
        setSelectedDate(calendar);
    }

    /** Asks the day message handler again for every day shown. */
    public void notifyDayMessageChanged() {
        refresh();
    }

    public void notifyDataChanged() {
        refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        int padding = dp(context, 8);
        root.setPadding(padding, padding, padding, padding);

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        mPrevView = newCell(context, "\u2039", 22);
        mTitleView = newCell(context, "", 16);
        mTitleView.setTypeface(Typeface.DEFAULT_BOLD);
        mNextView = newCell(context, "\u203A", 22);
        header.addView(mPrevView, new LinearLayout.LayoutParams(dp(context, 48), dp(context, 40)));
        header.addView(mTitleView, new LinearLayout.LayoutParams(0, dp(context, 40), 1f));
        header.addView(mNextView, new LinearLayout.LayoutParams(dp(context, 48), dp(context, 40)));
        mPrevView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMonth(-1);
            }
        });
        mNextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMonth(1);
            }
        });
        root.addView(header);

        LinearLayout weekRow = newRow(context);
        mWeekDayViews = new TextView[COLUMNS];
        for (int i = 0; i < COLUMNS; i++) {
            mWeekDayViews[i] = newCell(context, "", 12);
            mWeekDayViews[i].setTextColor(0xFF999999);
            weekRow.addView(mWeekDayViews[i], new LinearLayout.LayoutParams(0, dp(context, 28), 1f));
        }
        root.addView(weekRow);

        mDayViews = new TextView[ROWS * COLUMNS];
        for (int row = 0; row < ROWS; row++) {
            LinearLayout dayRow = newRow(context);
            for (int col = 0; col < COLUMNS; col++) {
                TextView cell = newCell(context, "", 14);
                cell.setPadding(0, dp(context, 4), 0, dp(context, 2));
                cell.setOnClickListener(mDayClickListener);
                mDayViews[row * COLUMNS + col] = cell;
                dayRow.addView(cell, new LinearLayout.LayoutParams(0, dp(context, 42), 1f));
            }
            root.addView(dayRow);
        }
        refresh();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mTitleView = null;
        mPrevView = null;
        mNextView = null;
        mWeekDayViews = null;
        mDayViews = null;
    }

    private final View.OnClickListener mDayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (!(tag instanceof Integer)) {
                return;
            }
            int key = (Integer) tag;
            int year = key / 10000;
            int month = key / 100 % 100;
            int day = key % 100;
            if (!isInRange(key)) {
                return;
            }
            OnDateSetListener listener = mOnDateSetListener;
            if (listener != null && !(listener.isDateSelectable(year, month, day)
                    && listener.isDateEnabled(year, month, day))) {
                return;
            }
            setSelected(year, month, day);
            refresh();
            if (listener != null) {
                listener.onDateSet(TPDatePickerDialog.this, year, month, day);
                listener.onDateSelected(TPDatePickerDialog.this, year, month, day);
            }
        }
    };

    private void setSelected(int year, int month, int day) {
        mSelectedYear = year;
        mSelectedMonth = month;
        mSelectedDay = day;
        mShownYear = year;
        mShownMonth = month;
    }

    private void showMonth(int step) {
        int index = mShownYear * 12 + mShownMonth + step;
        int year = index / 12;
        int month = index % 12;
        if (!monthInRange(year, month)) {
            return;
        }
        OnScrollListener[] listeners = {mOnScrollListener, mOnMonthScrollListener};
        for (OnScrollListener listener : listeners) {
            if (listener != null && !listener.isSeekAllowed(year, month, 1)) {
                return;
            }
        }
        for (OnScrollListener listener : listeners) {
            if (listener != null) {
                listener.onSeekStart(year, month);
            }
        }
        mShownYear = year;
        mShownMonth = month;
        refresh();
        for (OnScrollListener listener : listeners) {
            if (listener != null) {
                listener.onScrollStop(year, month);
            }
        }
    }

    private boolean monthInRange(int year, int month) {
        int first = keyOf(year, month, 1);
        int last = keyOf(year, month, 31);
        return last >= mMinKey && first <= mMaxKey;
    }

    private boolean isInRange(int key) {
        return key >= mMinKey && key <= mMaxKey;
    }

    private void refresh() {
        if (mDayViews == null) {
            return;
        }
        Context context = mTitleView.getContext();
        Locale locale = Locale.getDefault();
        Calendar month = Calendar.getInstance(mTimeZone, locale);
        month.clear();
        month.set(mShownYear, mShownMonth, 1);
        SimpleDateFormat titleFormat = new SimpleDateFormat("yyyy-MM", locale);
        titleFormat.setTimeZone(mTimeZone);
        mTitleView.setText(titleFormat.format(month.getTime()));
        int prevIndex = mShownYear * 12 + mShownMonth - 1;
        int nextIndex = mShownYear * 12 + mShownMonth + 1;
        setArrowEnabled(mPrevView, monthInRange(prevIndex / 12, prevIndex % 12));
        setArrowEnabled(mNextView, monthInRange(nextIndex / 12, nextIndex % 12));

        int firstDayOfWeek = month.getFirstDayOfWeek();
        String[] weekDays = new DateFormatSymbols(locale).getShortWeekdays();
        for (int i = 0; i < COLUMNS; i++) {
            int dayOfWeek = (firstDayOfWeek - 1 + i) % 7 + 1;
            mWeekDayViews[i].setText(weekDays[dayOfWeek]);
        }

        Calendar today = Calendar.getInstance(mTimeZone, locale);
        int todayKey = keyOf(today);
        int offset = (month.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7;
        int daysInMonth = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < mDayViews.length; i++) {
            TextView cell = mDayViews[i];
            int day = i - offset + 1;
            cell.setBackground(null);
            cell.setCompoundDrawables(null, null, null, null);
            cell.setTypeface(Typeface.DEFAULT);
            if (day < 1 || day > daysInMonth) {
                cell.setText("");
                cell.setTag(null);
                cell.setClickable(false);
                continue;
            }
            int key = keyOf(mShownYear, mShownMonth, day);
            cell.setText(String.valueOf(day));
            cell.setTag(key);
            if (key == todayKey) {
                cell.setTypeface(Typeface.DEFAULT_BOLD);
            }
            if (!isInRange(key)) {
                cell.setTextColor(DISABLED_COLOR);
                cell.setClickable(false);
                continue;
            }
            cell.setClickable(true);
            int markColor = 0;
            int state = mDayMessageHandler != null ? mDayMessageHandler.getDayMessageState(mShownYear, mShownMonth, day) : 0;
            if (state == 2) {
                markColor = mDayMessageHandler.getHasMessageColor();
                int background = mDayMessageHandler.getMessageBackground();
                if (background != 0) {
                    cell.setBackgroundResource(background);
                }
            } else if (state == 1) {
                markColor = mDayMessageHandler.getHasReadMessageColor();
            }
            boolean selected = mSelectedYear == mShownYear && mSelectedMonth == mShownMonth && mSelectedDay == day;
            if (selected) {
                GradientDrawable circle = new GradientDrawable();
                circle.setShape(GradientDrawable.OVAL);
                circle.setColor(SELECTED_COLOR);
                cell.setBackground(new InsetDrawable(circle, dp(context, 4)));
                cell.setTextColor(Color.WHITE);
            } else {
                cell.setTextColor(markColor != 0 ? markColor : TEXT_COLOR);
            }
            if (markColor != 0) {
                Drawable mark = null;
                int iconRes = state == 2 ? mDayMessageHandler.getMessageIconRes() : 0;
                if (iconRes != 0) {
                    mark = ContextCompat.getDrawable(context, iconRes);
                }
                if (mark == null) {
                    GradientDrawable dot = new GradientDrawable();
                    dot.setShape(GradientDrawable.OVAL);
                    dot.setColor(selected ? Color.WHITE : markColor);
                    int size = dp(context, 4);
                    dot.setSize(size, size);
                    mark = dot;
                }
                mark.setBounds(0, 0, Math.max(mark.getIntrinsicWidth(), 1), Math.max(mark.getIntrinsicHeight(), 1));
                cell.setCompoundDrawables(null, null, null, mark);
            }
        }
    }

    private void setArrowEnabled(TextView arrow, boolean enabled) {
        arrow.setEnabled(enabled);
        arrow.setTextColor(enabled ? TEXT_COLOR : DISABLED_COLOR);
    }

    private static LinearLayout newRow(Context context) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        return row;
    }

    private static TextView newCell(Context context, String text, int textSizeSp) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        view.setTextColor(TEXT_COLOR);
        return view;
    }

    private static int dp(Context context, int value) {
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private static int keyOf(Calendar calendar) {
        return keyOf(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    private static int keyOf(int year, int month, int day) {
        return year * 10000 + month * 100 + day;
    }
}
