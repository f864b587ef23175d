/*
 * Keeps one TablaMotor per configured level, linked as a single chain from level 0. Each node
 * holds its table's active record as data and state maps. A table's records are the ids whose
 * parent id equals the parent table's active key; they are read from origenDatos and can be cached
 * under "table:parentId". Moving to a record first writes back the one being left if it is
 * modified, then loads the new one and puts every child table on its first record, so each move
 * cascades down the chain. Field writes happen at once or are deferred until a move or flush.
 * Rollback clears the id cache and rereads each active record.
 */
package com.selbezo.Puente;

import com.selbezo.Configuracion.IGestorConfiguracion;
import com.selbezo.Configuracion.RegEntrada;
import com.selbezo.Configuracion.RegTabla;
import com.selbezo.Motor.GestorPrincipal;
import com.selbezo.OrigenDatos.IOrigenDatos;
import com.selbezo.Utilidades.FuncionesUtiles;
import com.selbezo.Utilidades.GestorDatosXml;
import com.selbezo.Utilidades.NodoArbol;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Puente entre el motor y el origen de datos. Cada tabla es un nodo TablaMotor de una cadena (nivel 0 la raíz)
 * que guarda su registro activo; los registros de una tabla son los que cuelgan del registro activo de su padre.
 */
public class PuenteOperacionesConDatos implements IPuenteOperacionesConDatos
{
	private GestorPrincipal gp;
	private IGestorConfiguracion configuracion;
	private IOrigenDatos origenDatos;
	/**
	 * arbolDatos is always the level-0 node. nodoPrincipal is where name lookups start, so tables
	 * above it cannot be found by name.
	 */
	private TablaMotor arbolDatos = null;
	private TablaMotor nodoPrincipal = null;

	/**
	 * Listas de IDs por "tabla:idInf", guardadas solo con la cache habilitada.
	 */
	private HashMap cacheIds = new HashMap();
	/**
	 * Names of tables whose pending changes flush skips. Their child tables are still flushed.
	 */
	private ArrayList flushCacheExcept = new ArrayList();
	private boolean tablaIdInfCacheHabilitada = false;
	/**
	 * When true, the *_ESTADOS tables are never read, written, inserted into or deleted from, and
	 * loaded state maps are empty.
	 */
	private boolean ignorarRegistrosDeEstados = false;
	/**
	 * When true, deleting the active record leaves the table with no active record instead of
	 * moving to a neighbouring record.
	 */
	private boolean borradoEstatico = false;
	/**
	 * When true, deleting a record does not delete the records below it first; the data source's
	 * own rules are left to handle them.
	 */
	private boolean odTieneReglasDeIntegridad = false;

	public PuenteOperacionesConDatos(GestorPrincipal gp, String ruta, String usuario, String clave) throws Exception
	{
		iniciar(gp);
		// The chain is built before the storage is opened, so a failed open still throws after the
		// nodes exist.
		if (!origenDatos.abrirAlmacenamiento()) throw new Exception("Imposible abrir el origen de datos " + ruta);
	}

	public PuenteOperacionesConDatos(GestorPrincipal gp, Connection conexion) throws Exception
	{
		iniciar(gp);
		if (!origenDatos.abrirAlmacenamiento(conexion)) throw new Exception("Imposible abrir el origen de datos");
	}

	private void iniciar(GestorPrincipal gp)
	{
		this.gp = gp;
		// Components are looked up by configuration key in gp. A component of the wrong type fails
		// here with a ClassCastException.
		configuracion = (IGestorConfiguracion)gp.getClass("ClaseGestorConfiguracion");
		origenDatos = (IOrigenDatos)gp.getClass("ClaseOrigenDatos");
		TablaMotor padre = null;
		RegTabla tabla;
		// Levels are read from 0 upward until the configuration returns null, so the first missing
		// level ends the chain. For example, CLIENTE at level 0 and FACTURA at level 1 give the
		// chain CLIENTE -> FACTURA.
		for (int nivel = 0; (tabla = configuracion.getTablaNivel(nivel)) != null; nivel++)
		{
			TablaMotor nodo = new TablaMotor(tabla.getNombre());
			if (padre == null) arbolDatos = nodo;
			else padre.addHijo(nodo);
			padre = nodo;
		}
		nodoPrincipal = arbolDatos;
	}

