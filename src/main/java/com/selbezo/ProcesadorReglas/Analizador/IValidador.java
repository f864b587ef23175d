package com.selbezo.ProcesadorReglas.Analizador;

import com.selbezo.Puente.IPuenteOperacionesConDatos;

/**
 * Validador del llamante, que recibe el puente de datos al crear el motor.
 */
public interface IValidador
{
	/**
	 * Receives the data bridge when the engine is created.
	 */
	public void constructor(IPuenteOperacionesConDatos puente);
}
