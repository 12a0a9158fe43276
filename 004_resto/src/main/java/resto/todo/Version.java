/*
 * Holds version identifiers as string constants: one build string made at startup plus one
 * constant per release from 3.8 to 9.9. Only the constants from 8.1 onward are public and visible
 * to other classes.
 */
package resto.todo;

import java.util.Date;

public class Version {
	
	/**
	 * Evaluated once at class initialisation: %tQ prints the Date as milliseconds since the epoch,
	 * so the value is "9.2.0.0." followed by that count and differs between JVM runs.
	 */
	public static final String LOCAL_VERSION_LONG = String.format( "9.2.0.0.%tQ", new Date());

	private static final String V_3_8 = "3.8";
	private static final String V_3_9 = "3.9";
	private static final String V_4_0 = "4.0";
	private static final String V_4_1 = "4.1";
	private static final String V_4_2 = "4.2";
	private static final String V_4_3 = "4.3";
	private static final String V_4_4 = "4.4";
	private static final String V_4_5 = "4.5";
	private static final String V_5_0 = "5.0";
	private static final String V_5_1 = "5.1";
	private static final String V_5_2 = "5.2";
	private static final String V_5_3 = "5.3";
	private static final String V_5_4 = "5.4";
	private static final String V_5_5 = "5.5";
	private static final String V_6_0 = "6.0";
	private static final String V_6_1 = "6.1";
	private static final String V_6_2 = "6.2";
	private static final String V_6_3 = "6.3";
	private static final String V_6_4 = "6.4";
	private static final String V_7_0 = "7.0";
	private static final String V_7_1 = "7.1";
	private static final String V_7_2 = "7.2";
	private static final String V_7_3 = "7.3";
	private static final String V_7_4 = "7.4";
	private static final String V_7_5 = "7.5";
	private static final String V_7_6 = "7.6";
	private static final String V_7_7 = "7.7";
	private static final String V_7_8 = "7.8";
	private static final String V_7_9 = "7.9";
	private static final String V_8_0 = "8.0";
	public static final String V_8_1	= "8.1";
	public static final String V_8_2	= "8.2";
	public static final String V_8_3	= "8.3";
	public static final String V_8_4	= "8.4";
	public static final String V_8_5	= "8.5";
	public static final String V_8_6	= "8.6";
	public static final String V_8_7	= "8.7";
	public static final String V_8_8	= "8.8";
	public static final String V_8_9	= "8.9";

	/**
	 * Each constant is a plain major.minor string, so String.compareTo orders two of them
	 * correctly only while every part is a single digit, as in all values here.
	 */
	public static final String V_9_0	= "9.0";
	public static final String V_9_1	= "9.1";
	public static final String V_9_2	= "9.2";
	public static final String V_9_3	= "9.3";
	public static final String V_9_4	= "9.4";
	public static final String V_9_5	= "9.5";
	public static final String V_9_6	= "9.6";
	public static final String V_9_7	= "9.7";
	public static final String V_9_8	= "9.8";
	public static final String V_9_9	= "9.9";

}
