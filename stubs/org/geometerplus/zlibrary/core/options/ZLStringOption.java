// Stands in for FBReader's org.geometerplus.zlibrary.core.options.ZLStringOption (called members only).
package org.geometerplus.zlibrary.core.options;

public class ZLStringOption extends ZLOption {
	private final String myDefault;

	public ZLStringOption(String group, String name, String defaultValue) {
		super(group, name);
		myDefault = defaultValue;
	}

	public String getValue() {
		return getRaw(myDefault);
	}

	public void setValue(String value) {
		setRaw(value);
	}
}
