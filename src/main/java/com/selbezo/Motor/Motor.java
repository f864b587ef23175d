package com.selbezo.Motor;

import com.selbezo.Configuracion.IGestorConfiguracion;
import com.selbezo.Configuracion.RegEntrada;
import com.selbezo.GestionFicheros.Importacion.ODBC.IPreviousBBDDManager;
import com.selbezo.OrigenDatos.IOrigenDatos;
import com.selbezo.ProcesadorReglas.IProcesadorReglas;
import com.selbezo.ProcesadorReglas.IValidadorModelo;
import com.selbezo.Puente.IPuenteOperacionesConDatos;
import com.selbezo.Puente.TablaMotor;
import com.selbezo.Utilidades.FuncionesUtiles;
import com.selbezo.Utilidades.GeneradorDinamicoClases;
import com.selbezo.Utilidades.GestorDatosXmldeOpciones;
import com.selbezo.Utilidades.GestorLog;
import com.selbezo.Utilidades.NodoArbol;
import com.selbezo.util.monitor.IMonitorListener;
import com.selbezo.util.monitor.MotorEvent;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Logger;

public class Motor implements IMotorGestionFicheros
{
	/**
	 * Declaración de la clase ProcesadorReglas
	 */
	protected IProcesadorReglas motorReglas=null;

	/**
	 * Declaración de la clase Puente
	 */
	protected IPuenteOperacionesConDatos puenteDatos=null;

	/**
	 * Listener para disparar eventos de partida modificada.
	 */
	protected ArrayList listeners=new ArrayList();	
	
	/**
	 * Referencia al gestor principal para obtener las clases y poder llamarlas si es necesario.
	 */
	protected GestorPrincipal gp=null;

	/**
	 * Constructor que recibe el gestor principal.
	 */
	public Motor(GestorPrincipal gp)
	{
		//Guardamos la referencia al gestor principal
		this.gp=gp;

		//Obtenemos las clases del gestor principal.
		motorReglas=(IProcesadorReglas) gp.getClass("ClaseProcesadorReglas");

		// Both collaborators are taken from the main manager once, when the object is built; later
		// changes in that manager do not reach these fields.
		puenteDatos=(IPuenteOperacionesConDatos) gp.getClass("ClasePuenteOperacionesConDatos");
	}

	public boolean borrarRegistros(String nombreTabla)
	{
		// While the data source is sorted by a criterion, operations that change the set of
		// records are refused; the same guard is used in borrarRegistro, limpiarBD and
		// añadirRegistro.
		if(gp.origenDeDatosOrdenadoPorCriterio)
		{
			gp.mostrarError("Motor", "borrarRegistro", "Imposible realizar esta operación mientras este ordenado el origen de datos por un criterio");
			return false;
		}
		else
		{
			return puenteDatos.borrarRegistros(nombreTabla);
		}
	}
	
	public long borrarRegistro(String nombreTabla)
	{
		return puenteDatos.borrarRegistro(nombreTabla);
	}
	/**
	 * Deleting by physical id resets the active key of the table node to 0 afterwards, and the
	 * delete result is returned unchanged. Unlike the single-argument borrarRegistro, this
	 * overload checks the sorted flag.
	 */
	public boolean borrarRegistro(String nombreTabla, long IdFisico)
	{
		try
		{
			if(gp.origenDeDatosOrdenadoPorCriterio)
			{
				gp.mostrarError("Motor", "borrarRegistro", "Imposible realizar esta operación mientras este ordenado el origen de datos por un criterio");
				return false;
			}
			else
			{
				boolean Ret=puenteDatos.borrarRegistro(nombreTabla, IdFisico);
				TablaMotor nodo = puenteDatos.obtenerNodoTabla(nombreTabla);
				if (nodo != null)
				{
					// A reset active key reads as 0 in obtenerClaveActiva, which is the same value
					// returned for an unknown table.
					nodo.setClaveActiva(0);
				}
				return Ret;
			}
		}
		catch(Exception Ex)
		{
			GestorLog.mostrarERROR("Motor:borrarRegistro:" + Ex.toString());
			return false;
		}
	}

