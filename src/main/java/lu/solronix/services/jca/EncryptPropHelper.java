package lu.solronix.services.jca;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Dechiffrement des mots de passe du fichier sec (AES/ECB/PKCS5Padding, texte en Base64).
 */
public class EncryptPropHelper {

	/** Cle AES de 16 octets. */
	private static final byte[] KEY = "ApiEnvSecFileKey".getBytes(StandardCharsets.US_ASCII);

	/** Rend le mot de passe en clair, ou null pour null. */
	public static String decrypt(String value) throws Exception {
		if (value == null)
			return null;
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
		return new String(cipher.doFinal(Base64.getDecoder().decode(value.trim())), StandardCharsets.UTF_8);
	}
}
