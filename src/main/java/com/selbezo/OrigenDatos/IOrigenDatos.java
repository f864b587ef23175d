/*
 * Declares the storage contract the engine uses for table records. It covers opening and closing,
 * inserting, reading, updating and deleting by table and id, listing ids under a parent IDINF, raw
 * SQL, and explicit commit and rollback.
 */
package com.selbezo.OrigenDatos;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

public interface IOrigenDatos
{
	/**
	 * Receives the storage path and a user/password list that the later open uses.
	 */
	public boolean constructor(String ruta, ArrayList usuarioYClave);
	public boolean abrirAlmacenamiento();
	/**
	 * Opens over an existing connection instead of creating one from the path.
	 */
	public boolean abrirAlmacenamiento(Connection conexion);
	public boolean cerrarAlmacenamiento();
	/**
	 * 0 escribe al momento; otro valor difiere la escritura.
	 */
	public int getDifferedWrite();
	public void setDifferedWrite(int modo);
	public boolean actualizarPartidas(HashMap valores, String tabla, Long id);
	public boolean establecerCriterioOrdenacion(ArrayList criterios);
	/**
	 * IDs de la tabla bajo ese IDINF, en orden de navegación.
	 */
	public ArrayList obtenerIds(String tabla, long idInf);
	public HashMap leerRegistro(String tabla, long id);
	public boolean insertarRegistro(String tabla, HashMap valores);
	public boolean borrarRegistro(String tabla, long id);
	public long borrarTabla(String tabla);
	public long obtenerMaximoId(String tabla);
	public ResultSet ejecutaSQL(String sql);
	public boolean commit();
	public boolean rollback();
}