	public long recordCount(String nombreTabla)
	{
		return puenteDatos.recordCount(nombreTabla);
	}

	public long move(String nombreTabla, long idKey)
	{
		return puenteDatos.move(nombreTabla,idKey);
	}
	public long moveFirst(String nombreTabla)
	{
		return puenteDatos.moveFirst(nombreTabla);
	}
	public long moveLast(String nombreTabla)
	{
		return puenteDatos.moveLast(nombreTabla);
	}
	public long moveNext(String nombreTabla)
	{
		return puenteDatos.moveNext(nombreTabla);
	}
	public long movePrevious(String nombreTabla)
	{
		return puenteDatos.movePrevious(nombreTabla);
	}

	public int obtenerEstadoPartida(String nombrePartida)
	{
		return puenteDatos.obtenerEstadoPartida(nombrePartida);
	}
	
	public Object obtenerPartida(String nombrePartida)
	{
		return puenteDatos.obtenerPartida(nombrePartida);
	}

	public HashMap obtenerRegistroDatosTabla(String nombreTabla)
	{
		//Se devuelve el registro con todos los valores convertidos a String.

		HashMap tabla = puenteDatos.obtenerRegistroDatosTablaMotor(nombreTabla);
		// A null record is passed straight through. Any null value inside the record would throw
		// on toString.
		if(tabla == null) return tabla;

		HashMap tablaCadenas = new HashMap();
		Set Claves=tabla.keySet();
		Iterator It=Claves.iterator();
		String Clave="";

		while(It.hasNext())
		{
			Clave=It.next().toString();
			tablaCadenas.put(Clave,tabla.get(Clave).toString());
		}
		return tablaCadenas;

	}
	public HashMap obtenerRegistroEstadosTabla(String nombreTabla)
	{
		return puenteDatos.obtenerRegistroEstadosTablaMotor(nombreTabla);
	}
	public ArrayList obtenerRegistroDatosTablaArrayList(String nombreTabla)
	{
		return FuncionesUtiles.HashMap2ArrayList(puenteDatos.obtenerRegistroDatosTablaMotor(nombreTabla));
	}
	public ArrayList obtenerRegistroEstadosTablaArrayList(String nombreTabla)
	{
		return FuncionesUtiles.HashMap2ArrayList(puenteDatos.obtenerRegistroEstadosTablaMotor(nombreTabla));
	}

	/*
	 =========================================================================================
	 Nombre: abrirConexionOrigenDatos
	 Descripción:
	 - Abre la conexión con el origen de datos.

	 =========================================================================================
	 */
	public boolean abrirConexionOrigenDatos()
	{
		return puenteDatos.abrirConexionOrigenDatos();
	}
	public boolean abrirConexionOrigenDatos (Connection conexionBDDatos)
	{
		return puenteDatos.abrirConexionOrigenDatos(conexionBDDatos);
	}

	/*
	 =========================================================================================
	 Nombre: cerrarConexionOrigenDatos
	 Descripción:
	 - Cierra la conexión con el origen de datos eliminando los objetos del gestor principal.

	 =========================================================================================
	 */
	public boolean cerrarConexionOrigenDatos()
	{
		// Closing the connection is done by removing the objects of the main manager, not by
		// calling the data bridge.
		return gp.eliminarObjetos();
	}


	/**
	 * Listeners here are notified before the rule processor handles the change, and they are
	 * notified even if the processor returns false.
	 */
	public boolean partidaModificada(String sNombre, Object vValor)
	{
		firePartidaModificada(sNombre,vValor);
		return motorReglas.partidaModificada(sNombre,vValor);
	}

	public void setTipoReglaBusqueda(int tipoValidacion)
	{
		motorReglas.setTipoReglaBusqueda(tipoValidacion);
	}

	public ArrayList getListaErroresEnReglas()
	{
		return motorReglas.getListaErroresEnReglas();
	}

