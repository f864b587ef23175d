package com.selbezo.Motor;

import com.selbezo.OrigenDatos.IOrigenDatos;
import com.selbezo.Utilidades.FuncionesUtiles;
import com.selbezo.Utilidades.GeneradorDinamicoClases;
import com.selbezo.Utilidades.GestorLog;
import com.selbezo.Utilidades.LectorFicheroJar;
import com.selbezo.Utilidades.StringUtility;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

/**
 * <p>Descripción: Clase madre del motor</p>
 * Esta clase es la encargada de interactuar con los objetos, leer ficheros, mandar mensajes de error, que otras clases necesiten.
 * Actua como una especie de gestor por lo que todas las clases deben de tener una referencia de dicha clase madre y delegar en esta
 */


public class GestorPrincipal {

  /**
   * Mapa de nombre de clase (en mayusculas) a ArrayList con la ruta de la clase en [0] y el objeto asociado en [1].
   */
  private HashMap listadoDeClases =null;

  /**
   * Nombre del fichero de propiedades
   */
   private static String nombreClasePropiedades = "Clases.properties";

 /**
   * Ruta completa fichero jar
   */
  private String nombreCompletoJar = "" ;

  /**
     * Origen de datos ordenado por criterio
     */
  public boolean origenDeDatosOrdenadoPorCriterio = false;

  private String rutaUltimoFicheroJar = "";
  /**
   * Lector del ultimo fichero jar abierto, reutilizado entre llamadas a getRecurso mientras la ruta no cambie
   */
  private LectorFicheroJar Lfj = null;

  public void releaseLectorFicheroJar() { Lfj = null;}

 /**
  * Constructor(nombreCompletoJar)
   * @param rutaJAR Pathname The pathname of the java archive file to open
   * @param classLoaderAEmplear ClassLoader que se quieran usar por defecto en el motor
  */
 public GestorPrincipal(String rutaJAR,ClassLoader classLoaderAEmplear)
 {

   Properties propiedades = null;
   InputStream is = null;
    try
    {
      nombreCompletoJar = rutaJAR;
      listadoDeClases = new HashMap();
      // Set before any resource or class is loaded so later dynamic loading uses this loader; a
      // null argument leaves the generator's current loader in place.
      if (classLoaderAEmplear != null) GeneradorDinamicoClases.setClassLoader(classLoaderAEmplear);//Meter el ClassLoader por defecto que se sea
      is = getRecurso(nombreClasePropiedades);
      if (is !=null)
      {
       propiedades = new  Properties();
       propiedades.load(is);

       Iterator It = propiedades.keySet().iterator();
       String propiedad = "";
       ArrayList arrTmp = null;
       while(It.hasNext())
       {
         propiedad = It.next().toString();
         arrTmp = new ArrayList();
         arrTmp.add(propiedades.get(propiedad));//Aqui se pone la ruta completa de esa clase del fichero propiedades
         arrTmp.add(null);//Aqui se pondra el objeto creado de esa clase del fichero propiedades
         // Keys are stored upper-cased, so every lookup must upper-case its name too; two
         // properties differing only in case collapse into one entry, and the one read last wins.
         listadoDeClases.put(propiedad.toUpperCase(),arrTmp);//Meterlo en el Hasmap
         arrTmp = null;
       }
     }
     propiedades = null;
  }
  catch(Exception Ex)
  {
      mostrarError("GestorPrincipal","constructor",Ex.toString());
  }
  finally
  {
   propiedades = null;
   try { if (is != null) is.close(); } catch (Exception Ex) {}
   is =null;
 }
 }
 /**
  * getRecurso(recurso) : Rutina que toma como referencia el parametro nombreCompletoJar pasado en el constuctor,
  * y obtiene desde dicha ruta el inputStream del recurso pasado. Los recursos pueden ser de tipo fichero o jar
  * @param recurso String nombre del recurso a obtener
  * @return retorna el InputStream del recurso, o null si no se pudo obtener
  */
 public InputStream getRecurso(String recurso)
 {
  try
  {
   if ((nombreCompletoJar != null)&&(nombreCompletoJar.trim().compareTo("")!=0))
   {
    String recursoPath = nombreCompletoJar;
    InputStream is = null;

    if (nombreCompletoJar.toUpperCase().endsWith(".JAR"))
    {
     // The reader is rebuilt only when none exists or the jar path differs from the last one
     // opened, so repeated lookups in the same jar share one LectorFicheroJar until
     // releaseLectorFicheroJar drops it.
     if((Lfj == null)||(rutaUltimoFicheroJar.compareTo(recursoPath) != 0))
     {
      Lfj = new LectorFicheroJar(recursoPath);//Se lee el recurso como entrada del Jar
      rutaUltimoFicheroJar = recursoPath;
     }
     is = Lfj.getInputStream(recurso);
    }
    else
    {

     // If the base path already contains the resource name anywhere, the path is opened as it
     // stands instead of appending the resource, so a folder path that merely contains the name as
     // a substring is treated as the file itself.
     int i = recursoPath.indexOf(recurso);
     if(i==-1)
     {
      if (!recursoPath.endsWith("/")) recursoPath = recursoPath+"/";
      recursoPath += recurso;
     }
     if (!FuncionesUtiles.fileExists(recursoPath))throw new Exception(recurso+" imposible de encontrar");
     is = new FileInputStream(recursoPath);
    }
    return is;
   }
   throw new Exception("Ruta de datos no especificada");
  }
  catch (Exception Ex)
  {
   mostrarError("GestorPrincipal","getRecurso",Ex.toString());
   return null;
  }
 }
  /**
        * Devuelve una propiedad del fichero de propiedades pasada por parametro
        * @param nombrePropiedad String
        * @return retorna el valor que almacena la propiedad en caso de que la encuentre sino retorna null
        */
  public String getPropiedad(String nombrePropiedad)
  {
   try
   {
    // Reads the class path stored at index 0 of the entry, so any alias from the properties file
    // or addClass can be queried here; errors are swallowed and only null reaches the caller.
    ArrayList arrTmp = (ArrayList)listadoDeClases.get(nombrePropiedad.toUpperCase());
    if (arrTmp != null) return arrTmp.get(0).toString();
    throw new Exception("Propiedad "+nombrePropiedad+" no encontrada");//No se muestra por pantalla, lo maneja el caller
   }
   catch(Exception Ex){}
   return null;
  }


