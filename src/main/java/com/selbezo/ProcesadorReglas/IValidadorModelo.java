package com.selbezo.ProcesadorReglas;

import com.selbezo.Puente.IPuenteOperacionesConDatos;

/**
 * Validador del modelo, que recibe el puente de datos al crear el motor.
 */
public interface IValidadorModelo
{
	/**
	 * In ProcesadorReglas, this replaces the bridge obtained from GestorPrincipal.
	 */
	public void constructor(IPuenteOperacionesConDatos puente);
}
