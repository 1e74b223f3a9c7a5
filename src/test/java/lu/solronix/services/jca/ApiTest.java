/*
 * Unit tests for loading and checking the environment. Each test writes a properties file into a
 * temporary folder and loads it through Api.loadEnvironnement, which also makes it the current
 * environment. The tests then check single property reads, the whole-environment report, the
 * checks of a property against a type, and the file and directory path checks. Reports are matched
 * on French message fragments, so changing the wording of those messages breaks these assertions.
 */
package lu.solronix.services.jca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import lu.solronix.services.cci.exceptions.ParameterException;

public class ApiTest {

	/** Chiffres avec la cle de EncryptPropHelper : "motDePasseApi" et "mauvais". */
	private static final String GOOD_PASSWORD = "hR2YLUr+h7j+ypTBPWIYGg==";
	/**
	 * Only the first matches the password used to store the keystore in checksWholeEnvironment, so
	 * the second makes the keystore fail to open.
	 */
	private static final String WRONG_PASSWORD = "zzEdJhz8kK22p9JuAwVmkq==";

	/**
	 * TemporaryFolder creates a fresh directory before each test and deletes it afterwards, so
	 * files from write never leak between tests.
	 */
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * Writes the content as UTF-8 under the temporary root, replacing any earlier file of the same
	 * name.
	 */
	private File write(String name, String content) throws Exception {
		File f = new File(dir.getRoot(), name);
		Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	/**
	 * Each call reuses the name api.properties and overwrites the previous file; the returned Api
	 * also becomes the current environment for the static getter.
	 */
	private Api load(String content) throws Exception {
		return Api.loadEnvironnement(write("api.properties", content).toURI().toURL());
	}

	@Test
	public void loadsAndReadsEnvironment() throws Exception {
		Api api = load("efile.application.name=App\n");
		assertEquals("App", api.getEfileApplicationName(true));
		assertEquals("App", api.getEfileApplicationName(false));
		// An absent key gives null when no exception is requested.
		assertNull(api.getEfileConnectionName(false));
		try {
			// With true, the absent key raises ApiException, and its message names the key.
			api.getEfileConnectionName(true);
			fail();
		} catch (ApiException e) {
			assertTrue(e.getMessage().contains(ApiEnvironmentProperties.EFILE_CONNECTION_NAME));
		}
		// The static getter reads the environment most recently loaded.
		assertEquals("App", Api.getEnvironnementProperty("efile.application.name"));
	}

	@Test
	public void checksWholeEnvironment() throws Exception {
		File keystore = new File(dir.getRoot(), "api.p12");
		KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
		// Loading with null initialises an empty keystore, which can then be stored with the
		// password.
		ks.load(null, null);
		try (FileOutputStream out = new FileOutputStream(keystore)) {
			ks.store(out, "motDePasseApi".toCharArray());
		}
		// base ends with file.sec= so each case appends its own sec file path.
		String base = "keystore.path=" + keystore + "\ntmp.dir=" + dir.getRoot() + "\nfile.sec=";
		write("good.sec", "keystore.password=" + GOOD_PASSWORD);
		write("wrong.sec", "keystore.password=" + WRONG_PASSWORD);

		assertEquals("", load(base + dir.getRoot() + "/good.sec\nlang.code=en\n").checkProperties(false));

		// Three faults at once: the wrong password, a missing webservices.dir and DE as lang.code;
		// the report gathers all of them.
		Api faulty = load(base + dir.getRoot() + "/wrong.sec\nlang.code=DE\nwebservices.dir=" + dir.getRoot() + "/absent\n");
		String report = faulty.checkProperties(false);
		assertTrue(report, report.contains("Le keystore '" + keystore.getAbsolutePath() + "' ne s'ouvre pas"));
		assertTrue(report, report.contains("'webservices.dir' n'est pas valide"));
		assertTrue(report, report.contains("'lang.code' est incorrecte"));
		try {
			// With true, the same report is thrown as the ApiException message.
			faulty.checkProperties(true);
			fail();
		} catch (ApiException e) {
			assertEquals(report, e.getMessage());
		}

		report = load("lang.code=FR\n").checkProperties(false);
		// The exact match shows that FR is accepted and that keystore.path is the only error left.
		assertEquals("\n* La propriete d'environnement 'keystore.path' DOIT etre definie!", report);
	}

	@Test
	public void checksPropertyAgainstType() throws Exception {
		// Each key drives one case of the type check: a valid integer and class, non-numeric text,
		// non-boolean text, a missing file, an unknown class, a Double type reported as unknown,
		// and an undefined key.
		Api api = load("n=12\nbad=12a\nb=vrai\nf=" + dir.getRoot() + "/absent\nc=java.lang.String\nmissing=no.Such\nx=1.5\n");
		StringBuffer errors = new StringBuffer();
		// Valid values come back as the raw string and add nothing to errors.
		assertEquals("12", api.getCheckedEnvironmentProperty("n", Integer.class, true, false, errors));
		assertEquals("java.lang.String", api.getCheckedEnvironmentProperty("c", Class.class, true, false, errors));
		assertEquals("", errors.toString());

		// Each failure returns null and appends a message to the shared buffer instead of
		// throwing.
		assertNull(api.getCheckedEnvironmentProperty("bad", Integer.class, true, false, errors));
		assertNull(api.getCheckedEnvironmentProperty("b", Boolean.class, true, false, errors));
		assertNull(api.getCheckedEnvironmentProperty("f", File.class, true, false, errors));
		assertNull(api.getCheckedEnvironmentProperty("missing", Class.class, true, false, errors));
		assertNull(api.getCheckedEnvironmentProperty("x", Double.class, true, false, errors));
		assertNull(api.getCheckedEnvironmentProperty("empty", String.class, true, false, errors));
		String[] messages = { "'12a' de la propriete 'bad' DOIT être de type", "'vrai' de la propriete 'b' DOIT être soit",
				"de la propriete 'f' n'est pas valide", "La classe 'no.Such'", "de la propriete 'x' n'est pas connu",
				"'empty' DOIT etre definie" };
		for (String message : messages)
			assertTrue(errors.toString(), errors.toString().contains(message));

		try {
			// With the last flag true, a bad value throws ParameterException naming the key.
			api.getCheckedEnvironmentProperty("bad", Integer.class, true, true, new StringBuffer());
			fail();
		} catch (ParameterException e) {
			assertTrue(e.getMessage().contains("'bad'"));
		}
	}

	@Test
	public void checksPath() throws Exception {
		String file = write("a.txt", "a").getPath();
		String directory = dir.getRoot().getPath();
		String missing = directory + "/absent";
		// Both path checks return an empty string on success and an error message otherwise; a
		// missing path fails both with 'n'existe pas'.
		assertEquals("", ApiEnvironmentProperties.checkValueTypeFile(file));
		assertTrue(ApiEnvironmentProperties.checkValueTypeFile(directory).contains("ne pointe pas vers un fichier"));
		assertTrue(ApiEnvironmentProperties.checkValueTypeFile(missing).contains("n'existe pas"));
		assertEquals("", ApiEnvironmentProperties.checkValueTypeDirectory(directory));
		assertTrue(ApiEnvironmentProperties.checkValueTypeDirectory(file).contains("ne pointe pas vers un repertoire"));
		assertTrue(ApiEnvironmentProperties.checkValueTypeDirectory(missing).contains("n'existe pas"));
	}
}
