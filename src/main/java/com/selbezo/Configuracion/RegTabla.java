package com.selbezo.Configuracion;

/**
 * Tabla de la configuración y su nivel en la cadena de tablas (0 es la raíz).
 */
public class RegTabla
{
	private String nombre;
	/**
	 * Levels must run consecutively from 0. Table creation stops at the first missing level.
	 */
	private int nivel;

	public RegTabla(String nombre, int nivel)
	{
		this.nombre = nombre;
		this.nivel = nivel;
	}

	public String getNombre()
	{
		return nombre;
	}

	public int getNivel()
	{
		return nivel;
	}
}
