package pl.norletra.kimwidget.service.format;

import java.util.Calendar;
import java.util.TimeZone;

import com.luckycatlabs.sunrisesunset.Zenith;
import com.luckycatlabs.sunrisesunset.calculator.SolarEventCalculator;
import com.luckycatlabs.sunrisesunset.dto.Location;

import pl.norletra.kimwidget.measure.FormatConfig;
import pl.norletra.kimwidget.measure.FormatPatterns;

/**
 * Sunrise and sunset of a point (latitude, longitude) as "HH:mm" text, for the zenith of the given
 * pattern.
 */
public class PatternFormatter
{
    private SolarEventCalculator calculator;

    public PatternFormatter(FormatConfig config, TimeZone timezone)
    {
        calculator = new SolarEventCalculator(new Location(config.getFirst().toPlainString(),
                config.getSecond().toPlainString()), timezone);
    }

    public String format(FormatPatterns pattern, Calendar calendar)
    {
        return calculator.computeSunriseTime(new Zenith(pattern.getValue().doubleValue()), calendar);
    }

    public String formatTime(FormatPatterns pattern, Calendar calendar)
    {
        return calculator.computeSunsetTime(new Zenith(pattern.getValue().doubleValue()), calendar);
    }
}
