/*
 * Four public string constants for comparison elsewhere; each constant's name differs from its
 * value.
 */
package zte.com.cn.camera.adapter;

public class PhoneVersion {

	public static final String ZTE_P945T20 = "ZTE U9815";
	public static final String ZTE_P945T30 = "ZTE U5";
	public static final String ZTE_P945A10 = "ZTE P945A10";
	public static final String ZTE_P040T30="ZTE U988S";
}
