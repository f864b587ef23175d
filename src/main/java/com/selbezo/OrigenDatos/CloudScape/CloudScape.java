/*
 * Stores the records of the configured tables in an embedded Derby database through JDBC. Opening
 * either connects by URL or takes a given connection. It then creates any missing data table and
 * its _ESTADOS companion, one pair per configuration level, counting up from 0 until the first
 * missing level. Most reads, writes and deletes go through prepared statements with positional
 * parameters. Failures are logged through GestorPrincipal and turned into false, -1, 0, null or an
 * empty list. Orderings set by establecerCriterioOrdenacion change the order in which obtenerIds
 * returns ids.
 */
package com.selbezo.OrigenDatos.CloudScape;

import com.selbezo.Configuracion.IGestorConfiguracion;
import com.selbezo.Configuracion.RegTabla;
import com.selbezo.Motor.GestorPrincipal;
import com.selbezo.OrigenDatos.IOrigenDatos;
import com.selbezo.Puente.IPuenteOperacionesConDatos;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Origen de datos sobre Apache Derby embebido (antes CloudScape). Cada tabla T de la configuración es
 * T(ID, IDINF, campos...) con su tabla de estados T_ESTADOS(ID, IDINF, campos INTEGER...).
 */
public class CloudScape implements IOrigenDatos
{
	private GestorPrincipal gp;
	private IGestorConfiguracion configuracion;
	private String ruta = "";
	private String usuario = null;
	private String clave = null;
	private Connection conexion = null;
	private int differedWrite = 0;

	/**
	 * Tabla a su cláusula ORDER BY.
	 */
	private HashMap criterios = new HashMap();

	/**
	 * The configuration manager is fetched once here, so it must already be registered in gp under
	 * ClaseGestorConfiguracion.
	 */
	public CloudScape(GestorPrincipal gp)
	{
		this.gp = gp;
		configuracion = (IGestorConfiguracion)gp.getClass("ClaseGestorConfiguracion");
	}

	/**
	 * Needs a list of at least two elements, user then password; a null user makes
	 * abrirAlmacenamiento connect without credentials.
	 */
	public boolean constructor(String ruta, ArrayList usuarioYClave)
	{
		this.ruta = ruta;
		usuario = (String)usuarioYClave.get(0);
		clave = (String)usuarioYClave.get(1);
		return true;
	}

	public boolean abrirAlmacenamiento()
	{
		try
		{
			// create=true makes Derby create the database at ruta when it does not exist yet.
			String url = "jdbc:derby:" + ruta + ";create=true";
			conexion = usuario == null ? DriverManager.getConnection(url) : DriverManager.getConnection(url, usuario, clave);
			// With auto-commit off, table creation and every later write stay pending until
			// commit, rollback or close.
			conexion.setAutoCommit(false);
			return crearTablas();
		}
		catch (Exception Ex)
		{
			gp.mostrarError("CloudScape", "abrirAlmacenamiento", Ex.toString());
			return false;
		}
	}

	/**
	 * A connection given here keeps its own auto-commit setting; commit, rollback and close only
	 * commit or roll back when it is off.
	 */
	public boolean abrirAlmacenamiento(Connection conexion)
	{
		this.conexion = conexion;
		return crearTablas();
	}

	/**
	 * Crea las tablas de la configuración que faltan.
	 */
	private boolean crearTablas()
	{
		try
		{
			RegTabla tabla;
			// The loop stops at the first level with no table, so with tables at levels 0, 1 and 3
			// the level-3 table is never created.
			for (int nivel = 0; (tabla = configuracion.getTablaNivel(nivel)) != null; nivel++)
			{
				String datos = "CREATE TABLE " + tabla.getNombre() + " (ID BIGINT, IDINF BIGINT";
				String estados = "CREATE TABLE " + tabla.getNombre() + "_ESTADOS (ID BIGINT, IDINF BIGINT";
				for (Object campo : configuracion.getCamposDeTabla(tabla.getNombre()))
				{
					// DOBLE entries become DOUBLE PRECISION and any other type VARCHAR(255). Each
					// field also gets an INTEGER column of the same name in _ESTADOS. For example,
					// table FACTURA with DOBLE field BASE gives "CREATE TABLE FACTURA (ID BIGINT,
					// IDINF BIGINT, BASE DOUBLE PRECISION)".
					datos += ", " + campo + (configuracion.getEntrada(campo.toString()).getTipoDato().equals("DOBLE") ? " DOUBLE PRECISION" : " VARCHAR(255)");
					estados += ", " + campo + " INTEGER";
				}
				crearSiFalta(tabla.getNombre(), datos + ")");
				crearSiFalta(tabla.getNombre() + "_ESTADOS", estados + ")");
			}
			return commit();
		}
		catch (Exception Ex)
		{
			gp.mostrarError("CloudScape", "crearTablas", Ex.toString());
			return false;
		}
	}

