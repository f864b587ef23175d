package com.selbezo.Utilidades;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Lee entradas de un fichero jar.
 */
public class LectorFicheroJar
{
	private String rutaJar;

	public LectorFicheroJar(String rutaJar)
	{
		this.rutaJar = rutaJar;
	}

	/**
	 * La entrada leída entera en memoria, o null si no está en el jar.
	 */
	public InputStream getInputStream(String entrada) throws Exception
	{
		// The jar is opened and closed on each call.
		try (ZipFile jar = new ZipFile(rutaJar))
		{
			ZipEntry ze = jar.getEntry(entrada);
			if (ze == null) return null;
			try (InputStream is = jar.getInputStream(ze))
			{
				// Read into memory so the returned stream still works after the jar is closed.
				return new ByteArrayInputStream(is.readAllBytes());
			}
		}
	}
}
