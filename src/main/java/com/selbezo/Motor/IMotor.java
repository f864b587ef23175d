package com.selbezo.Motor;

import com.selbezo.Configuracion.IGestorConfiguracion;
import com.selbezo.GestionFicheros.Importacion.ODBC.IPreviousBBDDManager;
import com.selbezo.ProcesadorReglas.IValidadorModelo;
import com.selbezo.util.monitor.IMotorSourceEvent;

import java.util.ArrayList;

/**
* <p>Descripción: Interfaz la clase Motor</p>
* Esta interfaz es la que debe de implementar la clase Motor
* @see Motor
*/


public interface IMotor  extends IMotorSourceEvent{

  /**
   * Implementations expose tables by name; the long-returning navigation and edit methods report a
   * position or identifier for that table.
   */
  public long limpiarBD();

  public long añadirRegistro(String nombreTabla);

  public boolean borrarRegistros(String nombreTabla);

  public long borrarRegistro(String nombreTabla);

  public boolean borrarRegistro(String nombreTabla, long idRegistro);

  /**
   * Moves the cursor of the named table to the given position and returns the resulting position.
   */
  public long move(String nombreTabla, long posicion);

  /**
  *
  * @param nombreTabla String
  * @return long
  */
  public long recordCount(String nombreTabla);

  /**
   *
   * @return Posicion moveFirst
   * @param nombreTabla String
   */
  public long moveFirst(String nombreTabla);

  /**
   *
   * @return Posicion moveNext
   * @param nombreTabla String
   */
  public long moveNext(String nombreTabla);

  /**
   *
   * @return Posicion moveLast
   * @param nombreTabla String
   */
  public long moveLast(String nombreTabla);

  /**
   *
   * @return Posicion movePrevious
   * @param nombreTabla String
   */
  public long movePrevious(String nombreTabla);

  public Object obtenerPartida(String nombrePartida);
  public long obtenerClaveActiva(String nombreTabla);
  public String obtenerValorAnteriorPartida(String nombrePartida);
  public String obtenerEstadoAnteriorPartida(String nombrePartida);
  public int obtenerEstadoPartida(String nombrePartida);
  public boolean estaVacioRegistroDatosTabla(String nombreTabla);
  public java.util.HashMap obtenerRegistroDatosTabla(String nombreTabla);
  public java.util.HashMap obtenerRegistroEstadosTabla(String nombreTabla);
  public java.util.ArrayList obtenerRegistroDatosTablaArrayList(String nombreTabla);
  public java.util.ArrayList obtenerRegistroEstadosTablaArrayList(String nombreTabla);
  public boolean cerrarConexionOrigenDatos();
  public boolean abrirConexionOrigenDatos();
  public boolean abrirConexionOrigenDatos(java.sql.Connection conexion);
  /**
   * Guarda el valor de la partida y ejecuta sus reglas; false si no se guarda o falla una validación.
   */
  public boolean partidaModificada(String nombrePartida,Object valor);

  public boolean chequear(String nombreTabla);

  public java.util.ArrayList getListaErroresEnReglas();
  public java.util.ArrayList getListaPartidasAfectadasEnUnaEjecucion();
  public java.util.HashMap getMapaPartidasAfectadasEnUnaEjecucion();
  public void setTipoReglaBusqueda(int tipo);
  public java.util.ArrayList getListaTipoReglasBusqueda();
  public void setListaTipoReglasBusqueda(java.util.ArrayList lista);
  public int getTipoReglaBusqueda();
  public com.selbezo.Utilidades.NodoArbol getArbolDatos();
  public java.sql.ResultSet ejecutaSQL(String sentencia);

  public Object getPuenteDatos();
  public long getPosicion(String nombreTabla);
  public java.lang.String getRegistroFicherosAuxiliares(String nombreFichero, java.lang.String clave);
  public java.util.ArrayList getTablaFicherosAuxiliares(String nombreFichero);
  public java.util.ArrayList getTablaFicherosAuxiliares(String nombreFichero,boolean sinDuplicidad);
  public java.util.ArrayList getTablaFiltradaFicherosAuxiliares(String nombreFichero,String campo,String criterio);
  public java.lang.String obtenerTipoPartida(String nombrePartida);
  public long obtenerIdUnicoTabla(String nombreTabla);
  public boolean setLogger(java.util.logging.Logger Log);
  public boolean setClassLoader(ClassLoader classLoader);
  /**
   * Positions by physical identifier, as opposed to the logical position used by move.
   */
  public boolean moveIdFisico(long ID, String nombreTabla);
  public boolean establecerDatosExportacionPartida(String nombrePartida, Object valor, boolean estado);
  public java.util.ArrayList obtenerOpcion(String nombreOpcion);
  public void setDiscriminante(String discriminante);
  public String getDiscriminante();
  public boolean getBorradoEstatico();
  /**
   *
   * @param borradoEstatico true modo de borrado estatico
   */
  public void setBorradoEstatico(boolean borradoEstatico);
  /**
   * Gives the physical IDs of the named table's records under idInf, in logical order; the
   * companion method below clears that mapping.
   */
  public java.util.ArrayList correspondenciaIDLogicoIDFisico(String nombreTabla, long idInf);
  public boolean limpiarcorrespondenciaIDLogicoIDFisico();
  public boolean getOdTieneReglasDeIntegridad();
  public IGestorConfiguracion getGestorConfiguracion();
  public IPreviousBBDDManager getGestorBBDDAnioAnterior();
  public void  setOdTieneReglasDeIntegridad(boolean origenDatosTieneReglasDeIntegridad);
  public Object obtenerValorPorDefectoPartida(String nombrePartida);
  /**
   * Gives access to the shared manager through which classes, resources and logging are reached.
   */
  public GestorPrincipal getGestorPrincipal();
  public IValidadorModelo getInterfazParaEjecutarFunciones();
 /**
    *
    * @param nombreFichero String
    * @param campo String
    * @param criterio String
    * @param sinDuplicidad boolean
    * @return ArrayList
    */
  public java.util.ArrayList getTablaFiltradaFicherosAuxiliares(String nombreFichero,String campo,String criterio,boolean sinDuplicidad);
   /**
    * Each element of the list describes a field and its sort direction used to order the data
    * source.
    */
   public boolean establecerCriterioOrdenacion(ArrayList campoTipoOrdenacion);
}
