/*
 * Checks how rules run after a field change: dependent fields are recalculated and states set,
 * values are validated and errors listed, rules are filtered by type and discriminant, values are
 * stored without rules, and a monitor is notified. Each test starts with one client and one active
 * invoice on a fresh base.
 */
package com.selbezo.Motor;

import static org.junit.jupiter.api.Assertions.*;

import com.selbezo.Configuracion.RegError;
import com.selbezo.util.monitor.IMonitorListener;
import com.selbezo.util.monitor.MotorEvent;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ReglasTest extends PruebaMotor
{
	/**
	 * Un cliente con una factura activa.
	 */
	static IMotorGestionFicheros motorConFactura()
	{
		IMotorGestionFicheros motor = motor();
		motor.añadirRegistro("CLIENTE");
		motor.añadirRegistro("FACTURA");
		return motor;
	}

	static long codigoDelPrimerError(IMotor motor)
	{
		// The error list holds RegError entries, and the first entry's code is returned.
		return ((RegError)motor.getListaErroresEnReglas().get(0)).getCodigo();
	}

	@Test
	void recalculaLasPartidasAfectadas()
	{
		IMotorGestionFicheros motor = motorConFactura();
		assertTrue(motor.partidaModificada("BASE", "1000"));
		// CUOTA is 21% of BASE 1000 and TOTAL is their sum. A field changed directly gets state 1,
		// and one computed by a rule gets state 2.
		assertEquals(210.0, motor.obtenerPartida("CUOTA"));
		assertEquals(1210.0, motor.obtenerPartida("TOTAL"));
		assertEquals(1, motor.obtenerEstadoPartida("BASE"));
		assertEquals(2, motor.obtenerEstadoPartida("CUOTA"));
		assertEquals(2, motor.obtenerEstadoPartida("TOTAL"));
		// The affected lists hold only fields a rule recalculated, never the field that triggered
		// them.
		assertEquals(List.of("CUOTA", "TOTAL"), motor.getListaPartidasAfectadasEnUnaEjecucion());
		assertEquals(Map.of("CUOTA", 210.0, "TOTAL", 1210.0), motor.getMapaPartidasAfectadasEnUnaEjecucion());
		// Earlier values and states come back as strings.
		assertEquals("0.0", motor.obtenerValorAnteriorPartida("BASE"));
		assertEquals("0", motor.obtenerEstadoAnteriorPartida("BASE"));
		assertTrue(motor.partidaModificada("DESCUENTO", "10"));
		assertEquals(1110.0, motor.obtenerPartida("TOTAL"));
		assertEquals(List.of("TOTAL"), motor.getListaPartidasAfectadasEnUnaEjecucion());
		assertEquals("1110.0", motor.obtenerValorAnteriorPartida("TOTAL"));
		// The object that runs functions is the one registered under ClaseProcesadorReglas.
		assertSame(motor.getGestorPrincipal().getClass("ClaseProcesadorReglas"), motor.getInterfazParaEjecutarFunciones());
	}

	@Test
	void validaLasPartidas()
	{
		IMotorGestionFicheros motor = motorConFactura();
		// A failed validation returns false with a message, yet the value stays in the field.
		assertFalse(motor.partidaModificada("BASE", "-5"));
		assertEquals("La base imponible no puede ser negativa", ((RegError)motor.getListaErroresEnReglas().get(0)).getMensaje());
		assertEquals(-5.0, motor.obtenerPartida("BASE"));
		// A non-numeric value fails without adding a rule error.
		assertFalse(motor.partidaModificada("BASE", "mil"));
		assertTrue(motor.getListaErroresEnReglas().isEmpty());
		motor.añadirRegistro("FACTURA");
		// The one-argument check fails where the call with false passes, and it reports code 1.
		assertTrue(motor.chequear("FACTURA", false));
		assertFalse(motor.chequear("FACTURA"));
		assertEquals(1, codigoDelPrimerError(motor));
		motor.moveFirst("FACTURA");
		assertTrue(motor.partidaModificada("BASE", "5"));
		assertTrue(motor.chequear("FACTURA"));
	}

	@Test
	void filtraLasReglasPorTipoYDiscriminante()
	{
		IMotorGestionFicheros motor = motorConFactura();
		// With type 2 alone, validation still rejects -1 but CUOTA is not recalculated.
		motor.setTipoReglaBusqueda(2);
		assertEquals(2, motor.getTipoReglaBusqueda());
		assertFalse(motor.partidaModificada("BASE", "-1"));
		assertTrue(motor.partidaModificada("BASE", "100"));
		assertEquals(0.0, motor.obtenerPartida("CUOTA"));
		motor.setListaTipoReglasBusqueda(new ArrayList(List.of(1, 2)));
		assertEquals(List.of(1, 2), motor.getListaTipoReglasBusqueda());
		// With a list of types, getTipoReglaBusqueda returns its first entry, and the
		// recalculation runs again.
		assertEquals(1, motor.getTipoReglaBusqueda());
		assertTrue(motor.partidaModificada("BASE", "100"));
		assertEquals(21.0, motor.obtenerPartida("CUOTA"));
		motor.setTipoReglaBusqueda(0);
		assertEquals(0, motor.getTipoReglaBusqueda());
		assertTrue(motor.partidaModificada("TIPOIVA", "21"));
		// The discriminant turns on a rule that rejects TIPOIVA 21 with code 3 and makes the check
		// fail, while 0 is accepted.
		motor.setDiscriminante("EXPORTACION");
		assertFalse(motor.partidaModificada("TIPOIVA", "21"));
		assertEquals(3, codigoDelPrimerError(motor));
		assertFalse(motor.chequear("FACTURA"));
		assertTrue(motor.partidaModificada("TIPOIVA", "0"));
	}

	@Test
	void guardaDatosDeExportacionSinEjecutarReglas()
	{
		IMotorGestionFicheros motor = motorConFactura();
		// Stores the value without running rules, so CUOTA stays 0.0. The flag decides whether the
		// state becomes 1 or stays 0.
		assertTrue(motor.establecerDatosExportacionPartida("BASE", "500", true));
		assertEquals(500.0, motor.obtenerPartida("BASE"));
		assertEquals(1, motor.obtenerEstadoPartida("BASE"));
		assertEquals(0.0, motor.obtenerPartida("CUOTA"));
		assertTrue(motor.establecerDatosExportacionPartida("NUMERO", "F-1", false));
		assertEquals(0, motor.obtenerEstadoPartida("NUMERO"));
	}

	@Test
	void avisaAlMonitor() throws Exception
	{
		IMotorGestionFicheros motor = motorConFactura();
		ArrayList avisos = new ArrayList();
		// Records each event as the method name without its first seven characters, followed by
		// the field.
		InvocationHandler apuntar = (proxy, metodo, args) ->
		{
			// Answers equals by identity, which lets the engine match this listener when it is
			// added twice or removed.
			if (metodo.getName().equals("equals")) return proxy == args[0];
			avisos.add(metodo.getName().substring(7) + " " + ((MotorEvent)args[0]).getPartida());
			return null;
		};
		IMonitorListener monitor = (IMonitorListener)Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { IMonitorListener.class }, apuntar);
		motor.addMonitorListener(monitor);
		// Registering the same listener twice throws.
		assertThrows(Exception.class, () -> motor.addMonitorListener(monitor));
		motor.partidaModificada("BASE", "1000");
		// The order goes as follows: the change to BASE; then, for each recalculated field, its
		// rule, result and destination change; a second TOTAL pass that makes no further change;
		// and finally the rule on BASE and the map of affected fields.
		assertEquals(List.of("PartidaModificada BASE", "ValorAnterior BASE", "SonIguales BASE",
			"Regla CUOTA", "Resultado CUOTA", "CambiaDestino CUOTA", "PartidaModificada CUOTA",
			"Regla TOTAL", "Resultado TOTAL", "CambiaDestino TOTAL", "PartidaModificada TOTAL",
			"Regla TOTAL", "Resultado TOTAL", "CambiaDestino TOTAL",
			"Regla BASE", "Resultado BASE", "ValorPartida BASE", "MapaPartidasAfectadas BASE"), avisos);
		// Once removed, the listener receives no events.
		motor.removeMonitorListener(monitor);
		avisos.clear();
		motor.partidaModificada("BASE", "2000");
		assertTrue(avisos.isEmpty());
	}
}
