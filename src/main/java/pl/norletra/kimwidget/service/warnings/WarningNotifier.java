/*
 * For each warning rule, checkWarnings looks up the measurement named by the rule's parameter,
 * converts the threshold and every series value into the user's unit, and tests consecutive steps
 * with isThresholdExceeded. A qualifying exceedance becomes a new ForecastEntry, is reported to
 * the listener and flags the rule. The first such exceedance in a call also shows a notification
 * and plays the alarm sound. State carried between calls lives on the ForecastValue rules
 * (flagged, validUntil) and in the location's entry list, which is edited in place. The location's
 * getState value serves as the widget id in the notification tag and in the intent.
 */
package pl.norletra.kimwidget.service.warnings;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import pl.norletra.kimwidget.R;
import pl.norletra.kimwidget.model.ForecastEntry;
import pl.norletra.kimwidget.model.ForecastValue;
import pl.norletra.kimwidget.model.GribPointWeather;
import pl.norletra.kimwidget.model2.Measurement;
import pl.norletra.kimwidget.model2.Station;
import pl.norletra.kimwidget.model2.TimeSeries2;
import pl.norletra.kimwidget.model2.WindMeasurement;
import pl.norletra.kimwidget.service.UnitConverter;
import pl.norletra.kimwidget.view.KimWidgetMainActivity;

/**
 * Checks one location's series against its warnings, keeps the location's entry list in step and
 * shows at most one notification per check.
 */
public class WarningNotifier {
	/**
	 * Reset at the start of each checkWarnings call and set by the first new entry of that call.
	 */
	private boolean notified;
	private final Context context;
	private WarningListener listener;
	private GribPointWeather location;
	/**
	 * Used only for convertUnit on a station description; the arithmetic itself is done by the
	 * util UnitConverter, called by its full name.
	 */
	private UnitConverter settings;
	
	public WarningNotifier(Context context, GribPointWeather location) {		
		this.context = context;		
		this.location = location;
		initSettings();
	}
	
	private void initSettings() {		
		settings = UnitConverter.getInstance(context);
	}
	
	public static void cancelNotification(NotificationManager notificationManager) {
		// Each location's notification is tagged with its widget id; this removes all of them.
		notificationManager.cancelAll();
	}
	
