package lu.solronix.services.log;

/**
 * Donne le journal d'une classe.
 */
public class LogFactory {

	public static Log getLog(Class<?> clazz) {
		return new Log(clazz.getName());
	}
}