	/*******************************************************************************************************/
	/* Nodos e IDs                                                                                         */
	/*******************************************************************************************************/
	public TablaMotor obtenerNodoTabla(String nombreTabla)
	{
		TablaMotor nodo = nodoPrincipal;
		// Follows only the first child at each step, treating the tree as a chain. Returns null if
		// the name is not at or below nodoPrincipal.
		while (nodo != null && !nodo.getNombre().equals(nombreTabla))
		{
			nodo = nodo.getHijos().isEmpty() ? null : (TablaMotor)nodo.getHijos().get(0);
		}
		return nodo;
	}

	private TablaMotor nodoDePartida(String nombrePartida)
	{
		RegEntrada entrada = configuracion.getEntrada(nombrePartida);
		return entrada == null ? null : obtenerNodoTabla(entrada.getTabla());
	}

	private long idInf(TablaMotor nodo)
	{
		// The root's parent id is 0. A child whose parent has no active record also gets 0.
		return nodo.getPadre() == null ? 0 : ((TablaMotor)nodo.getPadre()).getClaveActiva();
	}

	private ArrayList idsDe(TablaMotor nodo)
	{
		return correspondenciaIDLogicoIDFisico(nodo.getNombre(), idInf(nodo));
	}

	public ArrayList correspondenciaIDLogicoIDFisico(String nombreTabla, long idInf)
	{
		// The key joins the table name and parent id, for example "FACTURA:3". With the cache
		// disabled nothing is stored, so every call queries the source.
		String clave = nombreTabla + ":" + idInf;
		ArrayList ids = (ArrayList)cacheIds.get(clave);
		if (ids == null)
		{
			ids = origenDatos.obtenerIds(nombreTabla, idInf);
			if (tablaIdInfCacheHabilitada) cacheIds.put(clave, ids);
		}
		return ids;
	}

	public boolean limpiarcorrespondenciaIDLogicoIDFisico()
	{
		cacheIds.clear();
		return true;
	}

	/*******************************************************************************************************/
	/* Registro activo                                                                                     */
	/*******************************************************************************************************/
	private boolean leerNodo(TablaMotor nodo, long id)
	{
		HashMap datos = origenDatos.leerRegistro(nodo.getNombre(), id);
		if (datos == null) return false;
		// A missing state record becomes an empty map, so establecerPartida can always put a state
		// into it.
		HashMap estados = ignorarRegistrosDeEstados ? null : origenDatos.leerRegistro(nodo.getNombreEstados(), id);
		nodo.setRsDatos(datos);
		nodo.setRsEstados(estados == null ? new HashMap() : estados);
		nodo.setClaveActiva(id);
		// A freshly read record has no pending changes.
		nodo.setModificado(false);
		return true;
	}

	/**
	 * Activa el registro id escribiendo antes el que se deja si está modificado; las tablas hijas quedan en su primer registro.
	 */
	private void cargarRegistro(TablaMotor nodo, long id, long posicion)
	{
		// The write must come before the read; otherwise the pending changes in the old maps would
		// be replaced and lost.
		escribirSiModificado(nodo);
		// If the read fails, the node keeps its previous record and the children are not
		// repositioned.
		if (!leerNodo(nodo, id)) return;
		nodo.setPosicion(posicion);
		// Child lists depend on this node's active key, so every child is reset after it changes.
		for (Object hijo : nodo.getHijos())
		{
			situarPrimero((TablaMotor)hijo);
		}
	}

	private void situarPrimero(TablaMotor nodo)
	{
		ArrayList ids = idsDe(nodo);
		// When a table has no records under the new parent, its pending changes are written before
		// it is emptied.
		if (ids.isEmpty())
		{
			escribirSiModificado(nodo);
			vaciar(nodo);
		}
		else cargarRegistro(nodo, ((Long)ids.get(0)).longValue(), 1);
	}

	/**
	 * Deja la tabla sin registro activo, sin escribir nada, y sitúa las hijas.
	 */
	private void vaciar(TablaMotor nodo)
	{
		// No write happens here. Callers either write first or mean to discard, as after a delete
		// or rollback.
		nodo.setClaveActiva(0);
		nodo.setPosicion(0);
		nodo.setRsDatos(null);
		nodo.setRsEstados(null);
		nodo.setModificado(false);
		for (Object hijo : nodo.getHijos())
		{
			situarPrimero((TablaMotor)hijo);
		}
	}

