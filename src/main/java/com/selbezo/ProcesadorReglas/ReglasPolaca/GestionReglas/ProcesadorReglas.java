/*
 * Writes a changed field value through the data bridge, then runs every rule whose expression
 * reads that field, in configuration order. Calculation rules (error 0) store their result with
 * state 2 when it differs as text from the current value, then trigger the rules that read the
 * field they changed. Validation rules add their configured error when the result is not TRUE.
 * Errors, changed fields and their new values belong to one call: partidaModificada clears all
 * three first, while chequear clears only the errors. A single optional monitor receives an event
 * at each step.
 */
package com.selbezo.ProcesadorReglas.ReglasPolaca.GestionReglas;

import com.selbezo.Configuracion.IGestorConfiguracion;
import com.selbezo.Configuracion.RegEntrada;
import com.selbezo.Configuracion.RegRegla;
import com.selbezo.Motor.GestorPrincipal;
import com.selbezo.ProcesadorReglas.IProcesadorReglas;
import com.selbezo.ProcesadorReglas.IValidadorModelo;
import com.selbezo.Puente.IPuenteOperacionesConDatos;
import com.selbezo.Utilidades.FuncionesUtiles;
import com.selbezo.util.monitor.IMonitorListener;
import com.selbezo.util.monitor.MotorEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

/**
 * Procesador de reglas en notación polaca (prefija). Las reglas de cálculo dan valor a su partida destino
 * y las de validación añaden su error cuando no se cumplen.
 */
public class ProcesadorReglas implements IProcesadorReglas, IValidadorModelo
{
	private GestorPrincipal gp;
	private IGestorConfiguracion configuracion;
	private IPuenteOperacionesConDatos puente;
	/**
	 * Rule types allowed to run; an empty list means every type runs.
	 */
	private ArrayList listaTipoReglasBusqueda = new ArrayList();
	/**
	 * A rule with a non-empty discriminante runs only when it equals this value; a rule with an
	 * empty one always passes this check.
	 */
	private String discriminante = "";
	private ArrayList listaErrores = new ArrayList();
	private ArrayList listaAfectadas = new ArrayList();
	private HashMap mapaAfectadas = new HashMap();
	/**
	 * Value and state each field had before its latest direct change through partidaModificada;
	 * these maps are never cleared, so they outlive the call.
	 */
	private HashMap valoresAnteriores = new HashMap();
	private HashMap estadosAnteriores = new HashMap();
	private IMonitorListener monitor = null;

	/**
	 * Configuration and bridge are fetched from gp here, so both must already be registered;
	 * constructor can replace the bridge later.
	 */
	public ProcesadorReglas(GestorPrincipal gp)
	{
		this.gp = gp;
		configuracion = (IGestorConfiguracion)gp.getClass("ClaseGestorConfiguracion");
		puente = (IPuenteOperacionesConDatos)gp.getClass("ClasePuenteOperacionesConDatos");
	}

	public void constructor(IPuenteOperacionesConDatos puente)
	{
		this.puente = puente;
	}

	/*******************************************************************************************************/
	/* Ejecución                                                                                           */
	/*******************************************************************************************************/
	public boolean partidaModificada(String nombrePartida, Object valor)
	{
		// Results of the previous call are discarded first, so callers must read them before the
		// next change.
		listaErrores.clear();
		listaAfectadas.clear();
		mapaAfectadas.clear();
		Object anterior = puente.obtenerPartida(nombrePartida);
		// Old value and state are saved before the write so that obtenerValorAnteriorPartida and
		// obtenerEstadoAnteriorPartida can report them afterwards.
		valoresAnteriores.put(nombrePartida, anterior);
		estadosAnteriores.put(nombrePartida, Integer.valueOf(puente.obtenerEstadoPartida(nombrePartida)));
		// The direct change is stored with state 1; if the bridge refuses it, no rule runs and
		// false is returned with an empty error list.
		if (!puente.establecerPartida(nombrePartida, valor, 1)) return false;
		if (monitor != null)
		{
			monitor.monitorValorAnterior(new MotorEvent(this, nombrePartida, anterior));
			// Reports whether the value read back after the write equals the previous one.
			monitor.monitorSonIguales(new MotorEvent(this, nombrePartida, Boolean.valueOf(puente.obtenerPartida(nombrePartida).equals(anterior))));
		}
		ejecutarReglas(nombrePartida);
		if (monitor != null) monitor.monitorMapaPartidasAfectadas(new MotorEvent(this, nombrePartida, mapaAfectadas));
		// True when no validation failed in this run, including validations reached through
		// recalculated fields.
		return listaErrores.isEmpty();
	}