	private void crearSiFalta(String tabla, String sql) throws Exception
	{
		// A table that already exists is left as it is, even if its columns differ from the
		// current configuration.
		try (ResultSet rs = conexion.getMetaData().getTables(null, conexion.getSchema(), tabla, null))
		{
			if (rs.next()) return;
		}
		try (Statement st = conexion.createStatement())
		{
			st.execute(sql);
		}
	}

	public boolean cerrarAlmacenamiento()
	{
		try
		{
			// Pending work is committed before closing only when auto-commit is off.
			if (!conexion.getAutoCommit()) conexion.commit();
			conexion.close();
			return true;
		}
		catch (Exception Ex)
		{
			gp.mostrarError("CloudScape", "cerrarAlmacenamiento", Ex.toString());
			return false;
		}
	}

	public int getDifferedWrite()
	{
		return differedWrite;
	}

	public void setDifferedWrite(int modo)
	{
		differedWrite = modo;
	}

	/*******************************************************************************************************/
	/* Sentencias con parámetros                                                                           */
	/*******************************************************************************************************/
	private PreparedStatement preparar(String sql, ArrayList valores) throws Exception
	{
		// Binds values in list order to the ? markers, which are 1-based; the caller must close
		// the returned statement.
		PreparedStatement ps = conexion.prepareStatement(sql);
		for (int i = 0; i < valores.size(); i++)
		{
			ps.setObject(i + 1, valores.get(i));
		}
		return ps;
	}

	/**
	 * Returns the update count, or -1 after logging a failure; the statement is closed in both
	 * cases.
	 */
	private long actualizar(String sql, ArrayList valores)
	{
		try (PreparedStatement ps = preparar(sql, valores))
		{
			return ps.executeUpdate();
		}
		catch (Exception Ex)
		{
			gp.mostrarError("CloudScape", "actualizar", Ex.toString() + " en " + sql);
			return -1;
		}
	}

	private static ArrayList lista(Object valor)
	{
		ArrayList valores = new ArrayList();
		valores.add(valor);
		return valores;
	}

	/**
	 * Actualiza las columnas dadas (salvo ID) de la fila id.
	 */
	public boolean actualizarPartidas(HashMap valores, String tabla, Long id)
	{
		String sql = "";
		ArrayList parametros = new ArrayList();
		for (Iterator It = valores.keySet().iterator(); It.hasNext();)
		{
			String columna = It.next().toString();
			// ID is the row key and is never written by an update.
			if (columna.equals("ID")) continue;
			sql += (sql.isEmpty() ? "" : ", ") + columna + " = ?";
			parametros.add(valores.get(columna));
		}
		// A map with nothing but ID counts as success without touching the database.
		if (sql.isEmpty()) return true;
		// The id is bound last because "WHERE ID = ?" follows all SET markers. For example, keys
		// BASE and CUOTA give "UPDATE FACTURA SET BASE = ?, CUOTA = ? WHERE ID = ?" with the
		// parameters base, cuota and id.
		parametros.add(id);
		// An id that matches no row updates 0 rows and still counts as success.
		return actualizar("UPDATE " + tabla + " SET " + sql + " WHERE ID = ?", parametros) >= 0;
	}

	public boolean insertarRegistro(String tabla, HashMap valores)
	{
		String columnas = "";
		String marcas = "";
		ArrayList parametros = new ArrayList();
		// Column names, markers and values are built in one pass over the keys, so each name lines
		// up with its value whatever the map order.
		for (Iterator It = valores.keySet().iterator(); It.hasNext();)
		{
			String columna = It.next().toString();
			columnas += (columnas.isEmpty() ? "" : ", ") + columna;
			marcas += (marcas.isEmpty() ? "?" : ", ?");
			parametros.add(valores.get(columna));
		}
		// Success only when exactly one row was inserted.
		return actualizar("INSERT INTO " + tabla + " (" + columnas + ") VALUES (" + marcas + ")", parametros) == 1;
	}

	public boolean borrarRegistro(String tabla, long id)
	{
		return actualizar("DELETE FROM " + tabla + " WHERE ID = ?", lista(Long.valueOf(id))) >= 0;
	}

	public long borrarTabla(String tabla)
	{
		// Returns the number of deleted rows, or -1 on failure.
		return actualizar("DELETE FROM " + tabla, new ArrayList());
	}

