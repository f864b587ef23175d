package com.selbezo.util.monitor;

/**
 * Contiene los métodos que permiten <u>monitorizar</u> la <b>evaluación de las
 * reglas</b></br> Sus implementaciones especificas (clases del <b>usuario del
 * tester</b>) permiten, entre otras cosas, <u>visualizar el estado del
 * mismo</u></br>.<p>
 * 
 */
public interface IMonitorListener
{

   /**
    * <p>Permite visualizar que se modificó una partida</p>
    * @param motorEvent instancia que contiene el <b>evento</b> 'modificación'
    */
   public void monitorPartidaModificada(MotorEvent motorEvent);
   
   /**
    * <p>Permite visualizar el valor asociado a la partida que fue modificada</p>
    * @param motorEvent instancia que contiene el <b>evento</b> 'valor a la partida modificada'
    */
   public void monitorValorAnterior(MotorEvent motorEvent);   
   /**
    * <p>Permite visualizar si es o no igual al valor anterior</p>
    * @param motorEvent instancia que contiene el <b>evento</b> 'igualdad con el valor anterior de la partida'
    */
   public void monitorSonIguales(MotorEvent motorEvent);     
   /**
    * <p>Permite visualizar el valor resultado de la partida</p>
    * @param motorEvent instancia que contiene el <b>evento</b> 'resultado de la partida'
    */
   public void monitorResultado(MotorEvent motorEvent);  
   /**
    * <p>Permite visualizar la regla aplicada</p>
    * @param motorEvent instancia que contiene el <b>evento</b> 'aplicación de una regla'
    */
   public void monitorRegla(MotorEvent motorEvent);
   /**
    * <p>Permite visualizar si hubo error al aplicar la regla</p>
    * @param motorEvent instancia que contiene el <b>evento</b> 'un error al aplicar una regla'
    */
   public void monitorReglaError(MotorEvent motorEvent);
   /**
    * <p>Permite visualizar si la partida anterior cambio de destino o no</p>
    * @param motorEvent instancia que contiene el <b>evento</b> 'cambio del destino de la partida'
    */
   public void monitorCambiaDestino(MotorEvent motorEvent);
   /**
    * <p>Permite visualizar si el valor es correcto</p>
    * @param motorEvent instancia que contiene el <b>evento</b> 'correción de acuerdo al valor esperado'
    */
   public void monitorValorPartida(MotorEvent motorEvent);
   /**
    * <p>Permite visualizar el mapa de partidas afectadas</p>
    * @param motorEvent instancia que contiene el <b>evento</b> 'elementos en colección'
    */
   public void monitorMapaPartidasAfectadas(MotorEvent motorEvent);   

}