 /**
  * getClass(nombreClase) : funcion que se entrega a traves del gestor principal de acceder a objetos
  * ya generados y cargados mediante createClass, es decir nos devuelve objetos ya generados
  * para
  * ser accedidos desde otras clases mediante el gestor principal.
  * @param nombreClase Nombre de la clase o alias de la clase a obtener mediante getClass
  * @return retorna el objeto generado de esa clase, o null si no existe o aun no se ha generado
  *
  */
 public Object getClass(String nombreClase)
   {
   return getClass(nombreClase,false);
   }
  /**
   * getClass(nombreClase,silecioso) : funcion que se entrega a traves del gestor principal de acceder a objetos
   * ya generados y cargados mediante createClass, es decir nos devuelve objetos ya generados
   * para ser accedidos desde otras clases mediante el gestor principal.
   * @param nombreClase Nombre de la clase o alias de la clase a obtener mediante getClass
   * @param silecioso boolean que en caso de ser true oculta los posibles mensajes de error
   * @return retorna el objeto generado de esa clase, o null si no existe o aun no se ha generado
   *
   */
 private Object getClass(String nombreClase,boolean silecioso)
  {
   try
   {
    ArrayList arrTmp = (ArrayList)listadoDeClases.get(nombreClase.toUpperCase());
    if (arrTmp == null) throw new Exception("Clase "+nombreClase+" no encontrada");
    // An alias can be registered without an object; until createClass succeeds, slot 1 stays null
    // and this lookup fails.
    if (arrTmp.get(1) == null) throw new Exception("Clase "+nombreClase+" aun no generada");
     return arrTmp.get(1);
  }
  catch(Exception Ex)
  {
    if(!silecioso)  mostrarError("GestorPrincipal","getClass",Ex.toString());
  }
  return null;
 }
 /**
  * existsClass(nombreClase) : funcion que retorna indica si la clase pasada existe o no, es decir
  * si está almacenada en 'listadoDeClases' o no
  * @param nombreClase Nombre de la clase o alias de la clase de la que se quiere saber su existencia en el motor
  * @return true si existe y false en caso de que no exista
  *
  */
 public boolean existsClass(String nombreClase)
  {
   try
   {
      return listadoDeClases.containsKey(nombreClase.toUpperCase());
   }
   catch(Exception Ex)
   {
     mostrarError("GestorPrincipal","existsClass",Ex.toString());
   }
   return false;
  }


