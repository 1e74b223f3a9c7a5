package lu.solronix.services.log;

import java.util.logging.Logger;

/**
 * Journal d'une classe, ecrit par java.util.logging.
 */
public class Log {

	private final Logger logger;

	Log(String name) {
		this.logger = Logger.getLogger(name);
	}

	public void info(String message) {
		this.logger.info(message);
	}
}
