/*
 * Lists client platforms, and each constant's value is its own name. platformTypeEnum is a mutable
 * field on each enum constant, so a value set on a constant is seen by all code that uses that
 * constant.
 */
package com.prirerio.android.sdk.bean;

public enum PlatformTypeEnum {
	ANDROID("ANDROID"),
	IOS("IOS"), 
	WIN_DESKTOP("WIN_DESKTOP"),
	WIN_PHONE("WIN_PHONE"),
	WIN_UNIVERSAL("WIN_UNIVERSAL");

	private final String value;

	private PlatformTypeEnum platformTypeEnum;

	private PlatformTypeEnum(String value) {
		this.value = value;
	}
	
	public final PlatformTypeEnum getPlatformTypeEnum() {
		return platformTypeEnum;
	}

	public final void setPlatformTypeEnum(PlatformTypeEnum platformTypeEnum) {
		this.platformTypeEnum = platformTypeEnum;
	}
}