	public ArrayList getListaPartidasAfectadasEnUnaEjecucion()
	{
		return motorReglas.getListaPartidasAfectadasEnUnaEjecucion();
	}

	public int getTipoReglaBusqueda()
	{
		return motorReglas.getTipoReglaBusqueda();
	}
	public NodoArbol getArbolDatos()
	{
		return puenteDatos.getArbolDatos();
	}	
	
	public ResultSet ejecutaSQL(String sql)
	{
		return puenteDatos.ejecutaSQL(sql);
	}
	
	public long limpiarBD()
	{
		if(gp.origenDeDatosOrdenadoPorCriterio)
		{
			gp.mostrarError("Motor", "limpiarBD", "Imposible realizar esta operación mientras este ordenado el origen de datos por un criterio");
			return -1;
		}
		else
		{
			return puenteDatos.limpiarBD();
		}
	}
	
	public Object getPuenteDatos()
	{
		return puenteDatos;
	}
	public boolean chequear (String sNombre)
	{
		return chequear(sNombre, true);
	}	

	public boolean chequear(String sNombre, boolean todos)
	{
		return motorReglas.chequear(sNombre, todos);
	}	

	public long getPosicion(String nombreTabla)
	{
		return puenteDatos.getPosicion(nombreTabla);
	}
	public String getRegistroFicherosAuxiliares(String Tabla, String Clave)
	{
		return puenteDatos.getRegistroFicherosAuxiliares(Tabla,Clave);
	}
	public ArrayList getTablaFicherosAuxiliares(String Tabla)
	{
		return puenteDatos.getTablaFicherosAuxiliares(Tabla);
	}
	
	public ArrayList getTablaFicherosAuxiliares(String Tabla, boolean ordenar)
	{
		return puenteDatos.getTablaFicherosAuxiliares(Tabla, ordenar);
	}
	
	public ArrayList getTablaFiltradaFicherosAuxiliares(String Tabla, String Campo, String Criterio)
	{
		return getTablaFiltradaFicherosAuxiliares(Tabla, Campo, Criterio, true);
	}
	public ArrayList getTablaFiltradaFicherosAuxiliares(String Tabla, String Campo, String Criterio, boolean ordenar)
	{
		return puenteDatos.getTablaFiltradaFicherosAuxiliares(Tabla, Campo, Criterio, ordenar);
	}	

	public int getUsarCacheSinEscribirOD()
	{
		return ((IOrigenDatos) gp.getClass("ClaseOrigenDatos")).getDifferedWrite();
	}
	public void setUsarCacheSinEscribirOD(int Modo)
	{
		((IOrigenDatos) gp.getClass("ClaseOrigenDatos")).setDifferedWrite(Modo);
	}	

	public boolean flush(String NombreTabla)
	{
		return puenteDatos.flush(NombreTabla);
	}

	public void setflushCacheExcept(ArrayList NombreTablas)
	{
		puenteDatos.setflushCacheExcept(NombreTablas);
	}


	public boolean commitDataBase()
	{
		return puenteDatos.commitDataBase();
	}

	public boolean rollbackDataBase()
	{
		return puenteDatos.rollbackDataBase();
	}

	public String obtenerTipoPartida(String nombrePartida)
	{
		RegEntrada entrada = ((IGestorConfiguracion) gp.getClass("ClaseGestorConfiguracion")).getEntrada(nombrePartida);

		if (entrada != null)
		{
			return entrada.getTipoDato();
		}
		else
		{
			return null;
		}
	}
	public long obtenerClaveActiva (String nombreTabla)
	{
		long resultado = 0;
		try
		{
			TablaMotor nodo = puenteDatos.obtenerNodoTabla(nombreTabla);
			if (nodo != null)
			{
				resultado = nodo.getClaveActiva();
			}
			else
			{
				// This exception is caught just below, so an unknown table is reported only as a
				// return value of 0.
				throw new Exception("Error en Motor::obtenerClaveActiva. No existe ninguna tabla con nombre" + nombreTabla);
			}
		}
		catch(Exception e)
		{
			//Si no existe la tabla se devuelve 0
		}
		return resultado;
	}
	public long obtenerIdUnicoTabla (String nombreTabla)
	{
		return puenteDatos.obtenerIdUnicoTabla(nombreTabla);
	}
	
