package lu.solronix.services.jca;

import java.io.IOException;
import java.net.URL;

/**
 * Environnement des Api : charge d'une URL, il devient l'environnement courant.
 */
public class Api extends ApiEnvironmentProperties {

	/** Environnement courant, fixe par loadEnvironnement. */
	private static Api current;

	public static Api loadEnvironnement(URL url) throws IOException {
		Api api = new Api();
		api.load(url);
		current = api;
		return api;
	}

	/** Valeur de l'environnement courant ; ApiException s'il n'est pas charge ou si la valeur est vide. */
	public static String getEnvironnementProperty(String property) throws ApiException {
		if (current == null)
			throw new ApiException("\n* L'environnement des Api n'est pas charge.");
		return current.getEnvironmentProperty(property, true);
	}

	String getEnvironmentProperty(String property, boolean throwException) throws ApiException {
		String value = getEnvironmentProperty(property);
		if (throwException && isEmpty(value))
			throw new ApiException("\n* La propriete d'environnement '" + property + "' n'est pas definie.");
		return value;
	}
}
