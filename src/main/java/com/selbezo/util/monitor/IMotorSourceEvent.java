package com.selbezo.util.monitor;

/**
 * Contiene los métodos que permiten el <b>registro/anulación</b>
 * de los eventos para la <u>monitorización</u>
 * </br>.<p>
 * Para <b>registrar</b> una clase que quiera hacer <u>uso del 
 * testing de los eventos</u> de la evaluación de reglas
 * se deberá implementar {@link IMonitorListener} para que la
 * clase registradora pública de los eventos pueda asignarla 
 * a un listener
 */
public interface IMotorSourceEvent
{
   /**
    * <p>Registra un <i>listener</i> privado del tipo {@link IMonitorListener} del 
    * <b>Motor</b><p>
    * Los clientes que quieran hacer <i>testing</i> deberán implementar dicha interface
    * y registrarlo con este método a la registradora de esta.
    * </p>
    * 
    * Este método debe <u>ser llamado en la clase del usuario del Tester</u>
    * para que quede registrado el listener que implementa los 'monitorXXX'
    * </br>La clase donde esté ubicado <u>no tendrá valor</u> para capturar
    * estos eventos de monitorización
    * 
    * @param monitor objeto registrado
    * @throws Exception si ya está registrado el objeto monitor
    */
   public void addMonitorListener(IMonitorListener monitor) throws Exception;
   /**
    * Desregistra un <i>listener</i> privado del tipo 'IMonitorListener'
    * @param monitor objeto desregistrado
    */
   public void removeMonitorListener(IMonitorListener monitor);
}
