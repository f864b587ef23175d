/*
 * Loads configuration records from one or more XML files or streams into in-memory lists keyed by
 * element name, and answers every lookup by a linear search over those lists. abrirAlmacenamiento
 * must run first, since every lookup reads the lists it fills, and cerrarAlmacenamiento empties
 * them again. getPrimerElemento and getSiguienteElemento share a single cursor, so two walks over
 * records cannot be interleaved.
 */
package com.selbezo.Configuracion;

import com.selbezo.Utilidades.GestorLog;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Gestor de configuración que lee los elementos tabla, entrada, regla, error y relacionada de ficheros XML.
 */
public class GestorConfiguracionXML implements IGestorConfiguracion
{
	/**
	 * Nombre del elemento (tabla, entrada...) a ArrayList de sus registros en el orden del fichero.
	 */
	private HashMap elementos = new HashMap();

	/**
	 * Recorrido en curso de getPrimerElemento/getSiguienteElemento.
	 */
	private ArrayList recorrido = null;
	private int posicionRecorrido = 0;

	/**
	 * Each parameter is either an InputStream or anything whose toString is a file path. Records
	 * from every parameter accumulate in the same lists. A parameter that fails is logged and
	 * makes the result false, but the remaining parameters are still read, and records added
	 * before the failure stay loaded.
	 */
	public boolean abrirAlmacenamiento(ArrayList parametros)
	{
		boolean Ret = true;
		for (Object parametro : parametros)
		{
			try
			{
				DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
				Element raiz = (parametro instanceof InputStream ? db.parse((InputStream)parametro) : db.parse(new File(parametro.toString()))).getDocumentElement();
				// The "*" tag matches every descendant element at any depth, in document order, so
				// nesting only matters for entrada, which takes its table from its parent element.
				NodeList nodos = raiz.getElementsByTagName("*");
				for (int i = 0; i < nodos.getLength(); i++)
				{
					añadirElemento((Element)nodos.item(i));
				}
			}
			catch (Exception Ex)
			{
				mostrarError("GestorConfiguracionXML", Ex.toString());
				Ret = false;
			}
		}
		return Ret;
	}

	/**
	 * Unknown tag names are ignored. DOM returns an empty string for a missing attribute, so a
	 * missing numeric attribute makes parseInt or parseLong throw, and abrirAlmacenamiento catches
	 * that. Only error on a regla may be empty, and it then means 0, a calculation rule. An
	 * entrada must sit directly inside its tabla element, because the parent's nombre becomes its
	 * table.
	 */
	private void añadirElemento(Element e)
	{
		String nombre = e.getTagName();
		Object registro = null;
		if (nombre.equals("tabla"))
			registro = new RegTabla(e.getAttribute("nombre"), Integer.parseInt(e.getAttribute("nivel")));
		else if (nombre.equals("entrada"))
			registro = new RegEntrada(e.getAttribute("nombre"), ((Element)e.getParentNode()).getAttribute("nombre"), e.getAttribute("tipo"), e.getAttribute("inicial"));
		else if (nombre.equals("regla"))
			registro = new RegRegla(Long.parseLong(e.getAttribute("id")), e.getAttribute("nombre"), e.getAttribute("partida"), Integer.parseInt(e.getAttribute("tipo")),
				e.getAttribute("expresion"), e.getAttribute("error").isEmpty() ? 0 : Long.parseLong(e.getAttribute("error")), e.getAttribute("discriminante"));
		else if (nombre.equals("error"))
			registro = new RegError(Long.parseLong(e.getAttribute("codigo")), e.getAttribute("id"), e.getAttribute("mensaje"));
		else if (nombre.equals("relacionada"))
			registro = new RegRelacionada(e.getAttribute("campo"), e.getAttribute("partida"));
		if (registro != null) lista(nombre).add(registro);
	}

	/**
	 * Creates an empty list on first use, so a lookup on a name never loaded returns an empty
	 * result instead of failing.
	 */
	private ArrayList lista(String nombreElemento)
	{
		if (!elementos.containsKey(nombreElemento)) elementos.put(nombreElemento, new ArrayList());
		return (ArrayList)elementos.get(nombreElemento);
	}

	public boolean cerrarAlmacenamiento()
	{
		elementos.clear();
		recorrido = null;
		return true;
	}

