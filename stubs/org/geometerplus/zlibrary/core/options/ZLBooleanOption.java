// Stands in for FBReader's org.geometerplus.zlibrary.core.options.ZLBooleanOption (called members only).
package org.geometerplus.zlibrary.core.options;

public class ZLBooleanOption extends ZLOption {
	private final boolean myDefault;

	public ZLBooleanOption(String group, String name, boolean defaultValue) {
		super(group, name);
		myDefault = defaultValue;
	}

	public boolean getValue() {
		return Boolean.parseBoolean(getRaw(String.valueOf(myDefault)));
	}

	public void setValue(boolean value) {
		setRaw(String.valueOf(value));
	}
}
