// Stands in for FBReader's org.geometerplus.zlibrary.core.options.ZLIntegerRangeOption (called members only):
// an integer kept within MinValue..MaxValue.
package org.geometerplus.zlibrary.core.options;

public class ZLIntegerRangeOption extends ZLOption {
	public final int MinValue;
	public final int MaxValue;
	private final int myDefault;

	public ZLIntegerRangeOption(String group, String name, int minValue, int maxValue, int defaultValue) {
		super(group, name);
		MinValue = minValue;
		MaxValue = maxValue;
		myDefault = clamp(defaultValue);
	}

	private int clamp(int value) {
		return Math.max(MinValue, Math.min(MaxValue, value));
	}

	public int getValue() {
		try {
			return clamp(Integer.parseInt(getRaw(String.valueOf(myDefault))));
		} catch (NumberFormatException e) {
			return myDefault;
		}
	}

	public void setValue(int value) {
		setRaw(String.valueOf(clamp(value)));
	}
}
