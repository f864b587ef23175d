package com.selbezo.Configuracion;

/**
 * Campo de arrastre y la partida relacionada con él.
 */
public class RegRelacionada
{
	private String campo;
	/**
	 * Lookups by campo return the first match in file order.
	 */
	private String partida;

	public RegRelacionada(String campo, String partida)
	{
		this.campo = campo;
		this.partida = partida;
	}

	public String getCampo()
	{
		return campo;
	}

	public String getPartida()
	{
		return partida;
	}
}