 /**
  * addClass(alias,rutaClase)
  * @param nombreClase Nombre de la clase/alias a meter en el hahsmap
  * @param rutaClase String Ruta de la clase a meter en el hahsmap
  * @return boolean retorna indicando si se logro o no añadir a la estructura de clases de la clase, dejando sus propiedades a nulo (Nombre del Pquete Clase y objeto)
 */
 public boolean addClass(String nombreClase, String rutaClase)
 {
  try
  {
    ArrayList arrTmp = new ArrayList();
    arrTmp.add(rutaClase);//Aqui se pone la ruta completa de esa clase del fichero propiedades
    arrTmp.add(null);//Aqui se pondra el objeto creado de esa clase del fichero propiedades
    // Replaces any existing entry under the same upper-cased name, discarding an object already
    // created for it.
    listadoDeClases.put(nombreClase.toUpperCase(),arrTmp);//Meterlo en el Hasmap
    arrTmp = null;
    return true;
  }
  catch(Exception Ex)
  {
    mostrarError("GestorPrincipal","addClass",Ex.toString());
  }
   return false;
 }

 /**
  * createClass(nombreClase, param) : bien se va a pasar el alias de la ruta que queremos obtener, o bien la ruta completa con clase incluida
  * Si la clase no se encuentra se intenta cargar desde el fichero jar recibido en el constructor
  * Ademas esta puede tener parametros que se resiben mediante el array param del tipo Object[] que deben ser siempre instanciados
  * @param nombreClase Es el nombre de la clase o el alias a crear
  * @param param esta formado por clases que pueden ser primivivos o no del tipo new Objeto[]{new String("Vendedor"),new Integer(10)}
  * @return boolean retorna indicando si se logro o no crear la clase del tipo param
  */
 public boolean createClass(String nombreClase, Object param[])
 {
  try
  {
   Object instancia = null;
   ArrayList arrTmp = (ArrayList)listadoDeClases.get(nombreClase.toUpperCase());
   if (arrTmp == null) throw  new Exception("Compruebe el fichero de propiedades, porque esa clase no la encuentro");//avisa de que no esta referenciada en el properties dicha clase

   Class clase = null;
   try
   {
    clase = Class.forName(arrTmp.get(0).toString());
   }
   catch (Exception Ex)
   {
    clase = null;
    // Reached only when Class.forName fails, meaning the class is not on the classpath; the jar
    // loader returns an instance directly, so param is not used on this path and the stored object
    // comes from that loader.
    instancia = GeneradorDinamicoClases.loadClassFromJarFile(nombreCompletoJar,arrTmp.get(0).toString());//Si no esta en el classpath se intenta cargar desde el jar
    if (instancia !=null)
    {
      while(arrTmp.size()>1)arrTmp.remove(arrTmp.size()-1);
       arrTmp.add(1,instancia);//Se deja solo la ruta y el nuevo objeto
      instancia = null;
      arrTmp= null;
      return true;
    }
   }
   if (clase == null) throw new Exception("Imposible localizar clase "+arrTmp.get(0).toString());
   // A null result means no constructor matches the runtime types of param, which ends in the
   // exception below rather than a reflective lookup failure.
   Class []parametros = GeneradorDinamicoClases.clasesConstructor(clase,param);
   if (parametros != null)
   {
    instancia = clase.getConstructor(parametros).newInstance(param);
    if ( instancia == null) throw new Exception("El constructor de la clase "+nombreClase+" retorno nulo");
    while (arrTmp.size()>1) arrTmp.remove(arrTmp.size()-1);
    arrTmp.add(1,instancia);
    instancia = null;
    arrTmp= null;
    return true;
   }
   throw new Exception("No se encontro dicho constructor para la clase "+nombreClase);
  }
  catch(Exception Ex)
  {
   mostrarError("GestorPrincipal","createClass",Ex.toString());
  }
  return false;
 }