	private void ejecutarReglas(String nombrePartida)
	{
		// A rule is triggered by any field its expression reads, whatever field it writes.
		for (Object o : configuracion.getReglasDePartida(nombrePartida))
		{
			if (aplica((RegRegla)o)) ejecutarRegla((RegRegla)o);
		}
	}

	private boolean aplica(RegRegla regla)
	{
		// For example, with types [1] and discriminante "A", a type-2 rule is skipped and a type-1
		// rule with discriminante "B" is skipped, while a type-1 rule with an empty discriminante
		// runs.
		return (listaTipoReglasBusqueda.isEmpty() || listaTipoReglasBusqueda.contains(Integer.valueOf(regla.getTipo())))
			&& (regla.getDiscriminante().isEmpty() || regla.getDiscriminante().equals(discriminante));
	}

	private void ejecutarRegla(RegRegla regla)
	{
		String destino = regla.getPartida();
		if (monitor != null) monitor.monitorRegla(new MotorEvent(this, destino, regla.getNombre()));
		Object resultado;
		try
		{
			// An expression that fails to evaluate is logged and skipped; it adds no error and
			// leaves its target unchanged.
			resultado = evaluar(regla.getExpresion());
		}
		catch (Exception Ex)
		{
			gp.mostrarError("ProcesadorReglas", "ejecutarRegla", regla.getNombre() + " : " + Ex.toString());
			if (monitor != null) monitor.monitorReglaError(new MotorEvent(this, destino, regla.getNombre()));
			return;
		}
		if (monitor != null) monitor.monitorResultado(new MotorEvent(this, destino, resultado));
		if (regla.getError() != 0)
		{
			// Regla de validación
			if (monitor != null) monitor.monitorValorPartida(new MotorEvent(this, destino, resultado));
			// Any result other than Boolean TRUE fails, including a number; the error added is the
			// configuration's record for the rule's code.
			if (!Boolean.TRUE.equals(resultado)) listaErrores.add(configuracion.getError(regla.getError()));
			return;
		}
		// Regla de cálculo
		boolean cambia = !FuncionesUtiles.Object2String(resultado).equals(FuncionesUtiles.Object2String(puente.obtenerPartida(destino)));
		if (monitor != null) monitor.monitorCambiaDestino(new MotorEvent(this, destino, Boolean.valueOf(cambia)));
		// Change is decided by comparing the Object2String text of both values. Only a successful
		// write with state 2 marks the field as affected and runs the rules that read it. Each
		// path of recursion ends once a recomputed value matches the stored one.
		if (cambia && puente.establecerPartida(destino, resultado, 2))
		{
			// Each field appears once in the list, in the order it first changed, while the map
			// holds its latest value.
			if (!listaAfectadas.contains(destino)) listaAfectadas.add(destino);
			mapaAfectadas.put(destino, puente.obtenerPartida(destino));
			if (monitor != null) monitor.monitorPartidaModificada(new MotorEvent(this, destino, puente.obtenerPartida(destino)));
			ejecutarReglas(destino);
		}
	}

