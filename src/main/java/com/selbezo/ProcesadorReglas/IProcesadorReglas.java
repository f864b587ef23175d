/*
 * Declares the rule processor the engine drives. It applies a changed value and runs the rules
 * that depend on it, validates a table, and filters rules by type and discriminant. It also reads
 * back the errors, the affected fields and the previous values from the last run, and can carry a
 * monitor as an IMotorSourceEvent.
 */
package com.selbezo.ProcesadorReglas;

import com.selbezo.util.monitor.IMotorSourceEvent;

import java.util.ArrayList;
import java.util.HashMap;

public interface IProcesadorReglas extends IMotorSourceEvent
{
	public boolean partidaModificada(String nombrePartida, Object valor);
	public boolean chequear(String nombreTabla, boolean todos);
	public void setTipoReglaBusqueda(int tipo);
	public int getTipoReglaBusqueda();
	public ArrayList getListaTipoReglasBusqueda();
	public void setListaTipoReglasBusqueda(ArrayList lista);
	public void setDiscriminante(String valor);
	public String getDiscriminante();
	public ArrayList getListaErroresEnReglas();
	public ArrayList getListaPartidasAfectadasEnUnaEjecucion();
	public HashMap getMapaPartidasAfectadasEnUnaEjecucion();
	public Object obtenerValorAnteriorPartida(String nombrePartida);
	public Object obtenerEstadoAnteriorPartida(String nombrePartida);
	public boolean establecerDatosExportacionPartida(String nombrePartida, Object valor, boolean estado);
}
