package com.selbezo.Utilidades;

import java.util.logging.Logger;

/**
 * Salida de los mensajes del motor a un Logger de java.util.logging, que el llamante puede sustituir.
 */
public class GestorLog
{
	/**
	 * Static, so replacing it affects every motor.
	 */
	private static Logger logger = Logger.getLogger("com.selbezo.Motor");

	public static boolean setLogger(Logger nuevoLogger)
	{
		// Null is refused and the current logger is kept.
		if (nuevoLogger == null) return false;
		logger = nuevoLogger;
		return true;
	}

	public static void mostrarERROR(String mensaje)
	{
		logger.severe(mensaje);
	}

	public static void mostrarWARNING(String mensaje)
	{
		logger.warning(mensaje);
	}

	public static void mostrarINFO(String mensaje)
	{
		logger.info(mensaje);
	}
}
