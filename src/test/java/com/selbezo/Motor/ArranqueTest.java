/*
 * Tests engine startup from a folder, a jar, a caller's connection and a given class loader. It
 * checks the tables created, configuration queries, auxiliary lookup files, options, and the
 * components and validators named in configuration. It also checks that file handles are released
 * and that errors reach a logger supplied by the caller. The nested classes are small
 * implementations named in test configurations. Their constructor methods store the bridge they
 * receive in static fields, so tests can compare it with the engine's bridge.
 */
package com.selbezo.Motor;

import static org.junit.jupiter.api.Assertions.*;

import com.selbezo.Configuracion.IGestorConfiguracion;
import com.selbezo.GestionFicheros.Importacion.ODBC.IPreviousBBDDManager;
import com.selbezo.ProcesadorReglas.Analizador.IValidador;
import com.selbezo.ProcesadorReglas.IValidadorModelo;
import com.selbezo.Puente.IPuenteOperacionesConDatos;

import com.sun.management.UnixOperatingSystemMXBean;

import java.lang.management.ManagementFactory;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;

class ArranqueTest extends PruebaMotor
{
	public static class Validador implements IValidadorModelo
	{
		/**
		 * The instance is created during startup from its configured name, so the received bridge
		 * is reached through a static field.
		 */
		static IPuenteOperacionesConDatos recibido;

		public void constructor(IPuenteOperacionesConDatos puente)
		{
			recibido = puente;
		}
	}

	public static class ValidadorAnalizador implements IValidador
	{
		static IPuenteOperacionesConDatos recibido;

		public void constructor(IPuenteOperacionesConDatos puente)
		{
			recibido = puente;
		}
	}

	public static class ValidadorRoto implements IValidadorModelo
	{
		public void constructor(IPuenteOperacionesConDatos puente)
		{
			// Used to check that a failing validator makes startup return null and logs the
			// exception text.
			throw new IllegalStateException("validador roto");
		}
	}

	/**
	 * An empty implementation, enough to check that the class named under ClaseGestorAnnioAnterior
	 * is instantiated.
	 */
	public static class AnioAnterior implements IPreviousBBDDManager
	{
	}

	static List columnas(IMotor motor, String tabla) throws Exception
	{
		// Reads column names and types from the query's metadata. JDBC counts columns from 1.
		ResultSetMetaData md = motor.ejecutaSQL("SELECT * FROM " + tabla).getMetaData();
		ArrayList columnas = new ArrayList();
		for (int i = 1; i <= md.getColumnCount(); i++)
		{
			columnas.add(md.getColumnName(i) + " " + md.getColumnTypeName(i));
		}
		return columnas;
	}

	static List claves(ArrayList registros)
	{
		ArrayList claves = new ArrayList();
		for (Object registro : registros)
		{
			claves.add(((HashMap)registro).get("clave"));
		}
		return claves;
	}

	/**
	 * Mensajes que recibe el logger desde ahora.
	 */
	static List mensajes(Logger logger)
	{
		ArrayList mensajes = new ArrayList();
		logger.addHandler(new Handler()
		{
			public void publish(LogRecord registro)
			{
				mensajes.add(registro.getMessage());
			}

			public void flush()
			{
			}

			public void close()
			{
			}
		});
		return mensajes;
	}

	static long ficherosAbiertos()
	{
		// The cast holds only on a JVM whose operating-system bean is UnixOperatingSystemMXBean.
		return ((UnixOperatingSystemMXBean)ManagementFactory.getOperatingSystemMXBean()).getOpenFileDescriptorCount();
	}

	/**
	 * Compila en target/cargada una clase que no está en el classpath de las pruebas.
	 */
	static Path compilarCargada() throws Exception
	{
		Path carpeta = Files.createDirectories(Path.of("target/cargada"));
		// The class is in the default package, so configurations refer to it as plain "Cargada".
		// It compiles against the test classpath so the interface resolves, and 0 means success.
		Path fuente = Files.writeString(carpeta.resolve("Cargada.java"), "public class Cargada implements com.selbezo.GestionFicheros.Importacion.ODBC.IPreviousBBDDManager {}");
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", System.getProperty("java.class.path"), "-d", carpeta.toString(), fuente.toString()));
		return carpeta;
	}