	public ArrayList obtenerIds(String tabla, long idInf)
	{
		ArrayList ids = new ArrayList();
		// With no criterion, rows come back by ID; a stored criterion already ends in ID, so ties
		// are still broken by ID.
		String orden = criterios.containsKey(tabla) ? criterios.get(tabla).toString() : "ID";
		try (PreparedStatement ps = preparar("SELECT ID FROM " + tabla + " WHERE IDINF = ? ORDER BY " + orden, lista(Long.valueOf(idInf))); ResultSet rs = ps.executeQuery())
		{
			while (rs.next()) ids.add(Long.valueOf(rs.getLong(1)));
		}
		catch (Exception Ex)
		{
			gp.mostrarError("CloudScape", "obtenerIds", Ex.toString());
		}
		// A failed query is logged and returns the ids gathered before the failure, possibly none.
		return ids;
	}

	/**
	 * La fila id con sus columnas en mayúsculas; un valor nulo se lee como "". Null si no existe.
	 */
	public HashMap leerRegistro(String tabla, long id)
	{
		try (PreparedStatement ps = preparar("SELECT * FROM " + tabla + " WHERE ID = ?", lista(Long.valueOf(id))); ResultSet rs = ps.executeQuery())
		{
			if (!rs.next()) return null;
			HashMap registro = new HashMap();
			ResultSetMetaData md = rs.getMetaData();
			for (int i = 1; i <= md.getColumnCount(); i++)
			{
				// Keys are the upper-cased column labels, such as ID, IDINF or BASE.
				registro.put(md.getColumnLabel(i).toUpperCase(), rs.getObject(i) == null ? "" : rs.getObject(i));
			}
			return registro;
		}
		catch (Exception Ex)
		{
			gp.mostrarError("CloudScape", "leerRegistro", Ex.toString());
			return null;
		}
	}

	public long obtenerMaximoId(String tabla)
	{
		try (Statement st = conexion.createStatement(); ResultSet rs = st.executeQuery("SELECT MAX(ID) FROM " + tabla))
		{
			// MAX over an empty table yields one NULL row, which getLong reads as 0, so an empty
			// table and a failure both give 0.
			return rs.next() ? rs.getLong(1) : 0;
		}
		catch (Exception Ex)
		{
			gp.mostrarError("CloudScape", "obtenerMaximoId", Ex.toString());
			return 0;
		}
	}

	/**
	 * Ejecuta la sentencia tal cual; devuelve su ResultSet o null si no tiene.
	 */
	public ResultSet ejecutaSQL(String sql)
	{
		try
		{
			// The statement is left open because closing it would also close the ResultSet it
			// returns.
			Statement st = conexion.createStatement();
			return st.execute(sql) ? st.getResultSet() : null;
		}
		catch (Exception Ex)
		{
			gp.mostrarError("CloudScape", "ejecutaSQL", Ex.toString());
			return null;
		}
	}

	public boolean commit()
	{
		try
		{
			// With auto-commit on, each statement has already committed, so there is nothing to
			// do.
			if (!conexion.getAutoCommit()) conexion.commit();
			return true;
		}
		catch (Exception Ex)
		{
			gp.mostrarError("CloudScape", "commit", Ex.toString());
			return false;
		}
	}

	public boolean rollback()
	{
		try
		{
			if (!conexion.getAutoCommit()) conexion.rollback();
			return true;
		}
		catch (Exception Ex)
		{
			gp.mostrarError("CloudScape", "rollback", Ex.toString());
			return false;
		}
	}

	/**
	 * Tripletas (tabla, ASC o DESC, "CAMPO1,CAMPO2"); una lista nula o vacía quita todo criterio.
	 */
	public boolean establecerCriterioOrdenacion(ArrayList lista)
	{
		criterios.clear();
		// Only whole triples are read, and a trailing incomplete group is ignored. For example,
		// FACTURA, "desc", "base,cuota" stores FACTURA as "BASE DESC, CUOTA DESC, ID".
		for (int i = 0; lista != null && i + 2 < lista.size(); i = i + 3)
		{
			// Anything other than DESC, in any letter case, sorts ascending.
			String sentido = lista.get(i + 1).toString().equalsIgnoreCase("DESC") ? " DESC" : " ASC";
			String orden = "";
			for (String campo : lista.get(i + 2).toString().split(","))
			{
				orden += campo.toUpperCase() + sentido + ", ";
			}
			criterios.put(lista.get(i).toString(), orden + "ID");
		}
		// After every change, including clearing all criteria, this flags in gp whether any
		// ordering is active and asks the bridge to clear its logical-to-physical id
		// correspondence.
		gp.origenDeDatosOrdenadoPorCriterio = !criterios.isEmpty();
		((IPuenteOperacionesConDatos)gp.getClass("ClasePuenteOperacionesConDatos")).limpiarcorrespondenciaIDLogicoIDFisico();
		return true;
	}
}
