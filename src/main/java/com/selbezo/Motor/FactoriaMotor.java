/*
 * Builds an engine by registering components by name in a GestorPrincipal registry, creating them
 * in a fixed order, and returning the one under "ClaseMotor" cast to IMotor. Each public
 * crearMotor runs phase 0 of comunCrearMotor (configuration manager and data source), then creates
 * the data bridge, then phase 1 (auxiliary data, options, validator, optional previous-year
 * manager, rules processor, engine and freezer). The bridge must exist before phase 1, because the
 * validator is constructed with it. Failures are reported through gp.mostrarError and reach the
 * caller as a null engine. Version text is read from a properties resource on the classpath.
 */
package com.selbezo.Motor;

import com.selbezo.Configuracion.IGestorConfiguracion;
import com.selbezo.OrigenDatos.IOrigenDatos;
import com.selbezo.ProcesadorReglas.Analizador.IValidador;
import com.selbezo.ProcesadorReglas.IValidadorModelo;
import com.selbezo.Puente.IPuenteOperacionesConDatos;
import com.selbezo.Utilidades.GestorDatosBase;

import java.io.InputStream;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Holds only static methods and no state; every component built lives in the GestorPrincipal
 * created by a crearMotor call.
 */
public class FactoriaMotor {	
	/**
	 * Runs phase 0 when parte is 0 and phase 1 when it is 1; any other value creates nothing and
	 * returns true. Any exception is caught, reported with its toString text, and turned into
	 * false, so the caller stops.
	 */
	protected static boolean comunCrearMotor(GestorPrincipal gp, String nombreCompletoJar, int parte){
		/*******************************************************************************************************/
		/* Definición de objetos comunes                                                                       */
		/*******************************************************************************************************/  		  
		try {
			String     nomClase = "";
			Object     Ret = null;
			ArrayList  Param = null;
			String     nomPropiedad = "";

			// The default class is registered only when no entry exists yet, so a class name
			// already in the registry overrides it.
			if (parte==0) {
				/*******************************************************************************************************/
				/* Gestor de configuración                                                                             */
				/*******************************************************************************************************/
				if (!gp.existsClass("ClaseGestorConfiguracion")) gp.addClass("ClaseGestorConfiguracion","com.selbezo.Configuracion.GestorConfiguracionXML");
		 		if (!gp.existsClass("ClaseGestorConfiguracion"))   throw new Exception("No existe GestorConfiguracion, imposible seguir");
		 		if (!gp.createClass("ClaseGestorConfiguracion",new Object[0])) throw new Exception("Imposible crear clase GestorConfiguracion");
		 		// The three parameter sources are tried in this order and only the first one
		 		// present is used. Its property text goes into the matching one of the three
		 		// argument slots of gestionaParametros, with the other two null.
		 		if(gp.existsClass("ParametrosInputStreamGestorConfiguracion")){
		 			Param = gp.gestionaParametros(gp.getPropiedad("ParametrosInputStreamGestorConfiguracion").toString(),null,null);
		 		}else if (gp.existsClass("ParametrosGestorConfiguracion")){
		 			Param = gp.gestionaParametros(null,gp.getPropiedad("ParametrosGestorConfiguracion").toString(),null);
		 		}else if (gp.existsClass("ParametrosRutasGestorConfiguracion")){
		 			Param = gp.gestionaParametros(null,null,gp.getPropiedad("ParametrosRutasGestorConfiguracion").toString());
		 		} else{
		 			gp.mostrarWarning("FactoriaMotor","crearMotor","No encuentro parámetros para gestor de configuracion");
		 		}
		 		// When no parameter source is present, Param stays null and the storage is never
		 		// opened, although the phase still goes on.
		 		if (Param!=null) ((IGestorConfiguracion)gp.getClass("ClaseGestorConfiguracion")).abrirAlmacenamiento(Param);
		 		Param = null;

		 		/*******************************************************************************************************/
				/* Gestor de la base de datos                                                                          */
				/*******************************************************************************************************/				
				if (!gp.existsClass("ClaseOrigenDatos")) gp.addClass("ClaseOrigenDatos","com.selbezo.OrigenDatos.CloudScape.CloudScape");
		 		// The data source receives the registry itself as its only constructor argument.
		 		// Its path and credentials are set later by the path-based crearMotor.
		 		if (!gp.createClass("ClaseOrigenDatos",new Object[] {gp})) throw new Exception("Imposible crear clase OrigenDatos");			
			} else if (parte==1){
				/*******************************************************************************************************/
				/* Gestor de datos auxiliares                                                                    */
				/*******************************************************************************************************/
				Ret = null;
				nomClase = "ClaseGestorDatosAuxiliares";
				if (!gp.existsClass(nomClase)) gp.addClass(nomClase,"com.selbezo.Utilidades.GestorDatosXml");
				if (gp.existsClass(nomClase)) {
				    if (!gp.createClass(nomClase,new Object[0]))       throw new Exception("Imposible crear clase "+nomClase);
					// Pass 0 loads the general auxiliary file and pass 1 the specific one. The
					// second setter argument is true only on pass 0. Each file is optional: a
					// missing property skips that pass.
					for (int i=0 ; i<2 ; i++) {
				    	switch (i) {
				    		case 0: nomPropiedad = "FicherosAuxiliares"; break;	
				    	    case 1: nomPropiedad = "FicherosAuxiliaresEspecifico"; break;		    		
				    	}
				        if (gp.existsClass(nomPropiedad)) {
				        	Ret = gp.getRecurso(gp.getPropiedad(nomPropiedad));	    			        	
				        	// getRecurso may give either an open stream or a path string. Values
				        	// of any other type are ignored, and no file is loaded for them.
				        	if (Ret instanceof InputStream) {
				        		if(!((GestorDatosBase)gp.getClass(nomClase)).setInputStream((InputStream)Ret,i==0)) throw new Exception("Imposible abrir fichero "+nomPropiedad);
				        	} else if (Ret.getClass().equals(String.class)) {
				        		if (!((GestorDatosBase)gp.getClass(nomClase)).setFichero(Ret.toString(),i==0)) throw new Exception("Imposible abrir fichero "+nomPropiedad);
							}			    						    			        
					    }
					}
				}
			
				/*******************************************************************************************************/
				/* Gestor de datos de opciones                                                                         */
				/*******************************************************************************************************/
				Ret = null;
				// Same pattern as the auxiliary files, but with a single "Opciones" file and the
				// one-argument setters.
				nomClase     = "ClaseGestorOpciones";
				nomPropiedad = "Opciones";
				if (!gp.existsClass(nomClase)) gp.addClass(nomClase,"com.selbezo.Utilidades.GestorDatosXmldeOpciones");
				if (gp.existsClass(nomClase)) {
				    if (!gp.createClass(nomClase,new Object[0]))       throw new Exception("Imposible crear clase "+nomClase);
					if (gp.existsClass(nomPropiedad)) {
						Ret = gp.getRecurso(gp.getPropiedad(nomPropiedad));	    			        	
						if (Ret instanceof InputStream) {
			        		if (!((GestorDatosBase)gp.getClass(nomClase)).setInputStream((InputStream)Ret)) throw new Exception("Imposible abrir fichero "+nomPropiedad);
			        	} else if (Ret.getClass().equals(String.class)) {
			        		if (!((GestorDatosBase)gp.getClass(nomClase)).setFichero(Ret.toString())) throw new Exception("Imposible abrir fichero "+nomPropiedad);
						}			    						    			        
				    }
				}
				
				
				/*******************************************************************************************************/
				/* Cargando el validador del modelo a tratar                                                           */
				/*******************************************************************************************************/
				if (gp.existsClass("Validador")) gp.addClass("ClaseValidador",gp.getPropiedad("Validador"));
				// The validator is constructed with the bridge already stored under
				// "ClasePuenteOperacionesConDatos". This is why both crearMotor overloads create
				// the bridge before phase 1.
				if (gp.existsClass("ClaseValidador")) { 
					if (!gp.createClass("ClaseValidador",new Object[0]))   throw new Exception("Imposible crear clase Validador");
					// The validator may implement either IValidadorModelo or IValidador. A
					// ClassCastException from the first cast falls through to the second; any other
					// error fails the phase. The second cast is unguarded, so if it also fails the
					// whole phase fails.
					try {
						((IValidadorModelo)gp.getClass("ClaseValidador")).constructor((IPuenteOperacionesConDatos)gp.getClass("ClasePuenteOperacionesConDatos"));
					} catch (ClassCastException Ex) {
						((IValidador)gp.getClass("ClaseValidador")).constructor((IPuenteOperacionesConDatos)gp.getClass("ClasePuenteOperacionesConDatos"));
					}
				}
				
				/*******************************************************************************************************/
				/* Gestor de BBDD del año anterior                                                                          */
				/*******************************************************************************************************/
				if (gp.existsClass("ClaseGestorAnnioAnterior")) if (!gp.createClass("ClaseGestorAnnioAnterior",new Object[0]))   throw new Exception("Imposible crear clase Gestor BBDD Año anterior");
				
				/*******************************************************************************************************/
				/* Gestor de reglas                                                                              */
				/*******************************************************************************************************/
				if (!gp.existsClass("ClaseProcesadorReglas")) gp.addClass("ClaseProcesadorReglas","com.selbezo.ProcesadorReglas.ReglasPolaca.GestionReglas.ProcesadorReglas");
		 		// The rules processor is given the whole registry, so it can look up the
		 		// components created earlier.
		 		if (!gp.createClass("ClaseProcesadorReglas",new Object[] {gp})) throw new Exception("Imposible crear clase ProcesadorReglas");	
		 		
		 		/*******************************************************************************************************/
				/* Motor                                                                                               */
				/*******************************************************************************************************/
				if (!gp.existsClass("ClaseMotor")) gp.addClass("ClaseMotor","com.selbezo.Motor.Motor");
				// The freezer is created only when engine creation succeeds, and it receives the
				// engine instance itself, not the registry.
				if (gp.createClass("ClaseMotor",new Object[] {gp})){
					if (!gp.existsClass("ClaseFreezer")) gp.addClass("ClaseFreezer","com.selbezo.Utilidades.FreezerMotor");
			 		if (!gp.createClass("ClaseFreezer",new Object[] {gp.getClass("ClaseMotor")})) throw new Exception("Imposible crear clase FreezerMotor");
				}
		 		else 
		 		    throw new Exception ("Imposible crear clase Motor");
			}    
			// Also reached when parte is neither 0 nor 1.
			return true;
		} catch (Exception Ex) {
			gp.mostrarError("FactoriaMotor","CrearMotor",Ex.toString());
			return false;
		} 
	}
	