	@Test
	void arrancaSobreUnaCarpetaYCreaLasTablas() throws Exception
	{
		IMotor motor = motor();
		assertTrue(motor instanceof Motor);
		// Data tables get BIGINT ID and IDINF columns, then one column per field: DOUBLE for DOBLE
		// fields and VARCHAR for the others.
		assertEquals(List.of("ID BIGINT", "IDINF BIGINT", "NIF VARCHAR", "NOMBRE VARCHAR", "PROVINCIA VARCHAR", "DESCUENTO DOUBLE"), columnas(motor, "CLIENTE"));
		// State tables repeat the keys and hold one INTEGER per field.
		assertEquals(List.of("ID BIGINT", "IDINF BIGINT", "NIF INTEGER", "NOMBRE INTEGER", "PROVINCIA INTEGER", "DESCUENTO INTEGER"), columnas(motor, "CLIENTE_ESTADOS"));
		assertEquals(List.of("ID BIGINT", "IDINF BIGINT", "NUMERO VARCHAR", "BASE DOUBLE", "TIPOIVA DOUBLE", "CUOTA DOUBLE", "TOTAL DOUBLE", "PAGADA VARCHAR"), columnas(motor, "FACTURA"));
		// Index 7 is the eighth column, PAGADA.
		assertEquals("PAGADA INTEGER", columnas(motor, "FACTURA_ESTADOS").get(7));
	}

	@Test
	void unComponenteQueNoSePuedeCrearDaNull() throws Exception
	{
		// An unknown class name for a component makes startup return null.
		assertNull(motor(carpeta("ClaseOrigenDatos=com.selbezo.OrigenDatos.NoExiste").toString()));
	}

	@Test
	void arrancaSobreUnJarYCargaDeElUnaClase() throws Exception
	{
		Path cargada = compilarCargada();
		Path carpeta = carpeta("ClaseGestorAnnioAnterior=Cargada");
		Path jar = Path.of(carpeta + ".jar");
		// The jar holds the same files as the folder, plus the compiled class at its root.
		try (JarOutputStream salida = new JarOutputStream(Files.newOutputStream(jar)))
		{
			for (String fichero : FICHEROS)
			{
				salida.putNextEntry(new ZipEntry(fichero));
				salida.write(Files.readAllBytes(carpeta.resolve(fichero)));
			}
			salida.putNextEntry(new ZipEntry("Cargada.class"));
			salida.write(Files.readAllBytes(cargada.resolve("Cargada.class")));
		}
		IMotor motor = motor(jar.toString());
		assertEquals("Cargada", motor.getGestorBBDDAnioAnterior().getClass().getName());
		assertEquals("Sevilla", motor.getRegistroFicherosAuxiliares("PROVINCIAS", "41"));
		// On an empty table the first id is 1.
		assertEquals(1, motor.añadirRegistro("CLIENTE"));
	}

	@Test
	void cargaUnaClaseDelClassLoaderDado() throws Exception
	{
		URLClassLoader cargador = new URLClassLoader(new URL[] { compilarCargada().toUri().toURL() });
		IMotor motor = FactoriaMotor.crearMotor(carpeta("ClaseGestorAnnioAnterior=Cargada").toString(), nuevaBase(), null, null, cargador);
		// The class comes from the given class loader itself, not from a loader created over it.
		assertSame(cargador, motor.getGestorBBDDAnioAnterior().getClass().getClassLoader());
	}

	@Test
	void arrancaSobreUnaConexionDelLlamante() throws Exception
	{
		// Derby creates the database at the new path.
		Connection conexion = DriverManager.getConnection("jdbc:derby:" + nuevaBase() + ";create=true");
		IMotor motor = FactoriaMotor.crearMotor("ejemplo", conexion);
		assertEquals(1, motor.añadirRegistro("CLIENTE"));
		assertTrue(conexion.getMetaData().getTables(null, null, "FACTURA_ESTADOS", null).next());
		// Adding a record also inserts its state row.
		assertEquals(1, ((Number)valor(motor, "SELECT COUNT(*) FROM CLIENTE_ESTADOS")).intValue());
	}

