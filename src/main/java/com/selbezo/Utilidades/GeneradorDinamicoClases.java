package com.selbezo.Utilidades;

import java.io.File;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Creación de clases por reflexión, desde el classpath o desde un jar o carpeta.
 */
public class GeneradorDinamicoClases
{
	/**
	 * Static, so one setting applies to every caller.
	 */
	private static ClassLoader classLoader = null;

	public static boolean setClassLoader(ClassLoader classLoaderAEmplear)
	{
		// Null restores this class's own loader as the parent.
		classLoader = classLoaderAEmplear;
		return true;
	}

	/**
	 * Tipos de los parámetros de un constructor público que admite los argumentos por su tipo real, o null si no hay.
	 */
	public static Class[] clasesConstructor(Class clase, Object[] param)
	{
		for (Constructor constructor : clase.getConstructors())
		{
			Class[] tipos = constructor.getParameterTypes();
			boolean admite = tipos.length == param.length;
			for (int i = 0; admite && i < tipos.length; i++)
			{
				// A null argument matches any non-primitive type. A primitive parameter never
				// matches a non-null argument, because isInstance is false for primitive classes.
				// The first match in getConstructors order wins.
				admite = param[i] == null ? !tipos[i].isPrimitive() : tipos[i].isInstance(param[i]);
			}
			if (admite) return tipos;
		}
		return null;
	}

	/**
	 * Carga la clase desde el jar o la carpeta y devuelve una instancia nueva, o null si no se pudo.
	 */
	public static Object loadClassFromJarFile(String ruta, String nombreClase)
	{
		try
		{
			ClassLoader padre = classLoader != null ? classLoader : GeneradorDinamicoClases.class.getClassLoader();
			URLClassLoader cargador = new URLClassLoader(new URL[] { new File(ruta).toURI().toURL() }, padre);
			// The class needs a public no-argument constructor. Otherwise null is returned.
			return cargador.loadClass(nombreClase).getConstructor().newInstance();
		}
		catch (Exception Ex)
		{
			GestorLog.mostrarERROR("GeneradorDinamicoClases::loadClassFromJarFile : " + Ex.toString());
			return null;
		}
	}
}
