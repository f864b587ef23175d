package com.selbezo.Configuracion;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Configuration lookup contract used by the engine factory, which sets up an instance through
 * abrirAlmacenamiento before anything reads from it through the getters declared here.
 */
public interface IGestorConfiguracion {
	
	
	/*******************************************************************************************************************************************************************/
	/** Función que se utiliza para mostrar un error                                                                                                                   **/
	/** Recibe:                                                                                                                                                **/
	/**    Origen    Nombre de la clase en la que ocurre el error                                                                                                  **/
	/**    Mensaje   Mensaje de error                                                                                                                              **/
	/*******************************************************************************************************************************************************************/
	public void mostrarError(String Origen, String Mensaje);
	

	/*******************************************************************************************************************************************************************/
	/** Función que se utiliza para recuperar la información de las secciones de la entrada                                                                                **/
	/** Recibe el nombre de la sección en el XML                                                                                                               **/
	/**  y devuelve un objeto "RegEntrada"                                                                                                                            **/
	/*******************************************************************************************************************************************************************/
	RegEntrada  getEntrada(String nombreSeccion); 
	
	
	/*******************************************************************************************************************************************************************/
	/** Función que se utiliza para recuperar la información de los mensajes de error                                                                                   **/
	/** Recibe el código del mensaje                                                                                                                           **/
	/**  y devuelve un objeto "RegError"                                                                                                                              **/
	/*******************************************************************************************************************************************************************/
	RegError              getError(long codigoMens);
	/**
	 * Overloads for the same lookup. The message code can arrive as long, int or String, so a
	 * caller can pass the code in whatever form it already holds.
	 */
	RegError              getError(int codigoMens);
	/**
	 * Lookup by textual identifier rather than by numeric message code.
	 */
	RegError              getError(String idError);
		
	
	/*******************************************************************************************************************************************************************/
	/** Función que se utiliza para recuperar la información de las secciones de las tablas                                                                                **/
	/** Recibe el identificador de la tabla                                                                                                                    **/
	/**  y devuelve un objeto "RegTabla"                                                                                                                              **/
	/*******************************************************************************************************************************************************************/
	RegTabla        getTablaNivel(int nivel);
	/**
	 * Tables can be reached either by tree level through getTablaNivel or by name here. Both
	 * return the same RegTabla record type.
	 */
	RegTabla        getTabla(String nombreTabla);
	
	/*******************************************************************************************************************************************************************/
	/** Función que se utiliza para recuperar la información de los campos de las secciones                                                                                **/
	/** Recibe el identificador de la sección                                                                                                                  **/
	/**  y devuelve un objeto "ArrayList" con los campos de la sección                                                                                                **/
	/*******************************************************************************************************************************************************************/
	public ArrayList getCamposDeTabla(String NombreTabla);

	/*******************************************************************************************************************************************************************/
	/** Función que se utiliza para recuperar la información de la regla                                                                                               **/
	/** Recibe el identificador de la regla                                                                                                                       **/
	/**  y devuelve un objeto "RegRegla"                                                                                                                              **/
	/*******************************************************************************************************************************************************************/
	RegRegla        getRegla(long idRegla); 
	/**
	 * As with getError, the rule can be requested by a numeric id of either width.
	 */
	RegRegla        getRegla(int idRegla); 
	/**
	 * Lookup by rule name instead of by numeric id.
	 */
	RegRegla        getRegla(String nombreRegla);
	
	/*******************************************************************************************************************************************************************/
	/** Función que se utiliza para recuperar la información de las reglas asociadas a una partida                                                                     **/
	/** Recibe el identificador de la partida                                                                                                                       **/
	/**  y devuelve las reglas asociadas                                                                                                                              **/
	/*******************************************************************************************************************************************************************/
	public ArrayList getReglasDePartida(String partida);
	/**
	 * Same partida lookup as getReglasDePartida, but the rules come back grouped in a HashMap
	 * instead of a flat list.
	 */
	public HashMap   getReglasDePartidaClasificadas(String partida);
	
	/*******************************************************************************************************************************************************************/
	/** Función que se utiliza para recuperar la información de los campos relacionados para el arrastre                                                                                **/
	/** Recibe el identificador del campo de arrastre                                                                                                                  **/
	/**  y devuelve un objeto "RegRelacionada"                                                                                                                        **/
	/*******************************************************************************************************************************************************************/
	RegRelacionada  getRelacionada(String idCampo); 

	
	/*******************************************************************************************************************************************************************/
	/** Función que devuelve el primer objeto de los niveles del árbol                                                                                                                 **/
	/** Se utiliza en conjunción con getSiguienteElemento                                                                                                                    **/
	/*******************************************************************************************************************************************************************/	
	Object getPrimerElemento(String nivel);
	
	/*******************************************************************************************************************************************************************/
	/** Función que devuelve el siguiente objeto del nivel                                                                                                             **/
	/** Se utiliza en conjunción con getPrimerElemento                                                                                                                   **/
	/*******************************************************************************************************************************************************************/	
	Object getSiguienteElemento(); 

	/**
	 * Opens the backing store with the parameter list built by the factory. FactoriaMotor only
	 * calls this when it found one of the parameter properties, so an implementation may go
	 * unopened. Returns false on failure, and the factory ignores that result.
	 */
	boolean abrirAlmacenamiento(ArrayList parametros);
	/**
	 * Counterpart of abrirAlmacenamiento. It is not called from the factory.
	 */
	boolean cerrarAlmacenamiento();
}