	private boolean escribirSiModificado(TablaMotor nodo)
	{
		// Nothing is written when the record is unmodified or there is no active record.
		if (!nodo.getModificado() || nodo.getClaveActiva() == 0) return true;
		Long id = Long.valueOf(nodo.getClaveActiva());
		boolean Ret = origenDatos.actualizarPartidas(nodo.getRsDatos(), nodo.getNombre(), id);
		// The state write runs even if the data write failed, because the call comes before &&
		// Ret. The result is false if either write fails.
		if (!ignorarRegistrosDeEstados) Ret = origenDatos.actualizarPartidas(nodo.getRsEstados(), nodo.getNombreEstados(), id) && Ret;
		// The flag is cleared even when a write fails, so those changes are not retried later.
		nodo.setModificado(false);
		return Ret;
	}

	/*******************************************************************************************************/
	/* Navegación                                                                                          */
	/*******************************************************************************************************/
	public long recordCount(String nombreTabla)
	{
		TablaMotor nodo = obtenerNodoTabla(nombreTabla);
		return nodo == null ? 0 : idsDe(nodo).size();
	}

	public long getPosicion(String nombreTabla)
	{
		TablaMotor nodo = obtenerNodoTabla(nombreTabla);
		return nodo == null ? 0 : nodo.getPosicion();
	}

	public long move(String nombreTabla, long posicion)
	{
		TablaMotor nodo = obtenerNodoTabla(nombreTabla);
		if (nodo == null) return 0;
		ArrayList ids = idsDe(nodo);
		// For example, with 3 records move(…, 4) or move(…, 0) returns 0 and keeps the current
		// record. This is why moveNext past the last record and movePrevious from position 1
		// return 0.
		if (posicion < 1 || posicion > ids.size()) return 0;
		// Position p is list index p - 1.
		cargarRegistro(nodo, ((Long)ids.get((int)posicion - 1)).longValue(), posicion);
		return posicion;
	}

	public long moveFirst(String nombreTabla)
	{
		return move(nombreTabla, 1);
	}

	public long moveLast(String nombreTabla)
	{
		// An empty table gives move(…, 0), which returns 0.
		return move(nombreTabla, recordCount(nombreTabla));
	}

	public long moveNext(String nombreTabla)
	{
		return move(nombreTabla, getPosicion(nombreTabla) + 1);
	}

	public long movePrevious(String nombreTabla)
	{
		return move(nombreTabla, getPosicion(nombreTabla) - 1);
	}

	public boolean moveIdFisico(long idFisico, String nombreTabla)
	{
		TablaMotor nodo = obtenerNodoTabla(nombreTabla);
		if (nodo == null) return false;
		// The id is boxed to Long so that indexOf can match the list's elements. The position is
		// the index plus 1.
		int indice = idsDe(nodo).indexOf(Long.valueOf(idFisico));
		if (indice < 0) return false;
		cargarRegistro(nodo, idFisico, indice + 1);
		return true;
	}

	/*******************************************************************************************************/
	/* Partidas                                                                                            */
	/*******************************************************************************************************/
	public Object obtenerPartida(String nombrePartida)
	{
		// An unknown field name gives a null node, and the private overload then returns null.
		HashMap datos = obtenerRegistroDatosTablaMotor(nodoDePartida(nombrePartida));
		return datos == null ? null : datos.get(nombrePartida);
	}

	public int obtenerEstadoPartida(String nombrePartida)
	{
		HashMap estados = obtenerRegistroEstadosTablaMotor(nodoDePartida(nombrePartida));
		Object estado = estados == null ? null : estados.get(nombrePartida);
		// A missing state reads as 0. Stored states must be Number instances.
		return estado == null ? 0 : ((Number)estado).intValue();
	}