	private void showNotification(ForecastValue warning) {
		int icon = R.drawable.warning_yellow;
		String tickerText = context.getString(R.string.notification_new_warning_place)+warning.getUnit()
				+context.getString(R.string.notification_parametr)+warning.getParameter().toString();
		long when = System.currentTimeMillis();
		
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(icon, tickerText, when);
		
		Intent notificationIntent = new Intent(context, KimWidgetMainActivity.class);
		notificationIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, location.getState());
		notificationIntent.putExtra(
				"ExtraOpenWarningTab", true);
		// PendingIntent matching ignores extras, so each widget gets its own request code: the
		// negated widget id, which the widget's own click intent (request code: the widget id)
		// does not use.
		PendingIntent contentIntent = PendingIntent.getActivity(context, -location.getState(), notificationIntent, 0);
		CharSequence contentTitle = context.getString(R.string.app_name);
		CharSequence contentText = context.getString(R.string.notification_new_warning);
	
		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
		notificationManager.notify(String.valueOf(location.getState()), 12345, notification);
	}
	
	/**
	 * Type 0 fires when value is above limit, type 1 when it is below, and type 2 when consecutive
	 * values differ by at least limit. Any other type, or a sentinel value, gives false. For '°K',
	 * type 2 compares the step with the unconverted threshold original: previous 280, value 286
	 * and original 5 give a change of 6, so it fires. The Doubles are unboxed and compared by
	 * value, and a null argument throws on unboxing.
	 */
	public static boolean isThresholdExceeded(Double previousValue, Double value, double limit, double original, int type, String unit) {
		boolean exceeded = false;
		// 9.99999999E08 oznacza brak danych
		if(value != 9.99999999E08)
		switch(type) {
		case 0:
			if(value>limit) {
				exceeded = true;
			}
			break;
			
		case 1:
			if(value<limit) {
				exceeded = true;
			}
			break;
			
		case 2:
			if(previousValue != 9.99999999E08) {
				if(unit.equals("°K")) {
					if(Math.abs(previousValue-value)>=original) {
						exceeded = true;
					}
				} else if(Math.abs(previousValue-value)>=limit) {
					exceeded = true;
				}				
			}
			break;
		}	
		return exceeded;
	}
	
	/**
	 * Returns true once any entry of this measurement holds a minimum that no longer equals the
	 * series value at that entry's time, for example a stored 1012 at 12:00 against a series now
	 * giving 1009. In that case every entry of the measurement is dropped. The first pass only
	 * decides; removal happens in a second pass.
	 */
	private boolean removeStaleEntries(List<ForecastEntry> entries, Measurement paramSeries) {		
		boolean updated = false;
		
		for(ForecastEntry entry:entries) {
			if(!entry.getParameter().equals(paramSeries)) {
				continue;
			}
			
			Date date = entry.getTime();
			if(entry.getMinimum()!=paramSeries.getSeries().valueAt(date)) {	
				updated = true;
				break;
			}
		}
		if(updated) {
			 // An explicit iterator is needed, because removing inside a for-each would raise
			 // ConcurrentModificationException.
			 Iterator<ForecastEntry> iter = entries.iterator();

			 while(iter.hasNext()) {
			     ForecastEntry entry = iter.next();
			     if(entry.getParameter().equals(paramSeries))
			         iter.remove();
			 }
		}
		
		return updated;
	}
	
	/**
	 * Uses the same tag and id 12345 that showNotification posts with, so only this location's
	 * notification is withdrawn.
	 */
	private void clearNotification() {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(String.valueOf(location.getState()), 12345);
	}
		
	/**
	 * Plays the bundled bell once on the alarm stream, and only when the alarm volume is above
	 * zero. The player releases itself on completion, or at once when muted. The asset descriptor
	 * is closed as soon as setDataSource has returned. Failures are printed and otherwise ignored.
	 */
	private void playBell() {
		try {
			AssetFileDescriptor afd = context.getResources().openRawResourceFd(R.raw.ship_bell);
			MediaPlayer player = new MediaPlayer();
			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());
			afd.close();
			AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
			int volume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
			if (volume != 0)
			{
			    player.setAudioStreamType(AudioManager.STREAM_ALARM);
			    player.setLooping(false);
			    player.prepare();
			    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			        public void onCompletion(MediaPlayer mp) {
			            mp.release();
			        }
			    });
			    player.start();		    
			}
			else
			    player.release();
		} catch (IllegalArgumentException e) {
			 e.printStackTrace();
		} catch (SecurityException e) {
			 e.printStackTrace();
		} catch (IllegalStateException e) {
			 e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}	
		
	/**
	 * The two-argument form always runs removeStaleEntries first.
	 */
	public boolean checkWarnings(List<ForecastValue> warnings, Map<String, Measurement> params) {
		return checkWarnings(warnings, params, true);		
	}
	
	/**
	 * removeStale false skips removeStaleEntries. Returns true only if this call showed a
	 * notification.
	 */
	public boolean checkWarnings(List<ForecastValue> warnings, Map<String, Measurement> params, boolean removeStale) {
		List<ForecastEntry> newEntries = new ArrayList<ForecastEntry>();
		
		notified = false;
		List<ForecastEntry> currentList = location.getEntries();
		
		// sprawdz kazde przekroczenie osobno	
		for(ForecastValue warning:warnings) {
			double thresholdValue = warning.getValue();
			int ruleType = warning.getType();
			Measurement paramSeries = params.get(warning.getParameter().toKey());
			// A rule whose parameter has no measurement in params is skipped, and its flag is left
			// unchanged.
			if(paramSeries==null) continue;
			Station station = paramSeries.getStation();
			double convertedThreshold = pl.norletra.kimwidget.util.UnitConverter.convertToDouble(thresholdValue, paramSeries.getStation(), settings.convertUnit(station.description));
			TimeSeries2 series = paramSeries.getSeries();
			Double[] vals = series.getValues();
			Date[] dates = series.getDates();			
			
			// Wind rules are tested against the speed series and its dates, not the measurement's
			// main series.
			if(paramSeries instanceof WindMeasurement) {
				dates = ((WindMeasurement)paramSeries).getSpeedSeries().getDates();
				vals = ((WindMeasurement)paramSeries).getSpeedSeries().getValues();
			}
			
			// musimy usunac nadmiarowy wpis - warunek przekroczenia zmienil sie od ostatniego
			// sprawdzenia
			if(removeStale && removeStaleEntries(currentList, paramSeries)) {
				warning.setFlagged(false);
				warning.setValidUntil(new Date(0));
			}

			// przechodz po wszystkich wartosciach wybranego parametru
			for(int i=0;i<vals.length;i++) {
				Date date = dates[i];
				// The first step keeps the sentinel as its previous value, so a type-2 rule can
				// never fire at i = 0.
				double previousValue = 9.99999999E08;
				double value = pl.norletra.kimwidget.util.UnitConverter.convertToDouble(vals[i], paramSeries.getStation(), settings.convertUnit(station.description));
				if(i>0) {
					previousValue = pl.norletra.kimwidget.util.UnitConverter.convertToDouble(vals[i-1], paramSeries.getStation(), settings.convertUnit(station.description));
				}
				if(isThresholdExceeded(previousValue, value, convertedThreshold, thresholdValue, ruleType, station.description)) {	
					double originalValue = vals[i];
					// znajduje sie w aktywnym okresie przekroczenia
					if(!warning.isFlagged()) {
						// mamy juz do czynienia z takim okresem przekroczenia, jeszcze bedac w nim nie wywolujemy kolejnego zdarzenia
						if(warning.isValidAt(date)) {
							warning.setFlagged(true);
						} else {
							// sprawdzamy czy data miesci sie miedzy aktualnym czasem
							// a aktualnym czasem powiekszonym o liczbe godzin ostrzezenia
							Calendar calendar = Calendar.getInstance();
							// Window check: with rank 6 and now at 10:00, a step at 16:00 is
							// recorded, but steps at 16:30 and 09:00 are not. A step outside the
							// window leaves the rule unflagged, so the next exceeding step is
							// tried again.
							Date now = calendar.getTime();
							calendar.add(Calendar.HOUR_OF_DAY, warning.getRank());
							Date limit = calendar.getTime();
							if(date.after(now) && !date.after(limit)) {
								newEntries.add(new ForecastEntry(date, originalValue, thresholdValue, ruleType, paramSeries));
								if(listener!=null) {
									listener.onWarning(date, originalValue, paramSeries);
								}
								// Later new entries in the same call, for this rule or others, are
								// still recorded and reported but raise no further sound or
								// notification.
								if(!notified) {
									showNotification(warning);
									playBell();
									notified = true;
								}
								warning.setFlagged(true);
								warning.setValidUntil(date);								
							}
						}
					}
				} else {
					// Any non-exceeding step re-arms the rule, so a run of consecutive exceeding
					// steps yields at most one entry, at its first step inside the window. The
					// flag keeps whatever the last step set for the next call.
					warning.setFlagged(false);
				}
			}			
		}
		
		// na koniec filtrujemy z listy te ktore sa w przeszlosci
		Date now = new Date();
		Iterator<ForecastEntry> it = currentList.iterator();
		while(it.hasNext()) {
			ForecastEntry e = it.next();
			Date eDate = e.getTime();
			if(eDate.before(now)) {
				it.remove();
			}				
		}
		
		// New entries are appended after the past-date filter, so the filter only looks at entries
		// already in the list. The new ones were all chosen to lie after the in-loop now.
		currentList.addAll(newEntries);

		// With no entries left this location's notification is withdrawn.
		if(currentList.size()==0) {
			clearNotification();
		}

		return notified;
	}
}
