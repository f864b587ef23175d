/*
 * Drives the engine end to end. It creates the engine over the example configuration and a Derby
 * database path, and sets fields in new CLIENTE and FACTURA records. It then prints computed
 * fields, lists the errors raised by a rejected value, reads auxiliary and option data, and
 * finally commits and closes the data source.
 */
import com.selbezo.Configuracion.RegError;
import com.selbezo.Motor.FactoriaMotor;
import com.selbezo.Motor.IMotorGestionFicheros;

/**
 * Ejemplo: un motor sobre la configuración de ejemplo/ y una base Derby en target/ejemplo-bd.
 */
public class Ejemplo
{
	public static void main(String[] args)
	{
		IMotorGestionFicheros motor = (IMotorGestionFicheros)FactoriaMotor.crearMotor("ejemplo", "target/ejemplo-bd", null, null);
		motor.añadirRegistro("CLIENTE");
		motor.partidaModificada("NOMBRE", "Cliente de ejemplo");
		motor.añadirRegistro("FACTURA");
		motor.partidaModificada("BASE", "1000");
		System.out.println("CUOTA = " + motor.obtenerPartida("CUOTA"));
		System.out.println("TOTAL = " + motor.obtenerPartida("TOTAL"));
		// A false return is taken here as the signal to list the rule errors of this same call.
		if (!motor.partidaModificada("BASE", "-5"))
		{
			for (Object error : motor.getListaErroresEnReglas())
			{
				System.out.println("Error " + ((RegError)error).getCodigo() + ": " + ((RegError)error).getMensaje());
			}
		}
		System.out.println("Provincia 28 = " + motor.getRegistroFicherosAuxiliares("PROVINCIAS", "28"));
		System.out.println("Formas de pago = " + motor.obtenerOpcion("FORMAS_PAGO"));
		motor.commitDataBase();
		motor.cerrarConexionOrigenDatos();
	}
}
