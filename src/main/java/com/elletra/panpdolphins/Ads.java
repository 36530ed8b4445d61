/*
 * Ad unit identifiers handed to the ad views. bigpic repeats main's value and IMC repeats exit's,
 * so each pair names one unit.
 */
package com.elletra.panpdolphins;

public class Ads {
	public static final String main = "ADMOB_UNIT_ID_MAIN";
	public static final String exit = "ADMOB_UNIT_ID_EXIT";
	public static final String morepicunder = "ADMOB_UNIT_ID_MOREPIC_UNDER";
	public static final String morepictop = "ADMOB_UNIT_ID_MOREPIC_TOP";
	public static final String bigpic = "ADMOB_UNIT_ID_MAIN";
	public static final String IMC = "ADMOB_UNIT_ID_EXIT";
}