	/**
	 * Evalúa la expresión leyendo los términos de derecha a izquierda sobre una pila; el primer operando que sale es el izquierdo.
	 */
	private Object evaluar(String expresion) throws Exception
	{
		// Terms are separated by whitespace, so every operator and operand needs spaces around it.
		String[] terminos = expresion.trim().split("\\s+");
		Stack pila = new Stack();
		// For example, "- 10 * 2 3" pushes 3 and then 2. Then * pops 2 and 3 and pushes 6.0, 10 is
		// pushed, and - pops 10 as left and 6 as right, giving 4.0.
		for (int i = terminos.length - 1; i >= 0; i--)
		{
			String t = terminos[i];
			switch (t)
			{
				case "NO":
					pila.push(Boolean.valueOf(!((Boolean)pila.pop()).booleanValue()));
					break;
				case "Y":
				case "O":
					// Both operands are evaluated before they are combined. A non-Boolean or
					// missing operand throws here, and ejecutarRegla then skips the rule.
					boolean izquierdo = ((Boolean)pila.pop()).booleanValue();
					boolean derecho = ((Boolean)pila.pop()).booleanValue();
					pila.push(Boolean.valueOf(t.equals("Y") ? izquierdo && derecho : izquierdo || derecho));
					break;
				case "+":
				case "-":
				case "*":
				case "/":
					// Arithmetic is done in double, so division by zero yields Infinity or NaN
					// rather than an exception.
					double a = ((Number)pila.pop()).doubleValue();
					double b = ((Number)pila.pop()).doubleValue();
					pila.push(Double.valueOf(t.equals("+") ? a + b : t.equals("-") ? a - b : t.equals("*") ? a * b : a / b));
					break;
				case "=":
				case "<>":
				case "<":
				case ">":
				case "<=":
				case ">=":
					Object x = pila.pop();
					Object y = pila.pop();
					// Two Doubles compare numerically; any other pair compares as strings, so "10"
					// < "9" holds between text values.
					int c = x instanceof Double && y instanceof Double ? ((Double)x).compareTo((Double)y) : x.toString().compareTo(y.toString());
					pila.push(Boolean.valueOf(t.equals("=") ? c == 0 : t.equals("<>") ? c != 0 : t.equals("<") ? c < 0 : t.equals(">") ? c > 0 : t.equals("<=") ? c <= 0 : c >= 0));
					break;
				default:
					pila.push(valorTermino(t));
			}
		}
		// Extra operands leave several values on the stack. For example, "+ 1 2 3" ends holding
		// 3.0 and 3.0 and throws.
		if (pila.size() != 1) throw new Exception("Expresión mal formada: " + expresion);
		return pila.pop();
	}

	/**
	 * Una entrada da el valor de su partida (DOBLE como número, vacío 0; LOGICO como booleano); si no, un número o el texto.
	 */
	private Object valorTermino(String termino)
	{
		// A term that names an entry always reads that field, even if the term could also be
		// parsed as a number.
		RegEntrada entrada = configuracion.getEntrada(termino);
		if (entrada != null)
		{
			String texto = FuncionesUtiles.Object2String(puente.obtenerPartida(termino));
			// An empty DOBLE field counts as 0; non-numeric text throws NumberFormatException, and
			// its rule is skipped.
			if (entrada.getTipoDato().equals("DOBLE")) return Double.valueOf(texto.isEmpty() ? "0" : texto);
			// Boolean.valueOf is true only for "true" in any letter case, so any other text reads
			// as false.
			if (entrada.getTipoDato().equals("LOGICO")) return Boolean.valueOf(texto);
			return texto;
		}
		try
		{
			return Double.valueOf(termino);
		}
		catch (NumberFormatException Ex)
		{
			return termino;
		}
	}