	@Test
	void daLaVersion()
	{
		assertEquals("1.0", FactoriaMotor.getVersionMotor());
	}

	@Test
	void respondeLasConsultasDeConfiguracion()
	{
		IGestorConfiguracion c = motor().getGestorConfiguracion();
		assertEquals("CLIENTE", c.getEntrada("DESCUENTO").getTabla());
		assertEquals("DOBLE", c.getEntrada("DESCUENTO").getTipoDato());
		assertEquals("28", c.getEntrada("PROVINCIA").getValorInicial());
		assertEquals("FACTURA", c.getTablaNivel(1).getNombre());
		assertEquals(0, c.getTabla("CLIENTE").getNivel());
		assertEquals(List.of("NIF", "NOMBRE", "PROVINCIA", "DESCUENTO"), c.getCamposDeTabla("CLIENTE"));
		assertEquals("CUOTA", c.getRegla(1L).getPartida());
		assertEquals("TOTAL_FACTURA", c.getRegla(2).getNombre());
		assertEquals(3, c.getRegla("EXPORTACION_SIN_IVA").getError());
		assertEquals("EXPORTACION", c.getRegla(5).getDiscriminante());
		// Rules of field BASE, in order.
		assertEquals(List.of(c.getRegla(1), c.getRegla(2), c.getRegla(3)), c.getReglasDePartida("BASE"));
		HashMap porTipo = c.getReglasDePartidaClasificadas("BASE");
		// The classified map groups rules 1 and 2 under key 1, and rule 3 under key 2.
		assertEquals(List.of(c.getRegla(1), c.getRegla(2)), porTipo.get(1));
		assertEquals(List.of(c.getRegla(3)), porTipo.get(2));
		assertEquals("BASE_NEGATIVA", c.getError(1L).getId());
		assertEquals(2, c.getError(2).getCodigo());
		assertEquals("Una factura de exportación no lleva IVA", c.getError("IVA_EXPORTACION").getMensaje());
		assertEquals("NOMBRE", c.getRelacionada("NIF").getPartida());
		// getPrimerElemento starts a walk over the errors. Each getSiguienteElemento returns the
		// next one, and null after the last.
		assertSame(c.getError(1), c.getPrimerElemento("error"));
		assertSame(c.getError(2), c.getSiguienteElemento());
		assertSame(c.getError(3), c.getSiguienteElemento());
		assertNull(c.getSiguienteElemento());
		// Unknown names give null from every lookup.
		assertNull(c.getEntrada("NADA"));
		assertNull(c.getTabla("NADA"));
		assertNull(c.getTablaNivel(2));
		assertNull(c.getCamposDeTabla("NADA"));
		assertNull(c.getRegla("NADA"));
		assertNull(c.getError("NADA"));
		assertNull(c.getRelacionada("NADA"));
	}

	@Test
	void leeLosFicherosAuxiliares()
	{
		IMotor motor = motor();
		assertEquals("Barcelona", motor.getRegistroFicherosAuxiliares("PROVINCIAS", "08"));
		assertNull(motor.getRegistroFicherosAuxiliares("PROVINCIAS", "99"));
		// Without sinDuplicidad the file order is kept; with it the records come out sorted by
		// key.
		assertEquals(List.of("28", "08", "41"), claves(motor.getTablaFicherosAuxiliares("PROVINCIAS")));
		assertEquals(List.of("08", "28", "41"), claves(motor.getTablaFicherosAuxiliares("PROVINCIAS", true)));
		// Only MUNICIPIOS records whose provincia attribute is "28".
		assertEquals(List.of("28005", "28079"), claves(motor.getTablaFiltradaFicherosAuxiliares("MUNICIPIOS", "provincia", "28")));
	}

