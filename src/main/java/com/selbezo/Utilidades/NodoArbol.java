package com.selbezo.Utilidades;

import java.util.ArrayList;

/**
 * Nodo de un árbol con su padre y sus hijos.
 */
public class NodoArbol
{
	private NodoArbol padre = null;
	private ArrayList hijos = new ArrayList();

	public NodoArbol getPadre()
	{
		return padre;
	}

	public ArrayList getHijos()
	{
		// Returns the live list, not a copy.
		return hijos;
	}

	public void addHijo(NodoArbol hijo)
	{
		hijo.padre = this;
		hijos.add(hijo);
	}
}
