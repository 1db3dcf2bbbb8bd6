/*
 * Tests GribParser.parseGribData on semicolon-separated triples of time, parameter and value, each
 * read back as the first value of a named series.
 */
package pl.norletra.kimwidget.util;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.norletra.kimwidget.model2.TimeSeries2;

@RunWith(RobolectricTestRunner.class)
public class GribParserTest {

    private static double first(Map<String, TimeSeries2> series, String name) {
        return series.get(name).getValues()[0];
    }

    @Test
    public void windComponentsBecomeSpeedAndDirectionAndBrokenTriplesAreSkipped() {
        // U = 0 and V = -5 give a speed of sqrt(0² + 5²) = 5 and a direction of 0.
        Map<String, TimeSeries2> north = GribParser.parseGribData("2024-01-01 00:00:00;UGRD;0;2024-01-01 00:00:00;VGRD;-5");
        assertEquals(5, first(north, "WVAL"), 0);
        assertEquals(0, first(north, "WDIR"), 0);
        // A missing component leaves the speed missing, which prints as a dash.
        Map<String, TimeSeries2> missing = GribParser.parseGribData("2024-01-01 00:00:00;UGRD;N/A;2024-01-01 00:00:00;VGRD;3");
        // An N/A component makes the speed the missing marker.
        assertEquals(999999999, first(missing, "WVAL"), 0);
        // The second triple has no value, so TMP keeps only the 280 sample.
        Map<String, TimeSeries2> cut = GribParser.parseGribData("2024-01-01 00:00:00;TMP;280;2024-01-01 03:00:00;TMP");
        assertEquals(1, cut.get("TMP").getValues().length);
    }
}
