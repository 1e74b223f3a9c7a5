package lu.solronix.services.cci.exceptions;

/**
 * Erreur de parametre : valeur absente ou du mauvais type.
 */
public class ParameterException extends Exception {

	private static final long serialVersionUID = 1L;

	public ParameterException(String message) {
		super(message);
	}
}
