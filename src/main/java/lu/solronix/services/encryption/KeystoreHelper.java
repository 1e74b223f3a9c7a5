package lu.solronix.services.encryption;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;

/**
 * Outils sur le keystore.
 */
public class KeystoreHelper {

	/**
	 * Ouvre le keystore avec son mot de passe ; en cas d'echec (mauvais mot de passe, fichier qui
	 * n'est pas un keystore), leve une Exception dont le message s'ajoute au rapport.
	 */
	public static void checkKeystorePassword(File keystore, String password) throws Exception {
		try (FileInputStream in = new FileInputStream(keystore)) {
			KeyStore.getInstance(KeyStore.getDefaultType()).load(in, password.toCharArray());
		} catch (Exception e) {
			throw new Exception("\n* Le keystore '" + keystore.getAbsolutePath() + "' ne s'ouvre pas avec son mot de passe : "
					+ e.getMessage());
		}
	}
}
