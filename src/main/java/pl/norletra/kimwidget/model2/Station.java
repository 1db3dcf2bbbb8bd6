/*
 * A display record for a measurement. It holds a name, a description that Measurement sets to the
 * unit, two primary and two secondary value strings, a value string and a selection flag.
 * Measurement constructors write the public name and description fields directly.
 */
package pl.norletra.kimwidget.model2;

import java.io.Serializable;

public class Station implements Serializable{
	private boolean enabled = true;
	public String name = "InvalidName";
	public String description = "";
	/**
	 * The getters return these arrays themselves, so changes a caller makes are visible here.
	 */
	private String[] primaryValues = new String[] {"",""};
	private String[] secondaryValues = new String[] {"",""};
	private String value = "0.0";
	private boolean selected = false;
	
	
	public String getValue() {
		return value;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String[] getSecondaryValues() {
		return secondaryValues;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String[] getPrimaryValues() {
		return primaryValues;
	}
	public boolean isSelected() {
		return selected;
	}
	/**
	 * Fills slot 0 while it is "" and otherwise overwrites slot 1, so a third add replaces the
	 * second value. Adding "" into slot 0 leaves it empty, and the next add goes there again.
	 */
	public void addPrimaryValue(String value) {
		if(primaryValues[0].equals(""))
			primaryValues[0] = value;
		else
			primaryValues[1] = value;
	}
	public void addSecondaryValue(String value) {
		if(secondaryValues[0].equals(""))
			secondaryValues[0] = value;
		else
			secondaryValues[1] = value;
	}
	
	@Override
	public String toString() {
		return name + " " + description;
	}
	
}
