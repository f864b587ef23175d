package com.selbezo.Motor;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.sql.ResultSet;
import java.util.Arrays;

/**
 * Apoyo de las pruebas: motores sobre ejemplo/ (o una copia suya) y una base Derby nueva bajo target/bd.
 */
abstract class PruebaMotor
{
	static final String[] FICHEROS = { "Clases.properties", "configuracion.xml", "auxiliares.xml", "opciones.xml" };

	static String nuevaBase()
	{
		// nanoTime gives every call a new path, and so a fresh Derby database.
		return "target/bd/" + System.nanoTime();
	}

	static IMotorGestionFicheros motor(String carpeta)
	{
		return (IMotorGestionFicheros)FactoriaMotor.crearMotor(carpeta, nuevaBase(), null, null);
	}

	static IMotorGestionFicheros motor()
	{
		return motor("ejemplo");
	}

	/**
	 * Copia de ejemplo/ con líneas añadidas a su Clases.properties.
	 */
	static Path carpeta(String... lineas) throws Exception
	{
		// Tests append to Clases.properties, so they work on a copy. Only the files in FICHEROS
		// are copied.
		Path destino = Files.createDirectories(Path.of("target/conf/" + System.nanoTime()));
		for (String fichero : FICHEROS)
		{
			Files.copy(Path.of("ejemplo", fichero), destino.resolve(fichero));
		}
		// APPEND keeps the example's own entries ahead of the added lines.
		Files.write(destino.resolve("Clases.properties"), Arrays.asList(lineas), StandardOpenOption.APPEND);
		return destino;
	}

	/**
	 * Primera columna de la primera fila, o null sin filas.
	 */
	static Object valor(IMotor motor, String sql) throws Exception
	{
		ResultSet rs = motor.ejecutaSQL(sql);
		return rs.next() ? rs.getObject(1) : null;
	}
}
