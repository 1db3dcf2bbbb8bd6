/*
 * Singleton that turns a delay in minutes into a label value and a color from a ColorRamp, which
 * spans the earliest to the latest stored strike time. init must run before colorAt, rgbAt or
 * refresh, because the store and the ramp are set only there. refresh later moves the span as new
 * strikes are stored.
 */
package pl.norletra.kimwidget.service.lightings.color;

import android.content.Context;
import android.graphics.Color;

import pl.norletra.kimwidget.service.WidgetDataStore;

public class LightingColors {

	private WidgetDataStore store;
	private long startTime;
	private long endTime;

	private ColorRamp table;
	
	private static volatile LightingColors instance = null;
    private static boolean initialized = false;

	private LightingColors() {
		super();
	}
	
	public static LightingColors getInstance() {
		synchronized(LightingColors.class) {
			if (instance == null) {
				instance = new LightingColors();
			}
		}
		return instance;
	}
	
	public void init(Context context) {
		this.store = WidgetDataStore.getInstance(context);
		this.startTime = store.getEarliestLightningTime();
		this.endTime =  store.getLatestLightningTime();
		this.table = new ColorRamp(this.startTime, this.endTime);
        initialized = true;
	}
	
	public int[] colorAt(int delay) {
		
		long now = System.currentTimeMillis();
		// Minutes since the latest strike, rounded down to a multiple of ten: 23 becomes 20, so
		// with delay 5 the first value returned is 25.
		long endRounded = (now-this.endTime)/(60*1000);
		endRounded -= endRounded%10;
		long moment = this.endTime - delay*60*1000;
		
		// fallback color when the time lies outside the ramp
		int fallbackColor = Color.WHITE;
		
		int[] colors = rgbAt(moment);
		// An empty result means the index fell outside the ramp; startTime maps to index 0
		// whenever the span is valid.
		if (colors.length==0) {
			colors=rgbAt(this.startTime);
		}
		if(colors.length==0) {
			return new int[] {(int) (endRounded+delay), fallbackColor};
		}
		int opacity = colors[0];
		return new int[] {
			(int) (endRounded + delay),  
			Color.argb(
				opacity, colors[1], colors[2], colors[3]
			)
		};
	}
	
	public int[] rgbAt(long time) {
		int index = this.table.indexOf(time);
		if (index<0 || index>=ColorRamp.SIZE) {
			return new int[0];
		}
		return this.table.getColor(index);
	}

	/**
	 * Moves only the time span of the ramp and of colorAt; the colors stay the same.
	 */
	public void refresh() {
		final long newStart = store.getEarliestLightningTime();
		final long newEnd = store.getLatestLightningTime();
		table.setStartTime(newStart);
		table.setEndTime(newEnd);
		this.startTime = newStart;
		this.endTime = newEnd;
		
	}

	

}
