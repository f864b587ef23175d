package com.selbezo.Utilidades;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * Ficheros auxiliares: tablas de consulta cuyos registros llevan clave y valor.
 */
public class GestorDatosXml extends GestorDatosBase
{
	/**
	 * El valor del registro de esa clave, o null si no hay.
	 */
	public String getRegistro(String tabla, String clave)
	{
		ArrayList registros = getTabla(tabla);
		if (registros == null) return null;
		for (Object o : registros)
		{
			// The first record with that key wins. A null clave throws.
			if (clave.equals(((HashMap)o).get("clave"))) return (String)((HashMap)o).get("valor");
		}
		return null;
	}

	public ArrayList getTabla(String tabla)
	{
		return getTabla(tabla, false);
	}

	public ArrayList getTabla(String tabla, boolean sinDuplicidad)
	{
		return getTablaFiltrada(tabla, null, null, sinDuplicidad);
	}

	/**
	 * Registros cuyo atributo campo vale criterio (todos con campo null). Sin duplicidad salen ordenados por clave, uno por clave.
	 */
	public ArrayList getTablaFiltrada(String tabla, String campo, String criterio, boolean sinDuplicidad)
	{
		ArrayList registros = (ArrayList)tablas.get(tabla);
		// An unknown table gives null, not an empty list.
		if (registros == null) return null;
		ArrayList resultado = new ArrayList();
		TreeMap porClave = new TreeMap();
		for (Object o : registros)
		{
			HashMap registro = (HashMap)o;
			// The comparison is string equality. A null criterio with a non-null campo throws.
			if (campo != null && !criterio.equals(registro.get(campo))) continue;
			// The first record per key is kept, and keys sort as strings. For example 28, 08, 41
			// come out as 08, 28, 41.
			if (sinDuplicidad) porClave.putIfAbsent(FuncionesUtiles.Object2String(registro.get("clave")), registro);
			else resultado.add(registro);
		}
		if (sinDuplicidad) resultado.addAll(porClave.values());
		return resultado;
	}
}