	/**
	 * Guarda valor y estado en el registro activo y los escribe en el origen, o solo marca el nodo si la escritura es diferida.
	 */
	public boolean establecerPartida(String nombrePartida, Object valor, int estado)
	{
		try
		{
			TablaMotor nodo = nodoDePartida(nombrePartida);
			// Without an active record nothing is changed and false is returned.
			if (nodo == null || nodo.getClaveActiva() == 0) return false;
			Object dato = convertir(configuracion.getEntrada(nombrePartida), valor);
			nodo.getRsDatos().put(nombrePartida, dato);
			nodo.getRsEstados().put(nombrePartida, Integer.valueOf(estado));
			nodo.setModificado(true);
			// When the source defers writes (getDifferedWrite non-zero), the node stays modified
			// and is written on the next move or flush.
			return origenDatos.getDifferedWrite() != 0 || escribirSiModificado(nodo);
		}
		catch (Exception Ex)
		{
			// For example, a DOBLE field given the text "abc" fails in Double.valueOf and lands
			// here.
			gp.mostrarError("PuenteOperacionesConDatos", "establecerPartida", Ex.toString());
			return false;
		}
	}

	/**
	 * Un DOBLE es un Double (vacío es 0); cualquier otro tipo, texto.
	 */
	private Object convertir(RegEntrada entrada, Object valor)
	{
		// For example, an Integer 5 in a DOBLE field becomes 5.0, " 12.5 " becomes 12.5 and ""
		// becomes 0.0. In any other field 7 becomes "7" and null becomes "".
		if (!entrada.getTipoDato().equals("DOBLE")) return FuncionesUtiles.Object2String(valor);
		if (valor instanceof Number) return Double.valueOf(((Number)valor).doubleValue());
		String texto = FuncionesUtiles.Object2String(valor).trim();
		return Double.valueOf(texto.isEmpty() ? "0" : texto);
	}

	private HashMap obtenerRegistroDatosTablaMotor(TablaMotor nodo)
	{
		return nodo == null || nodo.getClaveActiva() == 0 ? null : nodo.getRsDatos();
	}

	private HashMap obtenerRegistroEstadosTablaMotor(TablaMotor nodo)
	{
		return nodo == null || nodo.getClaveActiva() == 0 ? null : nodo.getRsEstados();
	}

	public HashMap obtenerRegistroDatosTablaMotor(String nombreTabla)
	{
		return obtenerRegistroDatosTablaMotor(obtenerNodoTabla(nombreTabla));
	}

	public HashMap obtenerRegistroEstadosTablaMotor(String nombreTabla)
	{
		return obtenerRegistroEstadosTablaMotor(obtenerNodoTabla(nombreTabla));
	}

	/*******************************************************************************************************/
	/* Altas y bajas                                                                                       */
	/*******************************************************************************************************/
	public long obtenerIdUnicoTabla(String nombreTabla)
	{
		// For example, if the highest stored id is 4, the new id is 5.
		return origenDatos.obtenerMaximoId(nombreTabla) + 1;
	}

	public long añadirRegistro(String nombreTabla, long forzarIdInf)
	{
		TablaMotor nodo = obtenerNodoTabla(nombreTabla);
		if (nodo == null) return -1;
		long idInf = forzarIdInf >= 0 ? forzarIdInf : idInf(nodo);
		// A child table whose parent has no active record is refused. A forced parent id skips
		// this check.
		if (forzarIdInf < 0 && nodo.getPadre() != null && idInf == 0)
		{
			gp.mostrarError("PuenteOperacionesConDatos", "añadirRegistro", "La tabla padre de " + nombreTabla + " no tiene registro activo");
			return -1;
		}
		long id = obtenerIdUnicoTabla(nombreTabla);
		HashMap datos = new HashMap();
		HashMap estados = new HashMap();
		datos.put("ID", Long.valueOf(id));
		datos.put("IDINF", Long.valueOf(idInf));
		// Copies ID and IDINF before the fields are added, so the state row carries the same keys
		// as the data row.
		estados.putAll(datos);
		for (Object campo : configuracion.getCamposDeTabla(nombreTabla))
		{
			RegEntrada entrada = configuracion.getEntrada(campo.toString());
			// Each configured field starts at its initial value, converted by type, with state 0.
			datos.put(campo, convertir(entrada, entrada.getValorInicial()));
			estados.put(campo, Integer.valueOf(0));
		}
		if (!origenDatos.insertarRegistro(nombreTabla, datos)) return -1;
		// The state row is inserted only after the data row succeeds. Either failure returns -1.
		if (!ignorarRegistrosDeEstados && !origenDatos.insertarRegistro(nodo.getNombreEstados(), estados)) return -1;
		// The record lists have changed, so every cached list is dropped.
		cacheIds.clear();
		// The new record becomes active at its place in the list. cargarRegistro writes the
		// previously active record first.
		cargarRegistro(nodo, id, idsDe(nodo).indexOf(Long.valueOf(id)) + 1);
		return id;
	}

