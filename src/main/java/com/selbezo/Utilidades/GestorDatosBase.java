package com.selbezo.Utilidades;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * Base de los gestores de ficheros XML de tablas: cada tabla es una lista de registros y cada registro
 * un HashMap con sus atributos.
 */
public abstract class GestorDatosBase
{
	/**
	 * Nombre de tabla a ArrayList de registros.
	 */
	protected HashMap tablas = new HashMap();

	/**
	 * Carga el XML. El fichero general empieza de cero; el específico añade tablas y sustituye las del mismo nombre.
	 */
	public boolean setInputStream(InputStream is, boolean general)
	{
		// The caller's stream is closed here in every case.
		try (InputStream entrada = is)
		{
			NodeList nodosTabla = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(entrada).getElementsByTagName("tabla");
			// Parsing has already succeeded at this point, so a malformed file leaves the earlier
			// tables in place.
			if (general) tablas = new HashMap();
			for (int i = 0; i < nodosTabla.getLength(); i++)
			{
				Element tabla = (Element)nodosTabla.item(i);
				ArrayList registros = new ArrayList();
				// Finds registro elements at any depth under the table.
				NodeList nodosRegistro = tabla.getElementsByTagName("registro");
				for (int j = 0; j < nodosRegistro.getLength(); j++)
				{
					HashMap registro = new HashMap();
					NamedNodeMap atributos = nodosRegistro.item(j).getAttributes();
					for (int k = 0; k < atributos.getLength(); k++)
					{
						// Every attribute is stored as a string.
						registro.put(atributos.item(k).getNodeName(), atributos.item(k).getNodeValue());
					}
					registros.add(registro);
				}
				// A later table with the same name replaces the earlier one, whether it comes from
				// the same file or the specific one.
				tablas.put(tabla.getAttribute("nombre"), registros);
			}
			return true;
		}
		catch (Exception Ex)
		{
			GestorLog.mostrarERROR("GestorDatosBase::setInputStream : " + Ex.toString());
			return false;
		}
	}

	public boolean setInputStream(InputStream is)
	{
		return setInputStream(is, true);
	}

	public boolean setFichero(String ruta, boolean general)
	{
		try
		{
			// setInputStream takes over the stream and closes it.
			return setInputStream(new FileInputStream(ruta), general);
		}
		catch (Exception Ex)
		{
			GestorLog.mostrarERROR("GestorDatosBase::setFichero : " + Ex.toString());
			return false;
		}
	}

	public boolean setFichero(String ruta)
	{
		return setFichero(ruta, true);
	}
}
