/*
 * Loads API environment settings from a properties resource and validates them, collecting French
 * error messages rather than stopping at the first problem. A subclass supplies the property
 * lookup that may throw. load fills the instance Properties, which the single-argument getter and
 * getCheckedEnvironmentProperty read. checkProperties first loads the shared static passwords
 * table from the file named by the file.sec setting. It then checks each setting through
 * getCheckedEnvironmentProperty, checkEnvironmentValue and checkTypeValue, followed by file,
 * directory, keystore or language checks. load must run before checkProperties, or every lookup
 * returns null.
 */
package lu.solronix.services.jca;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import lu.solronix.services.cci.exceptions.ParameterException;
import lu.solronix.services.encryption.KeystoreHelper;
import lu.solronix.services.log.Log;
import lu.solronix.services.log.LogFactory;
import lu.solronix.services.util.StringExtended;

/**
 * Proprietes d'environnement des Api : chargement et verification des valeurs.
 */
public abstract class ApiEnvironmentProperties {



	/**
	 * Filled by load and read by the single-argument getEnvironmentProperty; each instance has its
	 * own table.
	 */
	Properties environmentProperties=new Properties();

	// EFILE CONNECTION CREDENTIALS

	public static final String EFILE_USER = "efile.userId.Login";

	public static final String EFILE_PASSWORD = "efile.userId.Password";

	/**
	 * Holds the same key string as EFILE_PASSWORD, so both constants reach the same entry.
	 */
	public static final String EFILE_P = "efile.userId.Password";

	public static final String EFILE_APPLICATION_NAME = "efile.application.name";

	public static final String EFILE_CONNECTION_NAME = "efile.connection.name";

	public static final String EFILE_CONNECTION_REMEMBER_ME = "efile.connection.rememberMe";

	public static final String API_CONFIG_XSD_FILE_DIR = "apiConfig.xsd";

	public static final String API_CONFIG_TRANSFERS_XML_FILE = "configTransfers.xml";

	public static final String API_CONFIG_TRANSFERS_XSD_FILE = "configTransfers.xsd";

	public static final String API_WEBSERVICES_DIR = "webservices.dir";

	public static final String API_WEBSERVICES_CONFIG_FILENAME = "webservices.config.filename";

	// Keystore file and its password

	public static final String API_KEYSTORE_PATH = "keystore.path";

	public static final String API_KEYSTORE_PASSWORD = "keystore.password";
	/**
	 * Holds the same key as API_KEYSTORE_PASSWORD; checkProperties looks this key up in the
	 * passwords table, not in environmentProperties.
	 */
	public static final String API_P = "keystore.password";

	// Proxy password
	public static final String API_PP = "proxy.password";

	public static final String API_TMP_DIRECTORY = "tmp.dir";
	
	public static final String API_DIST_DIRECTORY = "dist.dir";
	
	public static final String API_LANG_CD = "lang.code";
	
	public static final String API_CONFIGSBL_CD = "configSBL.code";
	
	public static final String API_MAPPING_SPACE_CODE_CSSF_OPC = "mapping.space.CODE_CSSF_OPC";
	
	public static final String API_MAPPING_SPACE_CODE_CSSF_COMPARTIMENT = "mapping.space.CODE_CSSF_COMPARTIMENT";
	
	public static final String API_MAPPING_SPACE_ORIGINAL_FILENAME = "mapping.space.ORIGINAL_FILENAME";
	
	public static final String API_MAPPING_SPACE_ORIGINAL_LINE = "mapping.space.ORIGINAL_LINE";
	
	public static final String API_MAPPING_SPACE_TYPE_DOC = "mapping.space.TYPE_DOC";
	
	public static final String API_MAPPING_SPACE_TYPE_PROC = "mapping.space.TYPE_PROC";
	
	public static final String API_MAPPING_SPACE_DATE_FIN_PERIODE = "mapping.space.DATE_FIN_PERIODE";
	
	
	public static final String API_VERSION = "api.version";
	
	public static final String API_NAME = "api.name";
	
	public static final String LISTE_DOCS = "liste.docs";
	
	public static final String LISTE_PERDOCS = "liste.perdocs";

	public static final String API_CONFIG_SEND_TPT_TO_FINESTI_FILE = "sendTptToFinesti.xml";

	protected void load(URL url) throws FileNotFoundException,IOException{
		
		// Try-with-resources closes the stream even when parsing fails; open and read errors
		// propagate to the caller.
		try (InputStream in = url.openStream()) {
			this.environmentProperties.load(in);
		}
	}
	
	public static final boolean isEmpty(String value){
		return StringExtended.isStringNull(value);
	}
	
	/**
	 * Subclasses decide how a missing or invalid value is handled for the given flag; the efile
	 * getters below rely on this.
	 */
	abstract String getEnvironmentProperty(String property, boolean throwException) throws ApiException;

	/* Attention si la config n'est pas chargee ou que la propriete n'est pas trouvee */
	protected String getEnvironmentProperty(String key){
		// Properties.getProperty returns null when the key is absent or nothing was loaded, so
		// callers must treat null as empty.
		return this.environmentProperties.getProperty(key);
	}

