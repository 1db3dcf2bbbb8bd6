/*
 * Tests UnitConverter with a Station whose description holds the stored unit and whose value holds
 * the number pattern; the last argument is the target unit.
 */
package pl.norletra.kimwidget.util;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.norletra.kimwidget.model2.Station;

@RunWith(RobolectricTestRunner.class)
public class UnitConverterTest {

    /**
     * setValue is given a format pattern such as "0.0", not a number.
     */
    private static Station station(String unit, String pattern) {
        Station station = new Station();
        station.setDescription(unit);
        station.setValue(pattern);
        return station;
    }

    @Test
    public void valuesAreConvertedToTheChosenUnitAndFormatted() {
        // 272.15 K - 273.15 = -1 °C.
        assertEquals("-1", UnitConverter.formatValue(272.15, station("°K", "0"), "°C", true));
        // 283.15 K is 10 °C, and 10 × 9 / 5 + 32 = 50 °F.
        assertEquals("50.0", UnitConverter.formatValueNoSign(283.15, station("°K", "0.0"), "°F"));
        // 101325 Pa / 100 = 1013.25 hPa, shown as 1013 with pattern "0".
        assertEquals("1013", UnitConverter.formatValueNoSign(101325, station("Pa", "0"), "hPa"));
        // The same standard pressure is shown as 760 mmHg.
        assertEquals("760", UnitConverter.formatValueNoSign(101325, station("Pa", "0"), "mmHg"));
        // 10 m/s × 3.6 = 36 km/h.
        assertEquals("36", UnitConverter.formatValueNoSign(10, station("m/s", "0"), "km/h"));
        // 10 m/s falls at Beaufort force 5.
        assertEquals("5", UnitConverter.formatValueNoSign(10, station("m/s", "0"), "Btf"));
        // 120 m/s is far past the top of the Beaufort scale and is capped at 12.
        assertEquals("12", UnitConverter.formatValueNoSign(120, station("m/s", "0"), "Btf"));
        // 0.001 kg/m²/s is 0.001 mm of water per second, and × 3600 = 3.6 mm/h.
        assertEquals("3.6", UnitConverter.formatValueNoSign(0.001, station("kg/m^2/s", "0.0"), "mm/h"));
        // A small negative loses its sign, and the missing marker prints as a dash.
        assertEquals("0.0", UnitConverter.formatValueNoSign(273.12, station("°K", "0.0"), "°C"));
        // 273.12 K on the line above is -0.03 °C, which rounds to "0.0" with no minus sign.
        assertEquals("-", UnitConverter.formatValueNoSign(999999999, station("°K", "0"), "°C"));
        // convertToDouble passes the missing marker through unconverted, so later steps can still
        // recognise it.
        assertEquals(999999999, UnitConverter.convertToDouble(999999999, station("°K", "0"), "°C"), 0);
    }

    @Test
    public void theDisplayedUnitComesFromTheSettingsMap() {
        Map<String, String> units = new HashMap<String, String>();
        units.put("°K", "°F");
        // The station's description is looked up in the map; a unit with no entry, such as %, is
        // shown as it is.
        assertEquals("°F", UnitConverter.resolveUnit(station("°K", "0"), units));
        assertEquals("%", UnitConverter.resolveUnit(station("%", "0"), units));
    }
}
