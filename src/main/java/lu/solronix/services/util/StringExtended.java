package lu.solronix.services.util;

/**
 * Outils sur les chaines.
 */
public class StringExtended {

	/** Vrai pour null ou une chaine blanche. */
	public static boolean isStringNull(String value) {
		return value == null || value.trim().length() == 0;
	}
}
