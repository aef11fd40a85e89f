/*
 * Collects switches and unchecks each one whose tag differs from a given tag, giving radio-like
 * exclusivity.
 */
package at.evterel.merrychristmas.utils;

import android.widget.Switch;

import java.util.ArrayList;

public class SwitchGroup {
	private ArrayList<Switch> switches = null;
	public SwitchGroup() {
		switches = new ArrayList<>();
	}
	public void addSwitch(Switch s) {
		switches.add(s);
	}
	public void uncheckAllExcept(Object tag) {
		for (Switch s: switches) {
			// tag must be non-null; switches with no tag are unchecked.
			if (!tag.equals(s.getTag()))
				s.setChecked(false);
		}
	}
}
