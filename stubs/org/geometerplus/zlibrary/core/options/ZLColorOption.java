// Stands in for FBReader's org.geometerplus.zlibrary.core.options.ZLColorOption (called members only).
package org.geometerplus.zlibrary.core.options;

import org.geometerplus.zlibrary.core.util.ZLColor;

public class ZLColorOption extends ZLOption {
	private final ZLColor myDefault;

	public ZLColorOption(String group, String name, ZLColor defaultValue) {
		super(group, name);
		myDefault = defaultValue;
	}

	public ZLColor getValue() {
		return new ZLColor(Integer.parseInt(getRaw(String.valueOf(myDefault.intValue()))));
	}

	public void setValue(ZLColor value) {
		setRaw(String.valueOf(value.intValue()));
	}
}