	/**
	 * Borra el registro y, si el origen no tiene reglas de integridad, antes los que cuelgan de él.
	 */
	private boolean borrarFisico(TablaMotor nodo, long id)
	{
		boolean Ret = true;
		if (!odTieneReglasDeIntegridad)
		{
			for (Object hijo : nodo.getHijos())
			{
				// Reads child ids straight from the source, not the cache. Recursion deletes
				// grandchildren before children.
				for (Object idHijo : origenDatos.obtenerIds(((TablaMotor)hijo).getNombre(), id))
				{
					Ret = borrarFisico((TablaMotor)hijo, ((Long)idHijo).longValue()) && Ret;
				}
			}
		}
		// Each deletion is attempted even after an earlier one failed. The result is false if any
		// failed.
		Ret = origenDatos.borrarRegistro(nodo.getNombre(), id) && Ret;
		if (!ignorarRegistrosDeEstados) Ret = origenDatos.borrarRegistro(nodo.getNombreEstados(), id) && Ret;
		cacheIds.clear();
		return Ret;
	}

	public boolean borrarRegistro(String nombreTabla, long idFisico)
	{
		TablaMotor nodo = obtenerNodoTabla(nombreTabla);
		return nodo != null && borrarFisico(nodo, idFisico);
	}

	public long borrarRegistro(String nombreTabla)
	{
		TablaMotor nodo = obtenerNodoTabla(nombreTabla);
		if (nodo == null || nodo.getClaveActiva() == 0) return 0;
		long posicion = nodo.getPosicion();
		// The record is deleted from the source first, then the node is emptied without writing
		// its pending changes.
		borrarFisico(nodo, nodo.getClaveActiva());
		vaciar(nodo);
		if (borradoEstatico) return 0;
		// Stays at the same position or the new last one. For example, deleting position 3 of 3
		// moves to min(3, 2) = 2. Deleting the only record gives move(…, 0) = 0, leaving the table
		// empty.
		return move(nombreTabla, Math.min(posicion, recordCount(nombreTabla)));
	}

	public boolean borrarRegistros(String nombreTabla)
	{
		TablaMotor nodo = obtenerNodoTabla(nombreTabla);
		if (nodo == null) return false;
		boolean Ret = true;
		// Iterates over a copy of the id list.
		for (Object id : new ArrayList(idsDe(nodo)))
		{
			Ret = borrarFisico(nodo, ((Long)id).longValue()) && Ret;
		}
		vaciar(nodo);
		return Ret;
	}

	public long limpiarBD()
	{
		long borrados = 0;
		// Walks from the root, not from nodoPrincipal. Only data-table deletions are added to the
		// returned count.
		for (TablaMotor nodo = arbolDatos; nodo != null; nodo = nodo.getHijos().isEmpty() ? null : (TablaMotor)nodo.getHijos().get(0))
		{
			borrados += origenDatos.borrarTabla(nodo.getNombre());
			origenDatos.borrarTabla(nodo.getNombreEstados());
		}
		cacheIds.clear();
		// Emptying the root resets every table below it as well.
		vaciar(arbolDatos);
		return borrados;
	}

	/*******************************************************************************************************/
	/* Persistencia                                                                                        */
	/*******************************************************************************************************/
	public boolean flush(String nombreTabla)
	{
		TablaMotor nodo = obtenerNodoTabla(nombreTabla);
		return nodo != null && flush(nodo);
	}

	private boolean flush(TablaMotor nodo)
	{
		// The || skips the write for excluded tables. The loop still flushes their children.
		boolean Ret = flushCacheExcept.contains(nodo.getNombre()) || escribirSiModificado(nodo);
		for (Object hijo : nodo.getHijos())
		{
			Ret = flush((TablaMotor)hijo) && Ret;
		}
		return Ret;
	}

	public void setflushCacheExcept(ArrayList nombreTablas)
	{
		// A null list means no exclusions. The given list itself is stored, so later changes to it
		// affect flush.
		flushCacheExcept = nombreTablas == null ? new ArrayList() : nombreTablas;
	}

