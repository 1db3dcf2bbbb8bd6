/*
 * Tags one point-weather request with its widget, model and level, plus completion flags shared by
 * its whole batch. markNextParameterDone flips the first false flag in map order, so the flags act
 * as a shared countdown; an empty map is done at once.
 */
package pl.norletra.kimwidget.service.request;

import java.util.Map;

public class RequestIdentifier {
	final WeatherUpdater updater;
	public Map<String, boolean[]> parameterFlags;
	public String level, model;
	public int widgetId;

	public RequestIdentifier(WeatherUpdater parentService) {
		updater = parentService;
	}

	public synchronized void markNextParameterDone() {
		for (boolean[] statuses : parameterFlags.values()) {
			for (int i = 0; i < statuses.length; i++) {
				if (!statuses[i]) {
					statuses[i] = true;
					return;
				}
			}
		}
	}

	public synchronized boolean isAllDone() {
		for (boolean[] statuses : parameterFlags.values()) {
			for (boolean status : statuses) {
				if (!status)
					return false;
			}
		}
		return true;
	}
}
