/*
 * Declares everything the engine needs from its data layer through one object. It covers adding
 * and deleting records, moving the active record of a table chosen by name, and reading or writing
 * single fields (partidas) together with their state values. It also covers flush, commit and
 * rollback, lookups in auxiliary key/value tables, and switches that change caching, state-table
 * handling and deletion. In PuenteOperacionesConDatos, positions start at 1 and 0 means there is
 * no active record or the move failed.
 */
package com.selbezo.Puente;

import com.selbezo.OrigenDatos.IOrigenDatos;
import com.selbezo.Utilidades.NodoArbol;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Puente entre el motor y el origen de datos: registros activos de cada tabla, navegación y persistencia.
 */
public interface IPuenteOperacionesConDatos
{
	/**
	 * A negative forzarIdInf takes the parent id from the parent table's active record. Zero or
	 * more is stored as the parent id as given. PuenteOperacionesConDatos returns the new id, or
	 * -1 on failure.
	 */
	public long añadirRegistro(String nombreTabla, long forzarIdInf);
	public boolean borrarRegistros(String nombreTabla);
	/**
	 * With only a name, deletes the active record and returns the position the table moves to.
	 * With an id, deletes that record and reports success.
	 */
	public long borrarRegistro(String nombreTabla);
	public boolean borrarRegistro(String nombreTabla, long idFisico);
	public long limpiarBD();
	public long obtenerIdUnicoTabla(String nombreTabla);

	public long recordCount(String nombreTabla);
	public long getPosicion(String nombreTabla);
	/**
	 * Positions run from 1 to recordCount. Anything outside that range returns 0 and leaves the
	 * active record as it was.
	 */
	public long move(String nombreTabla, long posicion);
	public long moveFirst(String nombreTabla);
	public long moveLast(String nombreTabla);
	public long moveNext(String nombreTabla);
	public long movePrevious(String nombreTabla);
	public boolean moveIdFisico(long idFisico, String nombreTabla);

	public Object obtenerPartida(String nombrePartida);
	public int obtenerEstadoPartida(String nombrePartida);
	public boolean establecerPartida(String nombrePartida, Object valor, int estado);
	public HashMap obtenerRegistroDatosTablaMotor(String nombreTabla);
	public HashMap obtenerRegistroEstadosTablaMotor(String nombreTabla);

	public TablaMotor obtenerNodoTabla(String nombreTabla);
	public NodoArbol getArbolDatos();
	public TablaMotor getNodoPrincipal();
	public void setNodoPrincipal(TablaMotor nodo);

	public String getRegistroFicherosAuxiliares(String tabla, String clave);
	public ArrayList getTablaFicherosAuxiliares(String tabla);
	public ArrayList getTablaFicherosAuxiliares(String tabla, boolean sinDuplicidad);
	public ArrayList getTablaFiltradaFicherosAuxiliares(String tabla, String campo, String criterio, boolean sinDuplicidad);

	public boolean abrirConexionOrigenDatos();
	public boolean abrirConexionOrigenDatos(Connection conexion);
	public IOrigenDatos getOrigenDatos();
	public ResultSet ejecutaSQL(String sql);
	/**
	 * Writes pending changes of this table and every table below it in the chain, except tables
	 * named in setflushCacheExcept.
	 */
	public boolean flush(String nombreTabla);
	public void setflushCacheExcept(ArrayList nombreTablas);
	public boolean commitDataBase();
	public boolean rollbackDataBase();

	/**
	 * Ids of the records of nombreTabla whose parent id is idInf. These are cached only while
	 * setTablaIdInfCacheHabilitada(true) is in force.
	 */
	public ArrayList correspondenciaIDLogicoIDFisico(String nombreTabla, long idInf);
	public boolean limpiarcorrespondenciaIDLogicoIDFisico();
	public void setTablaIdInfCacheHabilitada(boolean habilitar);
	public boolean getTablaIdInfCacheHabilitada();
	public void setIgnorarRegistrosDeEstados(boolean ignorar);
	public boolean getIgnorarRegistrosDeEstados();
	public void setBorradoEstatico(boolean borradoEstatico);
	public boolean getBorradoEstatico();
	public void setOdTieneReglasDeIntegridad(boolean tieneReglas);
	public boolean getOdTieneReglasDeIntegridad();
}
