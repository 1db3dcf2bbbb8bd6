/*
 * Keeps three string lists under the keys "0", "1" and "2": the first two start as separate copies
 * of the constructor's list, the third starts empty. Callers add or remove names per group, and
 * getAllUnique merges all three.
 */
package pl.norletra.kimwidget.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Named groups of strings ("0", "1" and "2")
 */
public class StringGroups implements Serializable {

	private Map<String, List<String>> groups;
	/**
	 * The same list objects as groups "0" and "1", so changes made through addToGroup show here
	 * too.
	 */
	private List<String> primary;
	private List<String> secondary;
	
	public StringGroups(List<String> consumed) {
		groups = new HashMap<String, List<String>>(3);
		populate(consumed);
	}
	
	private void populate(List<String> consumed) {
		primary =  new ArrayList<String>(consumed.size());
		primary.addAll(consumed);
		secondary =  new ArrayList<String>(consumed.size());
		secondary.addAll(consumed);
		groups.put("0", primary);
		groups.put("1", secondary);		
		groups.put("2", new ArrayList<String>());
	}

	/**
	 * Keeps first occurrences in group order 0, 1, 2; e.g. [a, b], [b, c], [a] gives [a, b, c].
	 */
	public List<String> getAllUnique() {
		List<String> primary = groups.get("0");
		List<String> secondary = groups.get("1");
		List<String> tertiary = groups.get("2");
		List<String> merged = new ArrayList<String>(primary.size());
		for (String item : primary) {
			if (!merged.contains(item)) {
				merged.add(item);
			}
		}
		for (String item : secondary) {
			if (!merged.contains(item)) {
				merged.add(item);
			}
		}
		for (String item : tertiary) {
			if (!merged.contains(item)) {
				merged.add(item);
			}
		}
		return merged;
	}
	
	public List<String> getGroup(String group) {
		return groups.get(group);
	}
	
	public void addToGroup(String group, String name) {	
		List<String> list = groups.get(group);
		// A key other than "0", "1" or "2" yields a null list and a NullPointerException here.
		if (!list.contains(name)) list.add(name);
		groups.put(group, list);
	}
	
	public void removeFromGroup(String group, String name) {
		List<String> list = groups.get(group);
		// Removes only the first matching occurrence.
		list.remove(name);
		groups.put(group, list);
	}
}
