/*
 * Loads the environment file named by the first argument, prints two names, then prints the check
 * report, or a success message when it is empty.
 */
import java.io.File;

import lu.solronix.services.jca.Api;

/**
 * Exemple : charge l'environnement nomme en argument et le verifie.
 */
public class CheckEnvironment {

	public static void main(String[] args) throws Exception {
		Api api = Api.loadEnvironnement(new File(args[0]).toURI().toURL());
		System.out.println("Application : " + api.getEfileApplicationName(false));
		System.out.println("Connexion : " + api.getEfileConnectionName(false));
		// False returns problems as text rather than throwing.
		String report = api.checkProperties(false);
		System.out.println(report.isEmpty() ? "L'environnement est correct." : report);
	}
}