	public void setDiscriminante (String valor)
	{
		motorReglas.setDiscriminante(valor);
	}

	public String getDiscriminante ()
	{
		return motorReglas.getDiscriminante();
	}
	public HashMap getMapaPartidasAfectadasEnUnaEjecucion()
	{
		return motorReglas.getMapaPartidasAfectadasEnUnaEjecucion();
	}
	/*Soporte para logger*/
	public boolean setLogger (Logger Logger)
	{
		return GestorLog.setLogger(Logger);
	}
	/*Soporte para classloader*/
	public boolean setClassLoader(ClassLoader classLoaderAEmplear)
	{
		return GeneradorDinamicoClases.setClassLoader(classLoaderAEmplear);
	}


	/**
	 * Devuelve como cadena el valor anterior de la partida.
	 */
	public String obtenerValorAnteriorPartida(String nombrePartida)
	{
		// A null previous value from the rule processor throws a NullPointerException here,
		// because toString is called on it.
		return motorReglas.obtenerValorAnteriorPartida(nombrePartida).toString();
	}


	/**
	 * Devuelve como cadena el estado anterior de la partida.
	 */
	public String obtenerEstadoAnteriorPartida(String nombrePartida)
	{
		return motorReglas.obtenerEstadoAnteriorPartida(nombrePartida).toString();
	}
	
	public ArrayList getListaTipoReglasBusqueda()
	{
		return motorReglas.getListaTipoReglasBusqueda();
	}

	public void setListaTipoReglasBusqueda(ArrayList valor)
	{
		motorReglas.setListaTipoReglasBusqueda(valor);
	}	
	
	/**
	 * Delega en el método equivalente de la capa de datos. 
	 */
	public boolean moveIdFisico(long idFisicoMover, String nombreTabla)
	{
		return puenteDatos.moveIdFisico(idFisicoMover,nombreTabla);
	}	
	
	/**
	 * Delega en el método equivalente de la capa de datos. 
	 */
	public TablaMotor getNodoPrincipal()
	{
		return puenteDatos.getNodoPrincipal();
	}	
	
	/**
	 * Delega en el método equivalente de la capa de datos. 
	 */
	public void setNodoPrincipal(TablaMotor nuevoNodoPrincipal)
	{
		puenteDatos.setNodoPrincipal(nuevoNodoPrincipal);
	}	
	
	/**
	 * Delega en el método equivalente del procesador de reglas. 
	 */
	public boolean establecerDatosExportacionPartida(String nombrePartida, Object valorDato, boolean estado)
	{
		return motorReglas.establecerDatosExportacionPartida(nombrePartida,valorDato,estado);
	}

	/**
	 * Fuerza la escritura de los registros de datos y de estados del nodo de la tabla
	 * en el origen de datos.
	 */
	public boolean forzarEscrituraRsDatosRsEstadosalOD(String NombreTabla)
	{
		try
		{
			TablaMotor Nodo=puenteDatos.obtenerNodoTabla(NombreTabla);
			if( Nodo == null ) return false;
			HashMap Datos = Nodo.getRsDatos();
			HashMap Estados = Nodo.getRsEstados();

			// Both the data record and the states record are written under the ID taken from the
			// data record; a missing ID throws and the method returns false. If the first write
			// fails, the states record is not written.
			if(!puenteDatos.getOrigenDatos().actualizarPartidas(Datos, Nodo.getNombre(), new Long(Datos.get("ID").toString())))
				return false;
			// The states map is written to the states table name of the node, not to its data
			// table name.
			if(!puenteDatos.getOrigenDatos().actualizarPartidas(Estados, Nodo.getNombreEstados(), new Long(Datos.get("ID").toString())))
				return false;
			return true;
		}
		catch(Exception Ex)
		{
			return false;
		}
	}

