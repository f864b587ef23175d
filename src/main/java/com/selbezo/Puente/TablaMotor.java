/*
 * Holds one table's in-memory state as a tree node: its name, the key of the active record and
 * that record's 1-based position, the data and state maps of that record, and a flag for unsaved
 * changes. PuenteOperacionesConDatos sets all of these. A key of 0 means there is no active
 * record, and then both maps are null.
 */
package com.selbezo.Puente;

import com.selbezo.Utilidades.NodoArbol;

import java.util.HashMap;

/**
 * Nodo de una tabla en memoria: su registro activo (datos y estados), su clave y su posición.
 */
public class TablaMotor extends NodoArbol
{
	private String nombre;
	private long claveActiva = 0;
	private long posicion = 0;
	private HashMap rsDatos = null;
	private HashMap rsEstados = null;
	private boolean modificado = false;

	public TablaMotor(String nombre)
	{
		this.nombre = nombre;
	}

	public String getNombre()
	{
		return nombre;
	}

	public String getNombreEstados()
	{
		// For example, CLIENTE has its states in CLIENTE_ESTADOS.
		return nombre + "_ESTADOS";
	}

	public long getClaveActiva()
	{
		return claveActiva;
	}

	public void setClaveActiva(long claveActiva)
	{
		this.claveActiva = claveActiva;
	}

	public long getPosicion()
	{
		return posicion;
	}

	public void setPosicion(long posicion)
	{
		this.posicion = posicion;
	}

	public HashMap getRsDatos()
	{
		return rsDatos;
	}

	public void setRsDatos(HashMap rsDatos)
	{
		this.rsDatos = rsDatos;
	}

	public HashMap getRsEstados()
	{
		return rsEstados;
	}

	public void setRsEstados(HashMap rsEstados)
	{
		this.rsEstados = rsEstados;
	}

	public boolean getModificado()
	{
		return modificado;
	}

	public void setModificado(boolean modificado)
	{
		this.modificado = modificado;
	}
}