	public boolean commitDataBase()
	{
		// Commit does not flush, so modified records are included only if flush or a move has
		// written them first.
		return origenDatos.commit();
	}

	public boolean rollbackDataBase()
	{
		boolean Ret = origenDatos.rollback();
		cacheIds.clear();
		// The cache is cleared and every active record reread, so the in-memory records match the
		// rolled-back source.
		releer(arbolDatos);
		return Ret;
	}

	/**
	 * Vuelve a leer el registro activo de cada nodo; el que ya no existe deja la tabla sin registro activo.
	 */
	private void releer(TablaMotor nodo)
	{
		nodo.setModificado(false);
		// If the active record no longer exists, the table is emptied; vaciar then repositions the
		// children, so recursion stops here.
		if (nodo.getClaveActiva() != 0 && !leerNodo(nodo, nodo.getClaveActiva()))
		{
			vaciar(nodo);
			return;
		}
		for (Object hijo : nodo.getHijos())
		{
			releer((TablaMotor)hijo);
		}
	}

	public boolean abrirConexionOrigenDatos()
	{
		return origenDatos.abrirAlmacenamiento();
	}

	public boolean abrirConexionOrigenDatos(Connection conexion)
	{
		return origenDatos.abrirAlmacenamiento(conexion);
	}

	public IOrigenDatos getOrigenDatos()
	{
		return origenDatos;
	}

	public ResultSet ejecutaSQL(String sql)
	{
		return origenDatos.ejecutaSQL(sql);
	}

	/*******************************************************************************************************/
	/* Árbol y ficheros auxiliares                                                                         */
	/*******************************************************************************************************/
	public NodoArbol getArbolDatos()
	{
		return arbolDatos;
	}

	public TablaMotor getNodoPrincipal()
	{
		return nodoPrincipal;
	}

	public void setNodoPrincipal(TablaMotor nodo)
	{
		// Changes where obtenerNodoTabla starts searching.
		nodoPrincipal = nodo;
	}

	private GestorDatosXml ficherosAuxiliares()
	{
		// The component is looked up in gp on each call.
		return (GestorDatosXml)gp.getClass("ClaseGestorDatosAuxiliares");
	}

	public String getRegistroFicherosAuxiliares(String tabla, String clave)
	{
		return ficherosAuxiliares().getRegistro(tabla, clave);
	}

	public ArrayList getTablaFicherosAuxiliares(String tabla)
	{
		return ficherosAuxiliares().getTabla(tabla);
	}

	public ArrayList getTablaFicherosAuxiliares(String tabla, boolean sinDuplicidad)
	{
		return ficherosAuxiliares().getTabla(tabla, sinDuplicidad);
	}

	public ArrayList getTablaFiltradaFicherosAuxiliares(String tabla, String campo, String criterio, boolean sinDuplicidad)
	{
		return ficherosAuxiliares().getTablaFiltrada(tabla, campo, criterio, sinDuplicidad);
	}

	/*******************************************************************************************************/
	/* Opciones                                                                                            */
	/*******************************************************************************************************/
	public void setTablaIdInfCacheHabilitada(boolean habilitar)
	{
		tablaIdInfCacheHabilitada = habilitar;
		// Clearing on every toggle keeps lists cached earlier from being reused.
		cacheIds.clear();
	}

	public boolean getTablaIdInfCacheHabilitada()
	{
		return tablaIdInfCacheHabilitada;
	}

	public void setIgnorarRegistrosDeEstados(boolean ignorar)
	{
		ignorarRegistrosDeEstados = ignorar;
	}

	public boolean getIgnorarRegistrosDeEstados()
	{
		return ignorarRegistrosDeEstados;
	}

	public void setBorradoEstatico(boolean borradoEstatico)
	{
		this.borradoEstatico = borradoEstatico;
	}

	public boolean getBorradoEstatico()
	{
		return borradoEstatico;
	}

	public void setOdTieneReglasDeIntegridad(boolean tieneReglas)
	{
		odTieneReglasDeIntegridad = tieneReglas;
	}

	public boolean getOdTieneReglasDeIntegridad()
	{
		return odTieneReglasDeIntegridad;
	}
}