	/**
	 * Same as the overload with a class loader, passing null as the loader to GestorPrincipal.
	 */
	public static IMotor crearMotor(String nombreCompletoJar, String RutaBaseDeDatos, String User, String Password) {
		return crearMotor(nombreCompletoJar,RutaBaseDeDatos,User,Password,null);
	}
		
    
	/**
	 * Order matters: phase 0 creates the data source, which is then given the database path and
	 * credentials. The bridge is built next, then phase 1, which needs the bridge for the
	 * validator.
	 */
	public static IMotor crearMotor(String nombreCompletoJar, String RutaBaseDeDatos, String User, String Password, ClassLoader clsLoader) {

		GestorPrincipal        gp               = new GestorPrincipal(nombreCompletoJar,clsLoader);
		try {
			if (!comunCrearMotor(gp,nombreCompletoJar,0)) return null;
			/*******************************************************************************************************/
			/* Gestor de Puente Operaciones con Datos                                                                       */
			/*******************************************************************************************************/
			if (!gp.existsClass("ClasePuenteOperacionesConDatos")) gp.addClass("ClasePuenteOperacionesConDatos","com.selbezo.Puente.PuenteOperacionesConDatos");
			// The credential list is positional: user at index 0, password at index 1.
			ArrayList arrTmp = new ArrayList();
			arrTmp.add(User);
			arrTmp.add(Password);
			((IOrigenDatos)gp.getClass("ClaseOrigenDatos")).constructor(RutaBaseDeDatos,arrTmp);
			arrTmp = null;
	 		// The bridge receives the registry, path, user and password as separate constructor
	 		// arguments.
	 		if (!gp.createClass("ClasePuenteOperacionesConDatos",new Object[] {gp, RutaBaseDeDatos, User, Password})) {gp.mostrarError("FactoriaMotor","crearMotor","Imposible crear clase PuenteOperacionesConDatos"); return null;}
			if (!comunCrearMotor(gp,nombreCompletoJar,1)) return null;
			return (IMotor)gp.getClass("ClaseMotor");
		} catch (Exception Ex) {
			gp.mostrarError("FactoriaMotor","crearMotor",Ex.toString());
			return null;
		} finally {
			// Runs on every exit, including the null returns, so the jar reader held by this
			// GestorPrincipal is released whether creation succeeds or not.
			gp.releaseLectorFicheroJar();
		}
	}

