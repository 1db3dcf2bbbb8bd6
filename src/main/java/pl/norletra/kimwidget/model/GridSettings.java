/*
 * Holds grid settings as plain fields with getters and setters: a step count, a list of names, a
 * start index, offset, limit, interval and precision. No setter checks its value, and the int
 * fields default to 0.
 */
package pl.norletra.kimwidget.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GridSettings implements Serializable {
	private int stepCount;
	/**
	 * Starts as an empty list; setNames stores the caller's list itself, so later changes to it
	 * show through getNames.
	 */
	private List<String> names = new ArrayList<String>();
	private int startIndex;
	private int offset;
	private int limit;
	private int interval;
	private int precision;
	
	public List<String> getNames() {
		return names;
	}
	
	public void setNames(List<String> names) {
		this.names = names;
	}

	public void setStepCount(int stepCount) {
		this.stepCount = stepCount;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	public int getStepCount() {
		return stepCount;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getOffset() {
		return offset;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public int getLimit() {
		return limit;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public int getInterval() {
		return interval;
	}

	public void setPrecision(int i) {
		this.precision  = i;
	}

	public int getPrecision() {
		return this.precision;
	}
}