	public ArrayList obtenerOpcion(String nombreOpcion)
	{
		return ((GestorDatosXmldeOpciones) gp.getClass("ClaseGestorOpciones")).getOpcion(nombreOpcion);
	}

	public boolean estaVacioRegistroDatosTabla (String nombreTabla)
	{
		try
		{
			HashMap Campos = obtenerRegistroDatosTabla(nombreTabla);
			if(Campos==null) return true;

			ArrayList CamposTabla=((IGestorConfiguracion) gp.getClass("ClaseGestorConfiguracion")).getCamposDeTabla(nombreTabla);

			Set Claves=Campos.keySet();
			Iterator It=Claves.iterator();
			String Clave="";
			String Valor="";
			String ValorInicial="";
			RegEntrada Entrada=null;
			int Pos=-1;

			while(It.hasNext())
			{
				Clave=It.next().toString();

				// ID and IDINF are identifiers, not user data, so they never decide whether the
				// record is empty.
				if(Clave.compareToIgnoreCase("ID") != 0 && Clave.compareToIgnoreCase("IDINF") != 0)
				{
					// Only keys that are also fields of the table in the configuration are
					// compared; other keys in the record are ignored.
					Pos=CamposTabla.indexOf(Clave);
					if(Pos > -1)
					{
						Entrada=((IGestorConfiguracion) gp.getClass("ClaseGestorConfiguracion")).getEntrada(Clave);
						Valor=FuncionesUtiles.Object2String(Campos.get(Clave));
						ValorInicial=FuncionesUtiles.Object2String(Entrada.getValorInicial());

						if(Entrada.getTipoDato().compareToIgnoreCase("DOBLE") == 0)
						{
							// A DOBLE field with no initial value counts as empty when it is zero.
							// Both sides go through Double so that, for example, "1" and "1.0"
							// compare equal. An empty current value is treated as empty, and a
							// value that does not parse throws, which makes the method return
							// false.
							if(ValorInicial.length()==0) ValorInicial="0";
							//COMPROBAMOS EL ELEMENTO CONVERTIDO A NUMERICO
							if
							(
									Valor.length()>0
									&&
									(new Double(Valor)).toString().compareToIgnoreCase((new Double(ValorInicial)).toString()) != 0
							)
								return false;
						}
						else if(Entrada.getTipoDato().compareToIgnoreCase("LOGICO") == 0)
						{
							// A LOGICO field with no initial value counts as empty when it is
							// false. Any text other than "true" parses as false, so an empty
							// current value is skipped by the length check.
							if(ValorInicial.length()==0) ValorInicial="false";
							//COMPROBAMOS EL ELEMENTO CONVERTIDO A BOOLEAN
							if
							(
									Valor.length()>0
									&&
									(new Boolean(Valor)).toString().compareToIgnoreCase((new Boolean(ValorInicial)).toString()) != 0
							)
								return false;
						}
						else
						{
							// Other types compare the trimmed text without regard to case.
							if(Valor.trim().compareToIgnoreCase(Entrada.getValorInicial().trim()) != 0)
								return false;
						}
					}
				}
			}
			// This is only reached when no compared field differed from its initial value.
			return true;
		}
		catch(Exception Ex)
		{
			// Any exception, including a missing configuration entry, reports the record as not
			// empty.
			return false;
		}

	}


	/**
	 * Establece si se ignoran los estados en las operaciones entre las capas de datos y persistencia.
	 */
	public void setIgnorarRegistrosDeEstados(boolean Habilitar)
	{
		puenteDatos.setIgnorarRegistrosDeEstados(Habilitar);
	}

	public boolean getIgnorarRegistrosDeEstados()
	{
		return puenteDatos.getIgnorarRegistrosDeEstados();
	}

	/**
	 * Habilita o no la cache para la tabla IdInf.
	 */
	public void setTablaIdInfCacheHabilitada(boolean Habilitar)
	{
		puenteDatos.setTablaIdInfCacheHabilitada(Habilitar);
	}

