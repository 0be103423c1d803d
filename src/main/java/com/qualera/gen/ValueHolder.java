/*
 * Keeps the current value and, when a new one is set, the one it replaced.
 */
package com.qualera.gen;

public class ValueHolder {
	public Object previousValue;
	public Object currentValue;

	public void savePrevious() {
		previousValue = currentValue;
	}

	public void setCurrentValue(Object val) {
		savePrevious();
		currentValue = val;
	}
}