	public final String getEfileApplicationName(final boolean throwException) throws ApiException {

		return getEnvironmentProperty(EFILE_APPLICATION_NAME, throwException);
	}

	public final String getEfileConnectionName(final boolean throwException) throws ApiException {

		return getEnvironmentProperty(EFILE_CONNECTION_NAME, throwException);
	}
	
	/**
	 * Static, so every instance shares it; each checkProperties call loads it again, adding keys
	 * and overwriting existing ones.
	 */
	public static final Properties passwords = new Properties();
	
	static Log log = LogFactory.getLog( ApiEnvironmentProperties.class);


	public final String checkProperties(final boolean throwException) throws ApiException,Exception {
		
		StringBuffer globalErrorMessage = new StringBuffer();
		
		// On charge le fichier listant les mots de passes.
		
		try{
		// An ApiException from this lookup is only logged, so the checks continue without a
		// passwords table and no error is recorded.
		FileInputStream	secFile = new FileInputStream(Api.getEnvironnementProperty("file.sec"));
		passwords.load(secFile);
		secFile.close();
		}catch (FileNotFoundException e) {
			
			globalErrorMessage.append("Sec file not found !"+e.getMessage());
		} catch (IOException e) {
			globalErrorMessage.append("Error reading Sec file !"+e.getMessage());
		} catch (ApiException  ap) {
			log.info(ap.getMessage() + " => cas normal pour les apis");
		}

		boolean compulsory;
		
		// ApiConfig Xsd file
		StringBuffer localErrorMessage = new StringBuffer();
		compulsory = false;

		// riseException is false, so no ParameterException is thrown here; problems come back
		// through localErrorMessage instead.
		String value = getCheckedEnvironmentProperty(API_CONFIG_XSD_FILE_DIR,File.class, compulsory, false, localErrorMessage);
		if (localErrorMessage.length() > 0) {
			globalErrorMessage.append(localErrorMessage);
		} else {
			// The File.class check only tests existence, so a directory passes it;
			// checkValueTypeFile then rejects it with "ne pointe pas vers un fichier".
			if ( compulsory || (!compulsory && !this.isEmpty(value))){ 

				globalErrorMessage.append(checkValueTypeFile(value));
			}
		}

		// Config Transfers XML file
		localErrorMessage = new StringBuffer();
		compulsory = false;

		value = getCheckedEnvironmentProperty(API_CONFIG_TRANSFERS_XML_FILE,File.class, compulsory, false, localErrorMessage);
		if (localErrorMessage.length() > 0) {
			globalErrorMessage.append(localErrorMessage);
		} else {
			if ( compulsory || (!compulsory && !this.isEmpty(value))){ 

				globalErrorMessage.append(checkValueTypeFile(value));
			}
		}

		// Web services directory
		localErrorMessage = new StringBuffer();
		compulsory = false;

		value = getCheckedEnvironmentProperty(API_WEBSERVICES_DIR,File.class, compulsory, false, localErrorMessage);
		if (localErrorMessage.length() > 0) {
			globalErrorMessage.append(localErrorMessage);
		} else {
			if ( compulsory || (!compulsory && !this.isEmpty(value))){ 

				globalErrorMessage.append(checkValueTypeDirectory(value));
			}
		}

		// Keystore path and password
		localErrorMessage = new StringBuffer();
		// Mandatory: an empty keystore path produces the "DOIT etre definie" message and skips the
		// password check.
		compulsory = true;

		String keystorePath = getCheckedEnvironmentProperty(API_KEYSTORE_PATH,File.class, compulsory, false, localErrorMessage);
		if (localErrorMessage.length() > 0) {
			globalErrorMessage.append(localErrorMessage);
		} else {
			// The password comes from the sec file table and is decrypted before being checked as
			// a compulsory String.
			String keystorePassword = EncryptPropHelper.decrypt( this.passwords.getProperty(API_KEYSTORE_PASSWORD));
			String message=checkEnvironmentValue(API_KEYSTORE_PASSWORD, keystorePassword, String.class,
					compulsory, false);

			if (!isEmpty(message)){
				globalErrorMessage.append(message);
			} else {
				try {
					// Reached only when both path and password passed their checks; any exception
					// message becomes part of the report.
					KeystoreHelper.checkKeystorePassword(new File (keystorePath),keystorePassword);
				} catch (Exception e) {
					globalErrorMessage.append(e.getMessage());
				}
			}

		}

		// Tmp directory
		localErrorMessage = new StringBuffer();
		compulsory = false;

		value = getCheckedEnvironmentProperty(API_TMP_DIRECTORY,File.class, compulsory, false, localErrorMessage);
		if (localErrorMessage.length() > 0) {
			globalErrorMessage.append(localErrorMessage);
		} else {
			if ( compulsory || (!compulsory && !this.isEmpty(value))){ 

				globalErrorMessage.append(checkValueTypeDirectory(value));
			}
		}

		

		// Lang Code
		localErrorMessage = new StringBuffer();
		compulsory = false;

		value = getCheckedEnvironmentProperty(API_LANG_CD,String.class, compulsory, false, localErrorMessage);
		if (localErrorMessage.length() > 0) {
			globalErrorMessage.append(localErrorMessage);
		} else {
			if ( compulsory || (!compulsory && !this.isEmpty(value))){ 

				// Comparison ignores case, so "fr" or "En" pass while "DE" adds an error line.
				if (!"FR".equalsIgnoreCase(getEnvironmentProperty(API_LANG_CD)) && !"EN".equalsIgnoreCase(getEnvironmentProperty(API_LANG_CD))) {
					globalErrorMessage.append(
							"\n* La valeur de la propriete d'environnement '" + API_LANG_CD + "' est incorrecte. Elle doit être egale à 'FR' ou à 'EN'.");
				}
			}
		}



		// With throwException false the report is returned even when it holds errors, so the
		// caller must test the string.
		if (throwException && globalErrorMessage.length() > 1) { throw new ApiException(globalErrorMessage.toString()); }
		
		// An empty string means every check passed; otherwise each error starts with "\n* ",
		// giving one bullet per line.
		return globalErrorMessage.toString();
	}	
	
