// Stand-in for the Hijri date picker library (not served by any registry): only what the app calls.
package net.alhazmy13.hijridatepicker;

public class HijriCalendarView {

    /**
     * Receives the picked date; month counts from 0.
     */
    public interface OnDateSetListener {
        void onDateSet(int year, int month, int day);
    }
}
