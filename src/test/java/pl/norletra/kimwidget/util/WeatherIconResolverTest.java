/*
 * Tests WeatherIconResolver.iconForDate on a point with the standard parameters, each given one
 * sample at the epoch: temperature in kelvin, precipitation rate and cloud cover.
 */
package pl.norletra.kimwidget.util;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;

import pl.norletra.kimwidget.model.GribPointWeather;
import pl.norletra.kimwidget.model2.TimeSeries2;

public class WeatherIconResolverTest {

    /**
     * The name, latitude and longitude given to the point do not affect the icon; only the three
     * series and the day flag vary.
     */
    private static String icon(double kelvin, double rate, double cloudCover, boolean day) {
        GribPointWeather point = new GribPointWeather("P", "P", 52f, 21f);
        point.addStandardParameters();
        Date date = new Date(0);
        point.getTemperature().setSeries(new TimeSeries2(date, kelvin));
        point.getPrecipitation().setSeries(new TimeSeries2(date, rate));
        point.getCloudCover().setSeries(new TimeSeries2(date, cloudCover));
        return WeatherIconResolver.iconForDate(date, point, day);
    }

    @Test
    public void theIconNamesCloudClassPrecipitationClassAndType() {
        // The first letter follows the day argument; 280 K with no precipitation and no cloud
        // gives 0 in both places.
        assertEquals("n0_0", icon(280, 0, 0, false));
        // At 5 °C, 90 % cloud and a rate of 0.0003 give d4_2d.
        assertEquals("d4_2d", icon(278.15, 0.0003, 90, true));
        // Between 0 and 3 degrees the precipitation class is left out.
        assertEquals("d1_sn", icon(274.15, 0.0001, 12, true));
        // At -5 °C the type letter changes from the one at 5 °C.
        assertEquals("n3_2s", icon(268.15, 0.0002, 50, false));
        // Precipitation under a clear sky counts as none.
        assertEquals("d0_0", icon(280, 0.0005, 0, true));
    }
}
