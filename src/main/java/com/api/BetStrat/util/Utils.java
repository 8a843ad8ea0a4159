package com.api.BetStrat.util;

public class Utils {

	/**
	 * "2-1" becomes "1", "1-1" "X" and "0-2" "2"; null stays null.
	 */
	public static String convertFTResultTo1x2(String ftResult) {
		if (ftResult == null) {
			return null;
		}
		int[] goals = goals(ftResult);
		return goals[0] > goals[1] ? "1" : goals[0] == goals[1] ? "X" : "2";
	}

	/**
	 * "2-1" becomes "3"; null stays null.
	 */
	public static String convertFTResultToTotalGoals(String ftResult) {
		if (ftResult == null) {
			return null;
		}
		int[] goals = goals(ftResult);
		return String.valueOf(goals[0] + goals[1]);
	}

	// a scraped result is "home-away" goals
	private static int[] goals(String ftResult) {
		// The score must be "home-away". A missing dash throws ArrayIndexOutOfBoundsException and
		// a non-number throws NumberFormatException.
		String[] parts = ftResult.split("-");
		return new int[] { Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()) };
	}
}