	public boolean getTablaIdInfCacheHabilitada()
	{
		return puenteDatos.getTablaIdInfCacheHabilitada();
	}

	public boolean getBorradoEstatico()
	{
		return puenteDatos.getBorradoEstatico();
	}
	
	/**
	 * Activa o desactiva la faceta de borrado estático en base de datos.
	 * @param borradoEstatico
	 */
	public void setBorradoEstatico(boolean borradoEstatico)
	{
		puenteDatos.setBorradoEstatico(borradoEstatico);
	}
	
	public ArrayList correspondenciaIDLogicoIDFisico(String NombreTabla, long IdInf)
	{
		return puenteDatos.correspondenciaIDLogicoIDFisico(NombreTabla, IdInf);
	}
	
    /**
     * Método limpiar cache IDLogicosIDFisicos.
     */
	public boolean limpiarcorrespondenciaIDLogicoIDFisico()
	{
		return puenteDatos.limpiarcorrespondenciaIDLogicoIDFisico();
	}
	
    /**
     * Método que indica si el origen de datos sobre el que trabajamos tiene reglas de integridad implementadas.
     */
	public boolean getOdTieneReglasDeIntegridad()
	{
		return puenteDatos.getOdTieneReglasDeIntegridad();
	}
    /**
     * Método que modifica el parámetro que indica si el origen de datos tiene reglas de integridad implementadas.
     *
	 * @param origenDatosTieneReglasDeIntegridad
     */
	public void setOdTieneReglasDeIntegridad(boolean origenDatosTieneReglasDeIntegridad)
	{
		puenteDatos.setOdTieneReglasDeIntegridad(origenDatosTieneReglasDeIntegridad);
	}
	
	/**
	 * Método para determinar el valor por defecto de una partida.
	 * @param nombrePartida
	 */
	public Object obtenerValorPorDefectoPartida(String nombrePartida)
	{

		RegEntrada entrada = ((IGestorConfiguracion) gp.getClass("ClaseGestorConfiguracion")).getEntrada(nombrePartida);

		if (entrada != null)
		{
			return entrada.getValorInicial();
		}
		else
		{
			return null;
		}
	}
	
    /**
     * Método para añadir un IMonitorListener que se disparará ante eventos de variación de partida.
     */
	public void addMonitorListener(IMonitorListener l) throws Exception
	{
		// Duplicates are not added, so a listener is notified once per change by this class.
		if(!listeners.contains(l)) listeners.add(l);

		if(motorReglas!=null)
		{
			//Se usa reflexión para invocar addMonitorListener en el procesador de reglas
			Method metodo=motorReglas.getClass().getMethod("addMonitorListener", IMonitorListener.class);
			if( metodo != null )
			{
				metodo.invoke(motorReglas,l);
			}
		}
	}
    /**
     * Método para quitar un IMonitorListener que se disparará ante eventos de variación de partida.
     */
	public void removeMonitorListener(IMonitorListener l)
	{
		if(listeners.contains(l)) listeners.remove(l);

		if(motorReglas!=null)
		{
			motorReglas.removeMonitorListener(l);
		}
	}

    /**
     * Método para disparar el evento de variación de partida sobre los receptores.
     */
	public void firePartidaModificada(String nombre, Object valor)
	{
		Iterator iter = listeners.iterator();

		while(iter.hasNext())
		{
			Object element = iter.next();
			// Only IMonitorListener elements get notified; each one receives its own new event.
			if(element instanceof IMonitorListener)
			{
				((IMonitorListener) element).monitorPartidaModificada(new MotorEvent(this,nombre,valor));
			}
		}
	}

	
    /**
     * Método para obtener la clase gestor de configuración.
     */
	public IGestorConfiguracion getGestorConfiguracion()
	{
		return (IGestorConfiguracion)gp.getClass("ClaseGestorConfiguracion");
	}

