/*
 * Checks record handling on the CLIENTE–FACTURA tree: adding under the active parent or an
 * explicit one, navigation and how it drags child tables along, reading and writing fields with
 * their states, deletion modes, the cached ID lists, ignoring state tables, and switching the root
 * node. Each test starts from a fresh base, and most start from motorConDatos. Positions and
 * physical IDs start at 1, and 0 means there is no active record.
 */
package com.selbezo.Motor;

import static org.junit.jupiter.api.Assertions.*;

import com.selbezo.Puente.IPuenteOperacionesConDatos;
import com.selbezo.Puente.TablaMotor;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class RegistrosTest extends PruebaMotor
{
	/**
	 * Dos clientes: el 1 con las facturas 1 y 2, el 2 sin facturas; activo el cliente 2.
	 */
	static IMotorGestionFicheros motorConDatos()
	{
		// Each invoice hangs from the client active when it is added, so both go to client 1
		// before client 2 becomes active.
		IMotorGestionFicheros motor = motor();
		motor.añadirRegistro("CLIENTE");
		motor.añadirRegistro("FACTURA");
		motor.añadirRegistro("FACTURA");
		motor.añadirRegistro("CLIENTE");
		return motor;
	}

	@Test
	void añadeRegistros()
	{
		IMotorGestionFicheros motor = motor();
		// An invoice cannot be added while no client is active.
		assertEquals(-1, motor.añadirRegistro("FACTURA"));
		assertEquals(1, motor.añadirRegistro("CLIENTE"));
		assertEquals(2, motor.añadirRegistro("CLIENTE"));
		assertEquals(2, motor.obtenerClaveActiva("CLIENTE"));
		// Defaults keep the field's type: PROVINCIA comes back as the string 28 and DESCUENTO as
		// the double 0.0.
		assertEquals("28", motor.obtenerPartida("PROVINCIA"));
		assertEquals(0.0, motor.obtenerPartida("DESCUENTO"));
		assertEquals(1, motor.añadirRegistro("FACTURA"));
		// Without an explicit parent, IDINF takes the active client, 2. The two-argument form sets
		// the parent to 1 instead.
		assertEquals("2", motor.obtenerRegistroDatosTabla("FACTURA").get("IDINF"));
		assertEquals(2, motor.añadirRegistro("FACTURA", 1));
		assertEquals("1", motor.obtenerRegistroDatosTabla("FACTURA").get("IDINF"));
		// recordCount on FACTURA counts only the invoices of the active client 2, which is one.
		// obtenerIdUnicoTabla gives the next physical ID, 3, after IDs 1 and 2.
		assertEquals(2, motor.recordCount("CLIENTE"));
		assertEquals(1, motor.recordCount("FACTURA"));
		assertEquals(3, motor.obtenerIdUnicoTabla("FACTURA"));
	}

	@Test
	void navega()
	{
		IMotorGestionFicheros motor = motorConDatos();
		assertEquals(2, motor.getPosicion("CLIENTE"));
		// moveNext past the last record returns 0 and keeps client 2 active. Client 2 has no
		// invoices, so FACTURA has active key 0.
		assertEquals(0, motor.moveNext("CLIENTE"));
		assertEquals(2, motor.obtenerClaveActiva("CLIENTE"));
		assertEquals(0, motor.obtenerClaveActiva("FACTURA"));
		// Moving back to client 1 makes its first invoice active.
		assertEquals(1, motor.movePrevious("CLIENTE"));
		assertEquals(1, motor.obtenerClaveActiva("FACTURA"));
		assertEquals(0, motor.movePrevious("CLIENTE"));
		assertEquals(2, motor.moveLast("FACTURA"));
		assertEquals(1, motor.moveFirst("FACTURA"));
		assertEquals(2, motor.moveNext("FACTURA"));
		// A move out of range returns 0 and leaves the position at 2.
		assertEquals(0, motor.move("FACTURA", 3));
		assertEquals(2, motor.getPosicion("FACTURA"));
		assertEquals(2, motor.move("CLIENTE", 2));
		// Selecting client 2 leaves FACTURA with no records.
		assertEquals(0, motor.recordCount("FACTURA"));
		assertTrue(motor.moveIdFisico(1, "CLIENTE"));
		assertEquals(1, motor.getPosicion("CLIENTE"));
		assertFalse(motor.moveIdFisico(7, "CLIENTE"));
		// An unknown table has active key 0.
		assertEquals(0, motor.obtenerClaveActiva("NADA"));
	}

	@Test
	void leeLasPartidasYLasGuardaEnLaBase() throws Exception
	{
		IMotorGestionFicheros motor = motorConDatos();
		// The state is 2, as given through the bridge, while untouched fields stay at 0.
		assertTrue(motor.estaVacioRegistroDatosTabla("CLIENTE"));
		IPuenteOperacionesConDatos puente = (IPuenteOperacionesConDatos)motor.getPuenteDatos();
		assertTrue(puente.establecerPartida("DESCUENTO", "5", 2));
		assertFalse(motor.estaVacioRegistroDatosTabla("CLIENTE"));
		assertEquals(5.0, motor.obtenerPartida("DESCUENTO"));
		assertEquals(2, motor.obtenerEstadoPartida("DESCUENTO"));
		assertEquals(0, motor.obtenerEstadoPartida("NOMBRE"));
		// The map form holds every field as a string, but the list forms start with the changed
		// field.
		assertEquals(Map.of("ID", "2", "IDINF", "0", "NIF", "", "NOMBRE", "", "PROVINCIA", "28", "DESCUENTO", "5.0"), motor.obtenerRegistroDatosTabla("CLIENTE"));
		assertEquals(2, motor.obtenerRegistroEstadosTabla("CLIENTE").get("DESCUENTO"));
		assertEquals("DESCUENTO=5.0", motor.obtenerRegistroDatosTablaArrayList("CLIENTE").get(0).toString());
		assertEquals("DESCUENTO=2", motor.obtenerRegistroEstadosTablaArrayList("CLIENTE").get(0).toString());
		// Client 2 has no invoice, so the FACTURA record is null, BASE reads as null, and setting
		// it fails.
		assertNull(motor.obtenerRegistroDatosTabla("FACTURA"));
		assertNull(motor.obtenerPartida("BASE"));
		assertFalse(puente.establecerPartida("BASE", "1", 1));
		assertEquals("LOGICO", motor.obtenerTipoPartida("PAGADA"));
		assertEquals("21", motor.obtenerValorPorDefectoPartida("TIPOIVA"));
		// Without the cache, the value and its state are already in CLIENTE and CLIENTE_ESTADOS.
		assertEquals(5.0, valor(motor, "SELECT DESCUENTO FROM CLIENTE WHERE ID = 2"));
		assertEquals(2, valor(motor, "SELECT DESCUENTO FROM CLIENTE_ESTADOS WHERE ID = 2"));
	}

	@Test
	void borraRegistros()
	{
		IMotorGestionFicheros motor = motorConDatos();
		motor.añadirRegistro("CLIENTE");
		motor.moveFirst("CLIENTE");
		// Deleting the first of three clients returns 1 and makes client 2 active. Its invoices go
		// with it, so none remain under IDINF 1.
		assertEquals(1, motor.borrarRegistro("CLIENTE"));
		assertEquals(2, motor.obtenerClaveActiva("CLIENTE"));
		assertEquals(0, motor.recordCount("FACTURA"));
		assertEquals(0, motor.correspondenciaIDLogicoIDFisico("FACTURA", 1).size());
		motor.setBorradoEstatico(true);
		// Static deletion removes the record but leaves no active record, so the count drops to 1
		// with key 0.
		assertEquals(0, motor.borrarRegistro("CLIENTE"));
		assertEquals(0, motor.obtenerClaveActiva("CLIENTE"));
		assertEquals(1, motor.recordCount("CLIENTE"));
		motor.setBorradoEstatico(false);
		// With no active record, deleting returns 0. The next add gets ID 4, so deleted IDs are
		// not reused.
		assertEquals(0, motor.borrarRegistro("CLIENTE"));
		assertEquals(4, motor.añadirRegistro("CLIENTE"));
		motor.añadirRegistro("FACTURA");
		// With this flag set, deleting client 4 leaves its invoice listed under IDINF 4.
		motor.setOdTieneReglasDeIntegridad(true);
		assertTrue(motor.borrarRegistro("CLIENTE", 4));
		assertEquals(List.of(1L), motor.correspondenciaIDLogicoIDFisico("FACTURA", 4));
		assertTrue(motor.borrarRegistros("CLIENTE"));
		assertEquals(0, motor.recordCount("CLIENTE"));
		// With no clients left, an invoice can still be added under an explicit IDINF 9.
		assertEquals(2, motor.añadirRegistro("FACTURA", 9));
		assertEquals(2, motor.limpiarBD());
		assertEquals(0, motor.recordCount("CLIENTE"));
	}

	@Test
	void guardaLasListasDeIdsSoloConLaCache() throws Exception
	{
		IMotorGestionFicheros motor = motorConDatos();
		// With the cache on, the ID list is not reread, so a row inserted by SQL is not counted
		// until limpiarcorrespondenciaIDLogicoIDFisico clears it.
		motor.setTablaIdInfCacheHabilitada(true);
		assertEquals(List.of(1L, 2L), motor.correspondenciaIDLogicoIDFisico("CLIENTE", 0));
		motor.ejecutaSQL("INSERT INTO CLIENTE (ID, IDINF) VALUES (7, 0)");
		assertEquals(2, motor.recordCount("CLIENTE"));
		assertTrue(motor.limpiarcorrespondenciaIDLogicoIDFisico());
		assertEquals(3, motor.recordCount("CLIENTE"));
		motor.ejecutaSQL("INSERT INTO CLIENTE (ID, IDINF) VALUES (8, 0)");
		motor.añadirRegistro("FACTURA");
		// Row 8 shows up after a later añadirRegistro, without another explicit clear.
		assertEquals(List.of(1L, 2L, 7L, 8L), motor.correspondenciaIDLogicoIDFisico("CLIENTE", 0));
		motor.setTablaIdInfCacheHabilitada(false);
		// With the cache off, row 9 is counted at once.
		motor.ejecutaSQL("INSERT INTO CLIENTE (ID, IDINF) VALUES (9, 0)");
		assertEquals(5, motor.recordCount("CLIENTE"));
	}

	@Test
	void ignoraLosEstados() throws Exception
	{
		IMotorGestionFicheros motor = motor();
		// While states are ignored, values are written but no row reaches CLIENTE_ESTADOS.
		motor.setIgnorarRegistrosDeEstados(true);
		motor.añadirRegistro("CLIENTE");
		((IPuenteOperacionesConDatos)motor.getPuenteDatos()).establecerPartida("NOMBRE", "Ana", 1);
		assertEquals("Ana", valor(motor, "SELECT NOMBRE FROM CLIENTE WHERE ID = 1"));
		assertEquals(0, ((Number)valor(motor, "SELECT COUNT(*) FROM CLIENTE_ESTADOS")).intValue());
		motor.setIgnorarRegistrosDeEstados(false);
		motor.añadirRegistro("CLIENTE");
		// Even after a state column is set to 2 in the base, reading while ignoring states gives
		// 0.
		motor.ejecutaSQL("UPDATE CLIENTE_ESTADOS SET NOMBRE = 2");
		motor.setIgnorarRegistrosDeEstados(true);
		motor.moveFirst("CLIENTE");
		motor.moveLast("CLIENTE");
		assertEquals(0, motor.obtenerEstadoPartida("NOMBRE"));
	}

	@Test
	void recorreElArbolDeTablas()
	{
		IMotorGestionFicheros motor = motorConDatos();
		TablaMotor cliente = motor.getNodoPrincipal();
		// The main node is the root of the tree, and FACTURA is its first child.
		assertSame(cliente, motor.getArbolDatos());
		assertEquals("CLIENTE", cliente.getNombre());
		TablaMotor factura = (TablaMotor)cliente.getHijos().get(0);
		assertEquals("FACTURA_ESTADOS", factura.getNombreEstados());
		// With FACTURA as the main node, CLIENTE can no longer be reached. Restoring CLIENTE
		// brings back active key 2.
		motor.setNodoPrincipal(factura);
		assertEquals(0, motor.obtenerClaveActiva("CLIENTE"));
		assertEquals(0, motor.recordCount("CLIENTE"));
		motor.setNodoPrincipal(cliente);
		assertEquals(2, motor.obtenerClaveActiva("CLIENTE"));
	}
}
