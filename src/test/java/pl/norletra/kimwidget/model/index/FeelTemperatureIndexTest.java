/*
 * Tests FeelTemperatureIndex by giving it a single sample at time zero for every measurement it
 * asks for, then reading its computed series at that time.
 */
package pl.norletra.kimwidget.model.index;

import static org.junit.Assert.assertEquals;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import pl.norletra.kimwidget.model2.Measurement;
import pl.norletra.kimwidget.model2.TimeSeries2;
import pl.norletra.kimwidget.model2.WindMeasurement;

public class FeelTemperatureIndexTest {

    /**
     * Builds the inputs from the index's own list. For wind, the first component gets 0 and the
     * second gets windMs, so the wind speed equals windMs. The TMP parameter gets the kelvin value
     * and every other measurement gets the humidity. Each input is keyed by its toKey value.
     */
    private static double feel(double kelvin, double windMs, double humidity) {
        Date at = new Date(0);
        FeelTemperatureIndex index = new FeelTemperatureIndex();
        Map<String, Measurement> inputs = new HashMap<String, Measurement>();
        for (Measurement m : index.getMeasurements()) {
            if (m instanceof WindMeasurement) {
                ((WindMeasurement) m).setComponents(new TimeSeries2(at, 0), new TimeSeries2(at, windMs));
            } else {
                m.setSeries(new TimeSeries2(at, m.getParameter().equals("TMP") ? kelvin : humidity));
            }
            inputs.put(m.toKey(), m);
        }
        index.compute(inputs);
        return index.getSeries().valueAt(at);
    }

    @Test
    public void windChillTakesMetresPerSecondAndNeedsWindWhileMildAirStaysAsItIs() {
        // 0 °C in a 10 m/s (22.4 mph) wind feels like about -7 °C.
        assertEquals(266.12, feel(273.15, 10, 50), 0.01);
        // With no wind, 273.15 K comes back unchanged; at 288.15 K the air is mild and also stays
        // as it is.
        assertEquals(273.15, feel(273.15, 0, 50), 0.01);
        assertEquals(288.15, feel(288.15, 0, 50), 0.01);
    }
}