    /**
     * Método para obtener la clase del gestor de BBDD del año anterior.
     */
	public IPreviousBBDDManager getGestorBBDDAnioAnterior()
	{
		return (IPreviousBBDDManager)gp.getClass("ClaseGestorAnnioAnterior");
	}

    /**
     * Método para obtener la clase del gestor Principal.
     */
	public GestorPrincipal getGestorPrincipal()
	{
		return gp;
	}


    /**
     * Método para obtener la interfaz IValidadorModelo para ejecutar partidas, listas y métodos de una herencia.
     */
	public IValidadorModelo getInterfazParaEjecutarFunciones()
	{
		try
		{
			// The rule processor is looked up again and cast; if it does not implement
			// IValidadorModelo, the ClassCastException is turned into a warning and null is
			// returned.
			return (IValidadorModelo)gp.getClass("ClaseProcesadorReglas");
		}
		catch(Exception Ex)
		{
			gp.mostrarWarning("Motor", "getInterfazParaEjecutarFunciones","Imposible hacer cast a IValidadorModelo, o no existe la clase");
			return null;
		}
	}

	
	public long añadirRegistro(String nombreTabla)
	{
		// -1 is passed as the forced IDINF, which leaves the choice of id to the data layer.
		return añadirRegistro(nombreTabla, -1);
	}
	public long añadirRegistro(String nombreTabla, long ForceIDINF)
	{
		if(gp.origenDeDatosOrdenadoPorCriterio)
		{
			gp.mostrarError("Motor", "añadirRegistro", "Imposible realizar esta operación mientras este ordenado el origen de datos por un criterio");
			// -1 signals the refusal; limpiarBD uses the same value.
			return -1;
		}
		else
		{
			return puenteDatos.añadirRegistro(nombreTabla,ForceIDINF);
		}
	}
	
	/**
	 * Valida cada criterio (tabla, ?, campos separados por comas) antes de aplicar la ordenación.
	 */
	public boolean establecerCriterioOrdenacion(ArrayList listaDeCriteriosOrdenacion)
	{
		if(listaDeCriteriosOrdenacion != null && listaDeCriteriosOrdenacion.size()>0)
		{
			// The list is read in groups of three: table name at i, an element not checked here at
			// i+1, and comma-separated field names at i+2. A size that is not a multiple of three
			// makes get(i+2) throw, since nothing guards it.
			for(int i=0; i<listaDeCriteriosOrdenacion.size(); i=i+3)
			{
				if( ((IGestorConfiguracion)gp.getClass("ClaseGestorConfiguracion")).getTabla(listaDeCriteriosOrdenacion.get(i).toString())==null )
				{
					gp.mostrarError("Motor", "establecerCriterioOrdenacion", "La tabla " + listaDeCriteriosOrdenacion.get(i).toString() + " no se encuentra en el gestor de configuración");
					// Any failed check clears the sorted flag before returning, so a bad criterion
					// leaves add, delete and clear operations allowed again.
					gp.origenDeDatosOrdenadoPorCriterio=false;
					return false;
				}

				// Field names are upper-cased before lookup, so the configuration is searched by
				// upper-case names; spaces after a comma are not trimmed.
				String[] campos = listaDeCriteriosOrdenacion.get(i+2).toString().split(",");
				for(int j=0; j<campos.length; j++)
				{
					if( ((IGestorConfiguracion)gp.getClass("ClaseGestorConfiguracion")).getEntrada(campos[j].toUpperCase())==null )
					{
						gp.mostrarError("Motor", "establecerCriterioOrdenacion", "La entrada " + campos[j] + " no se encuentra en el gestor de configuración");
						gp.origenDeDatosOrdenadoPorCriterio=false;
						return false;
					}
				}
			}
		}		
		// A null or empty list skips every check and still reaches the data source; the returned
		// boolean comes only from the data source.
		return  ((IOrigenDatos) gp.getClass("ClaseOrigenDatos")).establecerCriterioOrdenacion(listaDeCriteriosOrdenacion);
	}
}
