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
		myDefault = defaultValue;
	}

	public int getValue() {
		return Integer.parseInt(getRaw(String.valueOf(myDefault)));
	}

	/** A value outside the range is stored as the nearest end. */
	public void setValue(int value) {
		setRaw(String.valueOf(Math.max(MinValue, Math.min(MaxValue, value))));
	}
}
