/*
 * Extends the engine interface with declarations for caching writes to the data source, flushing
 * tables with exclusions, database commit and rollback, a root TablaMotor node, and switches for
 * state records and an idInf table cache.
 */
package com.selbezo.Motor;

import com.selbezo.Puente.TablaMotor;

import java.util.ArrayList;

public interface IMotorGestionFicheros extends IMotor {
  public void setUsarCacheSinEscribirOD(int usarCacheSinEscribirOD);
  public int getUsarCacheSinEscribirOD();
  public boolean flush(String nombreTabla);
  public void setflushCacheExcept(ArrayList exclusiones);
  public boolean commitDataBase();
  public boolean rollbackDataBase();
  /**
   * Same signature as in IMotor, so one implementation satisfies both interfaces.
   */
  public String getDiscriminante();

  /**
   * Also repeats the IMotor signature and adds no separate method.
   */
  public long obtenerClaveActiva(String nombreTabla);
  public boolean chequear(String nombreTabla,boolean todos);
  public TablaMotor getNodoPrincipal();
  public void setNodoPrincipal(TablaMotor nodo);
  public boolean forzarEscrituraRsDatosRsEstadosalOD(String nombreTabla);
  //@param asi true significa ignorar los registros de estado
  public void setIgnorarRegistrosDeEstados(boolean asi);
  public boolean getIgnorarRegistrosDeEstados();
  public void setTablaIdInfCacheHabilitada(boolean activado);
  public boolean getTablaIdInfCacheHabilitada();

  public long añadirRegistro(String nombreTabla, long idRegistro);
}