  /**
   * gestionaParametros(parametrosInputStream,parametrosClase,parametrosRuta)
   * @param parametrosInputStream String con los InputStream que deben utilizarse en una funcion
   * @param parametrosClase String con los parametros que deben utilizarse en una funcion
   * @param parametrosRuta String con las rutas que deben utilizarse en una funcion
   * @return retorna el vector de parametros de una funcion incluido InputStream al caso
  */
  public ArrayList gestionaParametros(String parametrosInputStream,String parametrosClase,String parametrosRuta)
  {
   try
   {
    ArrayList Param = new ArrayList();
    String []p = null;
    InputStream is = null;
     if (parametrosInputStream != null)
     {//En esto lista pueden venir llamadas a entradas de un jar o a entradas propiamente dichas de una mascara
         p = StringUtility.split(parametrosInputStream,";");
         for(int I=0;I<p.length;I++)
         {
          is = getRecurso(p[I]);//Si es carpeta o recurso .jar , getRecurso funciona igual
          // Missing streams are skipped, so the returned list can be shorter than the entries
          // given and positions no longer match the input.
          if (is == null)mostrarError("GestorPrincipal","gestionaParametros","Entrada ParametrosInputStream = "+p[I]+" se ignora.");
         else
         {
          Param.add(is); //Siempre se entrega un InputStream y se carga de una carpeta o de un jar dependiendo, de donde se tenga el jar principal
          is = null;
         }
        }
     }
     if (parametrosRuta != null)
     {//Vienen como ejemplo la ruta de los ficheros de validacion
         p = StringUtility.split(parametrosRuta,";");
         for(int I=0;I<p.length;I++)
         {
          // Absolute or working-directory paths are tried first; otherwise the entry is appended
          // straight to the jar path with no separator, so relative entries must carry their own
          // leading separator.
          if (!FuncionesUtiles.fileExists(p[I]))
          {//En este caso se supone que es relativa a la ruta del jar
           if (!FuncionesUtiles.fileExists(nombreCompletoJar+p[I]))
           {
            mostrarError("GestorPrincipal","gestionaParametros","Entrada ParametrosRuta = "+p[I]+" no se puede abrir.");
            // One unreadable path aborts the whole list and returns null, closing the streams already
            // opened, unlike unreadable stream entries, which are logged and skipped.
            for(int J=0;J<Param.size();J++) if (Param.get(J) instanceof InputStream) ((InputStream)Param.get(J)).close();
            return null;
           }
           p[I] = nombreCompletoJar+p[I];
          }
          Param.add(p[I]); //En resumen se entrega una cadena con la ruta final completa a utilizar
         }
     }
    // Result order is streams, then paths, then plain values; callers rely on that order when
    // indexing the list.
    if (parametrosClase != null)
    {
       p = StringUtility.split(parametrosClase,";");
       for(int I=0;I<p.length;I++)
       {
        Param.add(p[I]);
       }
       return Param;
    }
    return Param;
   }
   catch(Exception Ex)
   {
      return null;
   }
  }

 public boolean eliminarObjetos()
  {
   try
   {
     boolean Ret = true;
     String nombreclase="";
     Iterator It = listadoDeClases.keySet().iterator();
     while(It.hasNext())
     {
      nombreclase = (It.next()).toString();
      // Only the entry named ClaseOrigenDatos, in any case, has its storage closed; every other
      // object is just dropped when the map is cleared.
      if (nombreclase.compareToIgnoreCase("ClaseOrigenDatos")==0)
      {
       ArrayList Arr = (ArrayList)listadoDeClases.get(nombreclase);
       if ((Arr != null)&&(Arr.size()>1)&&(Arr.get(1)!=null))
        Ret = Ret && ((IOrigenDatos)Arr.get(1)).cerrarAlmacenamiento();
       }
     }
     // Clearing also removes the class paths read at construction, so after this call every
     // getClass and createClass fails until entries are added again.
     listadoDeClases.clear();
     return Ret;
   }
   catch (Exception Ex)
   {
    mostrarError("GestorPrincipal","eliminarObjetos",Ex.toString());
   }
    return false;
  }
  public String getRutaCompletaFicheroJar(){ return nombreCompletoJar;}
  /**
   * All error, warning and info messages funnel through here with the format Clase::Funcion :
   * text, e.g. GestorPrincipal::getRecurso : message.
   */
  public void mostrarError(String Clase,String Funcion,String Error)
  {
   GestorLog.mostrarERROR(Clase+"::"+Funcion+" : "+Error);
  }
    public void mostrarWarning(String Clase,String Funcion,String Error)
  {
   GestorLog.mostrarWARNING(Clase+"::"+Funcion+" : "+Error);
  }
  public void mostrarINFO(String Clase,String Funcion,String Error)
  {
   GestorLog.mostrarINFO(Clase+"::"+Funcion+" : "+Error);
  }

}//FIN DE LA CLASE
