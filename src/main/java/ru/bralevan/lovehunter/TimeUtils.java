package ru.bralevan.lovehunter;

import android.util.Log;

import java.util.Calendar;

public class TimeUtils {

    public static final String START_TIME = "start_time";
    public static final String END_TIME = "end_time";
    public static final String SLEEP_TIME = "sleep_time";
    public static final String UNDEFINED_TIME = "undefined_time";

    private static final String _TAG = "TimeState";

    /**
     * Reports whether now is inside today's active hour window from the profile.
     */
    public static String getWorkState() {
        int startTime = HLApplication.currentProfile.getTimeRangeStart();
        int endTime = HLApplication.currentProfile.getTimeRangeEnd();
        long curTime = System.currentTimeMillis();
        long start;
        long end;
        String state;

        Calendar c = Calendar.getInstance();
        // Hours are set on today's date with zero minutes and seconds; milliseconds stay from the
        // current time.
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), startTime, 0, 0);
        start = c.getTimeInMillis();

        c = Calendar.getInstance();
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), endTime, 0, 0);
        end = c.getTimeInMillis();


        // -1 for either hour means no window is set. Both ends are exclusive, and a window
        // crossing midnight, such as 22 to 6, is always reported as sleep time.
        if (startTime != -1 && endTime != -1) {
            if (start < curTime && curTime < end) {
                state = START_TIME;
            } else {
                state = SLEEP_TIME;
            }
        }else {
            Log.d(_TAG, "getWorkState: UNDEFINED_TIME!");
            state = UNDEFINED_TIME;
        }


        return state;
    }
}
