/*
 * Checks how field changes reach the Derby base: deferred writing through the cache and its flush,
 * commit and rollback, closing and reopening the connection, statements without results, and the
 * limits a sort criterion puts on navigation. Most tests use a fresh base from motor(). The commit
 * and connection tests use motorSobre, so that a second engine or a raw JDBC connection reads the
 * same data.
 */
package com.selbezo.Motor;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class PersistenciaTest extends PruebaMotor
{
	/**
	 * Uses the given base instead of a new one, so that several engines in one test share the same
	 * rows.
	 */
	static IMotorGestionFicheros motorSobre(String base)
	{
		return (IMotorGestionFicheros)FactoriaMotor.crearMotor("ejemplo", base, null, null);
	}

	@Test
	void difiereLaEscritura() throws Exception
	{
		IMotorGestionFicheros motor = motor();
		motor.añadirRegistro("CLIENTE");
		motor.añadirRegistro("FACTURA");
		motor.añadirRegistro("CLIENTE");
		motor.moveFirst("CLIENTE");
		motor.setUsarCacheSinEscribirOD(1);
		assertEquals(1, motor.getUsarCacheSinEscribirOD());
		motor.partidaModificada("NOMBRE", "Ana");
		motor.partidaModificada("BASE", "100");
		assertEquals("Ana", motor.obtenerPartida("NOMBRE"));
		// With the cache on, the change stays in memory: the engine reads Ana while the column
		// still holds an empty string.
		assertEquals("", valor(motor, "SELECT NOMBRE FROM CLIENTE WHERE ID = 1"));
		// FACTURA is excluded from the flush, so the CLIENTE row and its state row are written
		// while BASE stays 0.0. Once the exclusion list is emptied, the next flush writes BASE 100
		// and the rule-computed CUOTA 21, which is 21% of 100.
		motor.setflushCacheExcept(new ArrayList(List.of("FACTURA")));
		assertTrue(motor.flush("CLIENTE"));
		assertEquals("Ana", valor(motor, "SELECT NOMBRE FROM CLIENTE WHERE ID = 1"));
		assertEquals(1, valor(motor, "SELECT NOMBRE FROM CLIENTE_ESTADOS WHERE ID = 1"));
		assertEquals(0.0, valor(motor, "SELECT BASE FROM FACTURA"));
		motor.setflushCacheExcept(new ArrayList());
		assertTrue(motor.flush("CLIENTE"));
		assertEquals(100.0, valor(motor, "SELECT BASE FROM FACTURA"));
		assertEquals(21.0, valor(motor, "SELECT CUOTA FROM FACTURA"));
		motor.partidaModificada("NOMBRE", "Eva");
		// Moving to another client writes the pending change of the record being left, so Eva
		// reaches row 1 without a flush.
		motor.moveNext("CLIENTE");
		assertEquals("Eva", valor(motor, "SELECT NOMBRE FROM CLIENTE WHERE ID = 1"));
		motor.partidaModificada("NOMBRE", "Luis");
		assertEquals("", valor(motor, "SELECT NOMBRE FROM CLIENTE WHERE ID = 2"));
		// Luis stays pending on row 2 until this call writes both the data row and its state row.
		assertTrue(motor.forzarEscrituraRsDatosRsEstadosalOD("CLIENTE"));
		assertEquals("Luis", valor(motor, "SELECT NOMBRE FROM CLIENTE WHERE ID = 2"));
		assertEquals(1, valor(motor, "SELECT NOMBRE FROM CLIENTE_ESTADOS WHERE ID = 2"));
	}

	@Test
	void confirmaYDeshaceLosCambios()
	{
		String base = nuevaBase();
		IMotorGestionFicheros motor = motorSobre(base);
		motor.añadirRegistro("CLIENTE");
		motor.partidaModificada("NOMBRE", "Ana");
		assertTrue(motor.commitDataBase());
		// After the commit, a second engine on the same base sees Ana. The later rollback brings
		// the first engine back to that committed value.
		IMotor otro = motorSobre(base);
		assertEquals(1, otro.moveFirst("CLIENTE"));
		assertEquals("Ana", otro.obtenerPartida("NOMBRE"));
		motor.partidaModificada("NOMBRE", "Eva");
		assertTrue(motor.rollbackDataBase());
		assertEquals("Ana", motor.obtenerPartida("NOMBRE"));
		motor.añadirRegistro("CLIENTE");
		// Rolling back an uncommitted new client leaves no active record and the committed count
		// of one.
		assertTrue(motor.rollbackDataBase());
		assertEquals(0, motor.obtenerClaveActiva("CLIENTE"));
		assertEquals(1, motor.recordCount("CLIENTE"));
	}

	@Test
	void cierraYAbreLaConexion() throws Exception
	{
		String base = nuevaBase();
		IMotorGestionFicheros motor = motorSobre(base);
		motor.añadirRegistro("CLIENTE");
		motor.partidaModificada("NOMBRE", "Ana");
		assertTrue(motor.cerrarConexionOrigenDatos());
		assertTrue(motor.abrirConexionOrigenDatos());
		assertEquals(1, motor.moveFirst("CLIENTE"));
		assertEquals("Ana", motor.obtenerPartida("NOMBRE"));
		// The engine can also reopen on a connection opened outside it, and the next client gets
		// physical ID 2.
		Connection conexion = DriverManager.getConnection("jdbc:derby:" + base);
		assertTrue(motor.abrirConexionOrigenDatos(conexion));
		assertEquals(2, motor.añadirRegistro("CLIENTE"));
		assertEquals(2, ((Number)valor(motor, "SELECT COUNT(*) FROM CLIENTE")).intValue());
	}

	@Test
	void ejecutaSentenciasSinResultado() throws Exception
	{
		IMotorGestionFicheros motor = motor();
		motor.añadirRegistro("CLIENTE");
		// A statement without rows returns null instead of a ResultSet, and later queries see its
		// change.
		assertNull(motor.ejecutaSQL("UPDATE CLIENTE SET NOMBRE = 'Ana' WHERE ID = 1"));
		assertEquals("Ana", valor(motor, "SELECT NOMBRE FROM CLIENTE WHERE ID = 1"));
	}

	@Test
	void ordenaLaNavegacionPorUnCriterio()
	{
		IMotorGestionFicheros motor = motor();
		for (String nombre : new String[] { "Berta", "Ana", "Carmen" })
		{
			motor.añadirRegistro("CLIENTE");
			motor.partidaModificada("NOMBRE", nombre);
		}
		// A criterion list holds table, direction and field. Under DESC NOMBRE the logical order
		// is Carmen, Berta, Ana, so the physical IDs come out as 3, 1, 2.
		assertTrue(motor.establecerCriterioOrdenacion(new ArrayList(List.of("CLIENTE", "DESC", "NOMBRE"))));
		assertEquals(1, motor.moveFirst("CLIENTE"));
		assertEquals("Carmen", motor.obtenerPartida("NOMBRE"));
		assertEquals(List.of(3L, 1L, 2L), motor.correspondenciaIDLogicoIDFisico("CLIENTE", 0));
		// While a criterion is active, adding, deleting and limpiarBD are refused with -1 or
		// false.
		assertEquals(-1, motor.añadirRegistro("CLIENTE"));
		assertFalse(motor.borrarRegistros("CLIENTE"));
		assertFalse(motor.borrarRegistro("CLIENTE", 1));
		assertEquals(-1, motor.limpiarBD());
		// After a criterion naming an unknown field is rejected, adding works again and gets ID 4.
		assertFalse(motor.establecerCriterioOrdenacion(new ArrayList(List.of("CLIENTE", "ASC", "NADA"))));
		assertEquals(4, motor.añadirRegistro("CLIENTE"));
		assertTrue(motor.establecerCriterioOrdenacion(new ArrayList(List.of("CLIENTE", "ASC", "NOMBRE"))));
		assertFalse(motor.establecerCriterioOrdenacion(new ArrayList(List.of("NADA", "ASC", "NOMBRE"))));
		assertTrue(motor.borrarRegistro("CLIENTE", 4));
		// An empty list removes the criterion and restores physical order.
		assertTrue(motor.establecerCriterioOrdenacion(new ArrayList()));
		assertEquals(List.of(1L, 2L, 3L), motor.correspondenciaIDLogicoIDFisico("CLIENTE", 0));
	}
}
