package com.selbezo.Configuracion;

/**
 * Mensaje de error de la configuración, con su código y su identificador.
 */
public class RegError
{
	private long codigo;
	/**
	 * The id is a text key, an alternative to codigo when looking up an error.
	 */
	private String id;
	private String mensaje;

	public RegError(long codigo, String id, String mensaje)
	{
		this.codigo = codigo;
		this.id = id;
		this.mensaje = mensaje;
	}

	public long getCodigo()
	{
		return codigo;
	}

	public String getId()
	{
		return id;
	}

	public String getMensaje()
	{
		return mensaje;
	}
}
