/*
 * Tests TimeSeries2 on four samples from tomorrow at 03:00 to the midnight after it. The dates
 * come from the local calendar, so the expected labels follow the default locale and time zone.
 */
package pl.norletra.kimwidget.model2;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;

public class TimeSeries2Test {

    /**
     * Gives a whole local hour a number of days from today, with milliseconds zeroed so equal
     * arguments give equal Dates. Calendar rolls a day past the end of the month into the next
     * month.
     */
    private static Date at(int day, int hour) {
        Calendar c = Calendar.getInstance();
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH) + day, hour, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    private static TimeSeries2 series() {
        TimeSeries2 s = new TimeSeries2();
        s.add(at(1, 3), 2.0);
        s.add(at(1, 12), 8.0);
        s.add(at(1, 21), 5.0);
        s.add(at(2, 0), 1.0);
        return s;
    }

    @Test
    public void dailyAggregatesCountBothMidnightsAndMarkWhatIsMissing() {
        TimeSeries2 s = series();
        // Day 1 holds 2, 8 and 5, plus 1 from the next midnight: the maximum is 8, the minimum is
        // 1 and the mean is 16 / 4 = 4.
        assertEquals(8.0, s.aggregate(1, "max"), 0);
        // The sample at the next midnight counts for this day too.
        assertEquals(1.0, s.aggregate(1, "min"), 0);
        assertEquals(4.0, s.aggregate(1, "mean"), 0);
        // "sum" on the same day returns the missing marker. So does any aggregate for day 5, which
        // has no samples.
        assertEquals(999999999, s.aggregate(1, "sum"), 0);
        assertEquals(999999999, s.aggregate(5, "max"), 0);
    }

    @Test
    public void lookupsByDateAndOffsetAndTheDayLabels() {
        TimeSeries2 s = series();
        assertEquals(8.0, s.valueAt(at(1, 12)), 0);
        // valueAt needs an exact time: 13:00 has no sample, so it gives the missing marker.
        assertEquals(999999999, s.valueAt(at(1, 13)), 0);
        // dateAt takes a sample index, not a day. Index 1 is the 12:00 sample, and index 9, past
        // the end, gives the epoch.
        assertEquals(at(1, 12), s.dateAt(1));
        assertEquals(new Date(0), s.dateAt(9));
        String weekday = new SimpleDateFormat("EEE", Locale.getDefault()).format(at(1, 3));
        // dayLabel is the short weekday name with its first letter upper-cased; dateLabel is day
        // and month. Day 4 has no samples and reads N/A.
        assertEquals(weekday.substring(0, 1).toUpperCase(Locale.getDefault()) + weekday.substring(1), s.dayLabel(1));
        assertEquals(new SimpleDateFormat("dd.MM", Locale.getDefault()).format(at(1, 3)), s.dateLabel(1));
        assertEquals("N/A", s.dayLabel(4));
    }
}
