/*
 * Receives each new exceedance that WarningNotifier records, with its step time, unconverted value
 * and measurement.
 */
package pl.norletra.kimwidget.service.warnings;

import java.util.Date;

import pl.norletra.kimwidget.model2.Measurement;

public interface WarningListener {
	void onWarning(Date date, double value, Measurement param);
}
