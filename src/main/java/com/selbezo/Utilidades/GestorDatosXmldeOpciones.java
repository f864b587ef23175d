package com.selbezo.Utilidades;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Opciones: cada opción es una tabla y cada uno de sus valores un registro.
 */
public class GestorDatosXmldeOpciones extends GestorDatosXml
{
	public ArrayList getOpcion(String nombre)
	{
		ArrayList registros = getTabla(nombre);
		if (registros == null) return null;
		ArrayList valores = new ArrayList();
		for (Object o : registros)
		{
			// A record without valor adds null. Values keep the file's order.
			valores.add(((HashMap)o).get("valor"));
		}
		return valores;
	}
}