	@Test
	void elFicheroEspecificoAñadeYSustituyeTablas() throws Exception
	{
		Path carpeta = carpeta("FicherosAuxiliaresEspecifico=especifico.xml");
		Files.writeString(carpeta.resolve("especifico.xml"), "<ficheros><tabla nombre=\"PROVINCIAS\"><registro clave=\"28\" valor=\"Comunidad de Madrid\"/>"
			+ "<registro clave=\"28\" valor=\"Madrid\"/></tabla><tabla nombre=\"PAISES\"><registro clave=\"ES\" valor=\"España\"/></tabla></ficheros>");
		IMotor motor = motor(carpeta.toString());
		// The specific file replaces the whole PROVINCIAS table. Both records with key 28 are
		// kept, and getRegistro returns the first.
		assertEquals("Comunidad de Madrid", motor.getRegistroFicherosAuxiliares("PROVINCIAS", "28"));
		// Key 08 is gone because the general PROVINCIAS table was replaced, not merged.
		assertNull(motor.getRegistroFicherosAuxiliares("PROVINCIAS", "08"));
		assertEquals(2, motor.getTablaFicherosAuxiliares("PROVINCIAS").size());
		// sinDuplicidad keeps one record per key.
		assertEquals(1, motor.getTablaFicherosAuxiliares("PROVINCIAS", true).size());
		assertEquals("España", motor.getRegistroFicherosAuxiliares("PAISES", "ES"));
		// Tables that appear only in the general file remain.
		assertEquals("Madrid", motor.getRegistroFicherosAuxiliares("MUNICIPIOS", "28079"));
	}

	@Test
	void daLasOpciones()
	{
		assertEquals(List.of("CONTADO", "TRANSFERENCIA"), motor().obtenerOpcion("FORMAS_PAGO"));
	}

	@Test
	void creaLosValidadoresYElGestorDelAñoAnterior() throws Exception
	{
		IMotor motor = motor(carpeta("Validador=com.selbezo.Motor.ArranqueTest$Validador", "ClaseGestorAnnioAnterior=com.selbezo.Motor.ArranqueTest$AnioAnterior").toString());
		assertSame(motor.getPuenteDatos(), Validador.recibido);
		assertTrue(motor.getGestorBBDDAnioAnterior() instanceof AnioAnterior);
		motor = motor(carpeta("Validador=com.selbezo.Motor.ArranqueTest$ValidadorAnalizador").toString());
		assertSame(motor.getPuenteDatos(), ValidadorAnalizador.recibido);
		Logger logger = Logger.getLogger("validador");
		List mensajes = mensajes(logger);
		// The logger set through one engine also receives the failure of the next startup, as the
		// following assertions check.
		motor.setLogger(logger);
		assertNull(motor(carpeta("Validador=com.selbezo.Motor.ArranqueTest$ValidadorRoto").toString()));
		assertTrue(mensajes.get(0).toString().contains("validador roto"));
	}

	@Test
	void cierraLosFicherosQueAbre()
	{
		long antes = ficherosAbiertos();
		for (int i = 0; i < 20; i++)
		{
			new GestorPrincipal("ejemplo", null);
		}
		// Twenty constructions should leave fewer than 10 extra open descriptors; the margin
		// allows for noise.
		assertTrue(ficherosAbiertos() - antes < 10);
		antes = ficherosAbiertos();
		for (int i = 0; i < 20; i++)
		{
			// With a missing file, gestionaParametros returns null, and the files it opened must
			// still be closed.
			assertNull(new GestorPrincipal("ejemplo", null).gestionaParametros("configuracion.xml;auxiliares.xml", null, "no-existe.xml"));
		}
		assertTrue(ficherosAbiertos() - antes < 10);
	}

	@Test
	void elLoggerDelLlamanteRecibeLosErrores()
	{
		Logger logger = Logger.getLogger("prueba");
		List mensajes = mensajes(logger);
		IMotor motor = motor();
		assertTrue(motor.setLogger(logger));
		motor.getGestorPrincipal().getRecurso("no-existe.xml");
		// The first logged message names the missing resource.
		assertTrue(mensajes.get(0).toString().contains("no-existe.xml"));
	}
}