	/**
	 * Tests existence before type, so a missing path is reported as missing; an existing regular
	 * file gives "ne pointe pas vers un repertoire". An empty result means the path is valid.
	 */
	public final static String checkValueTypeDirectory(String value) {

		File f = new File(value);
		if (!f.exists())
			return "\n* Le repertoire'" + f.getAbsolutePath() + "' n'existe pas.";
		else if (!f.isDirectory()) { return "\n* Le chemin'" + f.getAbsolutePath() + "' ne pointe pas vers un repertoire."; }
		return "";
	}

	public final static String checkValueTypeFile(String value)  {

		File f = new File(value);
		if (!f.exists())
			return "\n* Le fichier'" + f.getAbsolutePath() + "' n'existe pas.";
		else if (!f.isFile()) { return "\n* Le chemin'" + f.getAbsolutePath() + "' ne pointe pas vers un fichier."; }
		return "";
	}

	

	/**
	 * Returns the raw value when the check produces no message, including an empty value that is
	 * not compulsory; otherwise it appends the message to messageError and returns null.
	 */
	public String getCheckedEnvironmentProperty(final String property, final Class<?> type, final boolean compulsory, final boolean riseException,
			final StringBuffer messageError) throws ParameterException {

		final String value = getEnvironmentProperty(property);
		final String message = checkEnvironmentValue(property, value, type, compulsory, riseException);

		if (isEmpty(message))
			return value;
		messageError.append(message);

		return null;
	}

	private String checkEnvironmentValue(final String property, final String value, final Class<?> type, final boolean compulsory,
			final boolean riseException) throws ParameterException {

		String message = "";
		// An empty value is an error only when compulsory; a non-empty value is always
		// type-checked.
		if (isEmpty(value)) {
			if (compulsory)
				message = "\n* La propriete d'environnement '" + property + "' DOIT etre definie!";
		} else
			message = checkTypeValue(property, value, type, riseException);

		// Throwing happens after the message is built, so callers with riseException false get the
		// same text as a return value.
		if (!isEmpty(message) && riseException)
			throw new ParameterException(message);

		return message;
	}

	/**
	 * Dispatches on Class identity; String always passes, and File only checks that the path
	 * exists, whether file or directory. For example, "12a" with Integer.class throws
	 * NumberFormatException and yields the "DOIT être de type" message.
	 */
	protected static String checkTypeValue(String name, final String value, final Class<?> type, final boolean riseException) {

		try {
			if (type == String.class)
				return "";
			if (type == Integer.class) {
				Integer.parseInt(value);
				return "";
			}
			if (type == Long.class) {
				Long.parseLong(value);
				return "";
			}

			if (type == Boolean.class) {
				// Case-insensitive, so "TRUE" passes but "yes" or "1" fail.
				if (!"true".equalsIgnoreCase(value) && !"false".equalsIgnoreCase(value))
					return "\n* La valeur '" + value + "' de la propriete '" + name + "' DOIT être soit à 'true' soit à 'false' !.";
				return "";
			}

			if (type == File.class) {
				final File f = new File(value);
				if (!f.exists())
					return "\n* Le chemin '" + value + "' de la propriete '" + name + "' n'est pas valide.!";
				return "";
			}

			if (type == Class.class) {
				try {
					Class.forName(value);
				} catch (ClassNotFoundException cfe) {
					return "\n* La classe '" + value + "' de la propriete '" + name + "' n'a pas ete trouvee!";
				}
				return "";
			}

			// Any type not listed above, such as Double.class, falls through to this message.
			return "\n* Le type '" + type + "' de la propriete '" + name + "' n'est pas connu!";

		} catch (NumberFormatException nfe) {
			// Catches parse failures from both the Integer and Long branches.
			return "\n* La valeur '" + value + "' de la propriete '" + name + "' DOIT être de type '" + type + "'!";
		}
	}
}
