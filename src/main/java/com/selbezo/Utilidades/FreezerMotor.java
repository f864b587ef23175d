package com.selbezo.Utilidades;

import com.selbezo.Motor.IMotor;

/**
 * Componente que la factoría crea sobre el motor ya construido.
 */
public class FreezerMotor
{
	private IMotor motor;

	/**
	 * Keeps the motor it is given and does nothing else here.
	 */
	public FreezerMotor(IMotor motor)
	{
		this.motor = motor;
	}
}
