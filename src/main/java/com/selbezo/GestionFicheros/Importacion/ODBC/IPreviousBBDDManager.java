package com.selbezo.GestionFicheros.Importacion.ODBC;

/**
 * Gestor de la base de datos del año anterior; la clase la da el llamante en Clases.properties.
 */
public interface IPreviousBBDDManager
{
}
