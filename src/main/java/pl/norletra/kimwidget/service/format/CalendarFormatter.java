package pl.norletra.kimwidget.service.format;

import java.util.Calendar;
import java.util.TimeZone;

import pl.norletra.kimwidget.measure.FormatConfig;
import pl.norletra.kimwidget.measure.FormatPatterns;

/**
 * Formats dates and times with the default pattern set, in the time zone given at construction.
 */
public class CalendarFormatter
{
    private PatternFormatter formatter;

    public CalendarFormatter(FormatConfig config, TimeZone timezone)
    {
        formatter = new PatternFormatter(config, timezone);
    }

    public String formatDate(Calendar calendar)
    {
        return formatter.format(FormatPatterns.MINIMUM, calendar);
    }

    public String formatTime(Calendar calendar)
    {
        return formatter.formatTime(FormatPatterns.MINIMUM, calendar);
    }
}
