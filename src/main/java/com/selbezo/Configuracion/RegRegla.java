package com.selbezo.Configuracion;

/**
 * Regla de la configuración. Error 0 es una regla de cálculo; otro valor, una de validación con ese código de error.
 */
public class RegRegla
{
	private long id;
	private String nombre;
	private String partida;
	/**
	 * The processor can filter rules by this type. A filter value of 0, or an empty filter list,
	 * lets every type run.
	 */
	private int tipo;
	/**
	 * A prefix expression whose terms are separated by whitespace.
	 */
	private String expresion;
	private long error;
	/**
	 * An empty discriminante makes the rule apply whatever discriminant is active.
	 */
	private String discriminante;

	public RegRegla(long id, String nombre, String partida, int tipo, String expresion, long error, String discriminante)
	{
		this.id = id;
		this.nombre = nombre;
		this.partida = partida;
		this.tipo = tipo;
		this.expresion = expresion;
		this.error = error;
		this.discriminante = discriminante;
	}

	public long getId()
	{
		return id;
	}

	public String getNombre()
	{
		return nombre;
	}

	public String getPartida()
	{
		return partida;
	}

	public int getTipo()
	{
		return tipo;
	}

	public String getExpresion()
	{
		return expresion;
	}

	public long getError()
	{
		return error;
	}

	public String getDiscriminante()
	{
		return discriminante;
	}
}
