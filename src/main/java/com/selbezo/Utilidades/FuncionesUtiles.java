package com.selbezo.Utilidades;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

public class FuncionesUtiles
{
	public static boolean fileExists(String ruta)
	{
		return new File(ruta).exists();
	}

	public static String Object2String(Object valor)
	{
		// Null becomes an empty string, and anything else becomes its toString.
		return valor == null ? "" : valor.toString();
	}

	/**
	 * Las entradas del mapa ordenadas por clave, o null para un mapa nulo.
	 */
	public static ArrayList HashMap2ArrayList(HashMap mapa)
	{
		if (mapa == null) return null;
		// TreeMap sorts by natural key order. Keys of mixed types, or a null key, throw.
		return new ArrayList(new TreeMap(mapa).entrySet());
	}
}