	/**
	 * Same as the overload with a class loader, passing null as the loader.
	 */
	public static IMotor crearMotor(String nombreCompletoJar, Connection cadenaConexionBDDatos){
		return crearMotor(nombreCompletoJar,cadenaConexionBDDatos,null);
	}
	
    
	/**
	 * Variant for an existing JDBC Connection. The data source's constructor method is not called
	 * on this path; the bridge gets the connection directly.
	 */
	public static IMotor crearMotor(String nombreCompletoJar, Connection cadenaConexionBDDatos,ClassLoader clsLoader) {
		GestorPrincipal        gp               = new GestorPrincipal(nombreCompletoJar,clsLoader);
		try{
			if (!comunCrearMotor(gp,nombreCompletoJar,0)) return null;
			/*******************************************************************************************************/
			/* Gestor de Puente Operaciones con Datos                                                                       */
			/*******************************************************************************************************/
			if (!gp.existsClass("ClasePuenteOperacionesConDatos")) gp.addClass("ClasePuenteOperacionesConDatos","com.selbezo.Puente.PuenteOperacionesConDatos");
	 		// The bridge receives only the registry and the connection.
	 		if (!gp.createClass("ClasePuenteOperacionesConDatos",new Object[] {gp, cadenaConexionBDDatos})) {gp.mostrarError("FactoriaMotor","crearMotor","Imposible crear clase PuenteOperacionesConDatos"); return null;}
			if (!comunCrearMotor(gp,nombreCompletoJar,1)) return null;
			return (IMotor)gp.getClass("ClaseMotor");
		} catch (Exception Ex) {
			gp.mostrarError("FactoriaMotor","crearMotor",Ex.toString());
			return null;
		} finally {
			gp.releaseLectorFicheroJar();
		}
	}
	
    /**
     * Reads Version.properties on every call. The result is null when the key is absent, because
     * Properties.getProperty returns null. It is "" when the resource cannot be opened or loaded:
     * a missing resource makes getResource return null, and the resulting exception is caught.
     */
    protected static String getPropiedadMotor(String Propiedad){
        String Ret = "";
        try {      
        	InputStream        is; 
            Properties         propiedades;              
            is = FactoriaMotor.class.getResource("/com/selbezo/Motor/Version.properties").openStream();
            propiedades = new Properties();
            propiedades.load(is);
            Ret = propiedades.getProperty(Propiedad);
            propiedades = null;
            is.close();
            is = null;              
        } catch (Exception Ex) {            	
        	return Ret;
        } 
        return Ret;
    }
    
    
    /**
     * Returns the "Version" entry, with the same null or "" outcomes as getPropiedadMotor.
     */
    public static String  getVersionMotor(){
    	return getPropiedadMotor("Version");
    }

    /**
     * Passes straight through to getPropiedadMotor, reading the same properties resource.
     */
    protected static String getPropiedadProyectoMotor(String Propiedad){
    	return getPropiedadMotor(Propiedad);
    }
    
}
