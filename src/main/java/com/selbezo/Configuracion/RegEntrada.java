package com.selbezo.Configuracion;

/**
 * Entrada (partida) de la configuración: su nombre, la tabla que la contiene, su tipo y su valor inicial.
 */
public class RegEntrada
{
	private String nombre;
	private String tabla;
	/**
	 * DOBLE and LOGICO are read specially elsewhere. Any other type is handled as text and stored
	 * as VARCHAR(255).
	 */
	private String tipoDato;
	private String valorInicial;

	public RegEntrada(String nombre, String tabla, String tipoDato, String valorInicial)
	{
		this.nombre = nombre;
		this.tabla = tabla;
		this.tipoDato = tipoDato;
		this.valorInicial = valorInicial;
	}

	public String getNombre()
	{
		return nombre;
	}

	public String getTabla()
	{
		return tabla;
	}

	public String getTipoDato()
	{
		return tipoDato;
	}

	public String getValorInicial()
	{
		return valorInicial;
	}
}
