// Stand-in for the Hijri date picker library (not served by any registry): a plain dialog with
// year, month and day pickers that starts at today in the chosen calendar.
package net.alhazmy13.hijridatepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.github.msarhan.ummalqura.calendar.UmmalquraCalendar;

import java.util.Calendar;

public class HijriCalendarDialog {

    public enum Mode {
        Hijri, Gregorian
    }

    public static class Builder {
        private Context context;
        private HijriCalendarView.OnDateSetListener listener;
        private Mode mode = Mode.Hijri;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setOnDateSetListener(HijriCalendarView.OnDateSetListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setMode(Mode mode) {
            this.mode = mode;
            return this;
        }

        public Builder setEnableScrolling(boolean enableScrolling) {
            return this;
        }

        public AlertDialog show() {
            Calendar today = mode == Mode.Hijri ? new UmmalquraCalendar() : Calendar.getInstance();
            final NumberPicker year = picker(today.get(Calendar.YEAR) - 100, today.get(Calendar.YEAR) + 100, today.get(Calendar.YEAR));
            final NumberPicker month = picker(1, 12, today.get(Calendar.MONTH) + 1);
            final NumberPicker day = picker(1, mode == Mode.Hijri ? 30 : 31, today.get(Calendar.DAY_OF_MONTH));
            LinearLayout layout = new LinearLayout(context);
            layout.addView(year);
            layout.addView(month);
            layout.addView(day);
            return new AlertDialog.Builder(context)
                    .setView(layout)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            listener.onDateSet(year.getValue(), month.getValue() - 1, day.getValue());
                        }
                    })
                    .show();
        }

        private NumberPicker picker(int min, int max, int value) {
            NumberPicker picker = new NumberPicker(context);
            picker.setMinValue(min);
            picker.setMaxValue(max);
            picker.setValue(value);
            return picker;
        }
    }
}
