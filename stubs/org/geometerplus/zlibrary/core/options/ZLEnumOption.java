// Stands in for FBReader's org.geometerplus.zlibrary.core.options.ZLEnumOption (called members only):
// one constant of an enum, stored by name.
package org.geometerplus.zlibrary.core.options;

public class ZLEnumOption<T extends Enum<T>> extends ZLOption {
	private final T myDefault;

	public ZLEnumOption(String group, String name, T defaultValue) {
		super(group, name);
		myDefault = defaultValue;
	}

	public T getValue() {
		// An unknown stored name throws here, while FBReader falls back to the default.
		return Enum.valueOf(myDefault.getDeclaringClass(), getRaw(myDefault.name()));
	}

	public void setValue(T value) {
		setRaw(value.name());
	}
}