	public void mostrarError(String Origen, String Mensaje)
	{
		GestorLog.mostrarERROR(Origen + " : " + Mensaje);
	}

	/**
	 * Like the other lookups, returns the first match in load order, or null; a later record with
	 * the same key is never returned.
	 */
	public RegEntrada getEntrada(String nombreSeccion)
	{
		for (Object o : lista("entrada"))
		{
			if (((RegEntrada)o).getNombre().equals(nombreSeccion)) return (RegEntrada)o;
		}
		return null;
	}

	public RegError getError(long codigoMens)
	{
		for (Object o : lista("error"))
		{
			if (((RegError)o).getCodigo() == codigoMens) return (RegError)o;
		}
		return null;
	}

	public RegError getError(int codigoMens)
	{
		return getError((long)codigoMens);
	}

	public RegError getError(String idError)
	{
		for (Object o : lista("error"))
		{
			if (((RegError)o).getId().equals(idError)) return (RegError)o;
		}
		return null;
	}

	public RegTabla getTablaNivel(int nivel)
	{
		for (Object o : lista("tabla"))
		{
			if (((RegTabla)o).getNivel() == nivel) return (RegTabla)o;
		}
		return null;
	}

	public RegTabla getTabla(String nombreTabla)
	{
		for (Object o : lista("tabla"))
		{
			if (((RegTabla)o).getNombre().equals(nombreTabla)) return (RegTabla)o;
		}
		return null;
	}

	/**
	 * Null for an unknown table; otherwise the names of the entries whose parent was that table,
	 * in load order, possibly none.
	 */
	public ArrayList getCamposDeTabla(String NombreTabla)
	{
		if (getTabla(NombreTabla) == null) return null;
		ArrayList campos = new ArrayList();
		for (Object o : lista("entrada"))
		{
			if (((RegEntrada)o).getTabla().equals(NombreTabla)) campos.add(((RegEntrada)o).getNombre());
		}
		return campos;
	}

	public RegRegla getRegla(long idRegla)
	{
		for (Object o : lista("regla"))
		{
			if (((RegRegla)o).getId() == idRegla) return (RegRegla)o;
		}
		return null;
	}

	public RegRegla getRegla(int idRegla)
	{
		return getRegla((long)idRegla);
	}

	public RegRegla getRegla(String nombreRegla)
	{
		for (Object o : lista("regla"))
		{
			if (((RegRegla)o).getNombre().equals(nombreRegla)) return (RegRegla)o;
		}
		return null;
	}

	/**
	 * Matches whole whitespace-separated terms, so partida BASE matches the expression "* BASE
	 * 0.21" but not one containing only BASE2.
	 */
	public ArrayList getReglasDePartida(String partida)
	{
		// Reglas cuya expresión contiene la partida como un término
		ArrayList reglas = new ArrayList();
		for (Object o : lista("regla"))
		{
			if (Arrays.asList(((RegRegla)o).getExpresion().trim().split("\\s+")).contains(partida)) reglas.add(o);
		}
		return reglas;
	}

	/**
	 * Each Integer tipo key maps to its rules in load order; tipos with no matching rule have no
	 * key.
	 */
	public HashMap getReglasDePartidaClasificadas(String partida)
	{
		HashMap clasificadas = new HashMap();
		for (Object o : getReglasDePartida(partida))
		{
			Integer tipo = Integer.valueOf(((RegRegla)o).getTipo());
			if (!clasificadas.containsKey(tipo)) clasificadas.put(tipo, new ArrayList());
			((ArrayList)clasificadas.get(tipo)).add(o);
		}
		return clasificadas;
	}

	public RegRelacionada getRelacionada(String idCampo)
	{
		for (Object o : lista("relacionada"))
		{
			if (((RegRelacionada)o).getCampo().equals(idCampo)) return (RegRelacionada)o;
		}
		return null;
	}

	/**
	 * The stored list itself is walked, not a copy, so records loaded during the walk can show up
	 * in it.
	 */
	public Object getPrimerElemento(String nivel)
	{
		recorrido = lista(nivel);
		posicionRecorrido = 0;
		return getSiguienteElemento();
	}

	public Object getSiguienteElemento()
	{
		// Null ends the walk, both before any getPrimerElemento and after the last record.
		if (recorrido == null || posicionRecorrido >= recorrido.size()) return null;
		return recorrido.get(posicionRecorrido++);
	}
}
