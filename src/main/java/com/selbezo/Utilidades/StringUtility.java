package com.selbezo.Utilidades;

import java.util.regex.Pattern;

public class StringUtility
{
	/**
	 * Parte el texto por el separador tomado literalmente.
	 */
	public static String[] split(String texto, String separador)
	{
		// For example split("a.b", ".") gives a and b, not a regular-expression split. Trailing
		// empty parts are dropped, as with String.split.
		return texto.split(Pattern.quote(separador));
	}
}
