package lu.solronix.services.jca;

/**
 * Erreur des Api : propriete d'environnement absente ou incorrecte.
 */
public class ApiException extends Exception {

	private static final long serialVersionUID = 1L;

	public ApiException(String message) {
		super(message);
	}
}