	/**
	 * Ejecuta las validaciones de los campos de la tabla sobre el registro activo o, con todos, sobre cada registro.
	 */
	public boolean chequear(String nombreTabla, boolean todos)
	{
		listaErrores.clear();
		ArrayList campos = configuracion.getCamposDeTabla(nombreTabla);
		if (todos && puente.moveFirst(nombreTabla) == 0) return true;
		do
		{
			// Walks all rules through the configuration's shared cursor, so nothing called inside
			// this loop may start another walk of that cursor.
			for (Object o = configuracion.getPrimerElemento("regla"); o != null; o = configuracion.getSiguienteElemento())
			{
				RegRegla regla = (RegRegla)o;
				// Only validation rules whose target field belongs to the table run, and errors
				// accumulate across every record visited.
				if (regla.getError() != 0 && campos.contains(regla.getPartida()) && aplica(regla)) ejecutarRegla(regla);
			}
		}
		while (todos && puente.moveNext(nombreTabla) != 0);
		return listaErrores.isEmpty();
	}

	public Object obtenerValorAnteriorPartida(String nombrePartida)
	{
		// Falls back to the current value for a field never changed through partidaModificada.
		return valoresAnteriores.containsKey(nombrePartida) ? valoresAnteriores.get(nombrePartida) : puente.obtenerPartida(nombrePartida);
	}

	public Object obtenerEstadoAnteriorPartida(String nombrePartida)
	{
		return estadosAnteriores.containsKey(nombrePartida) ? estadosAnteriores.get(nombrePartida) : Integer.valueOf(puente.obtenerEstadoPartida(nombrePartida));
	}

	/**
	 * Guarda el valor sin ejecutar reglas: estado 1 si estado es true, si no el que tenía.
	 */
	public boolean establecerDatosExportacionPartida(String nombrePartida, Object valor, boolean estado)
	{
		return puente.establecerPartida(nombrePartida, valor, estado ? 1 : puente.obtenerEstadoPartida(nombrePartida));
	}

	/*******************************************************************************************************/
	/* Filtros y resultados                                                                                */
	/*******************************************************************************************************/
	public void setTipoReglaBusqueda(int tipo)
	{
		listaTipoReglasBusqueda = new ArrayList();
		// Type 0 clears the filter, so every rule type runs.
		if (tipo != 0) listaTipoReglasBusqueda.add(Integer.valueOf(tipo));
	}

	public int getTipoReglaBusqueda()
	{
		// Reports only the first type in the list; 0 when no filter is set.
		return listaTipoReglasBusqueda.isEmpty() ? 0 : ((Integer)listaTipoReglasBusqueda.get(0)).intValue();
	}

	public ArrayList getListaTipoReglasBusqueda()
	{
		return listaTipoReglasBusqueda;
	}

	public void setListaTipoReglasBusqueda(ArrayList lista)
	{
		// The given list is kept by reference, so later changes to it change the filter; null
		// means no filter.
		listaTipoReglasBusqueda = lista == null ? new ArrayList() : lista;
	}

	public void setDiscriminante(String valor)
	{
		discriminante = valor;
	}

	public String getDiscriminante()
	{
		return discriminante;
	}

	public ArrayList getListaErroresEnReglas()
	{
		// This and the other result getters return the live lists, which the next run clears; copy
		// them to keep them.
		return listaErrores;
	}

	public ArrayList getListaPartidasAfectadasEnUnaEjecucion()
	{
		return listaAfectadas;
	}

	public HashMap getMapaPartidasAfectadasEnUnaEjecucion()
	{
		return mapaAfectadas;
	}

	/*******************************************************************************************************/
	/* Monitorización                                                                                      */
	/*******************************************************************************************************/
	public void addMonitorListener(IMonitorListener l) throws Exception
	{
		// Only one monitor can be registered; a second registration throws until the first is
		// removed.
		if (monitor != null) throw new Exception("Ya hay un monitor registrado");
		monitor = l;
	}

	public void removeMonitorListener(IMonitorListener l)
	{
		// Removing a listener other than the registered one does nothing.
		if (monitor == l) monitor = null;
	}
}
