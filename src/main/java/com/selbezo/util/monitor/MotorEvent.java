/*
 * Event object passed to IMonitorListener callbacks, carrying its source plus an optional partida
 * name and its value.
 */
package com.selbezo.util.monitor;

import java.util.EventObject;

public class MotorEvent  extends EventObject
{
   private String partida;
   private Object valor;
   
   
   /**
    * Leaves partida and valor null; a null origen makes EventObject throw
    * IllegalArgumentException.
    */
   public MotorEvent(Object origen)
   {
      super(origen);
   }


   public MotorEvent(Object origen, String partida, Object valor)
   {
      super(origen);
      this.partida = partida;
      this.valor = valor;
   }


   public String getPartida()
   {
      return partida;
   }


   public Object getValor()
   {
      return valor;
   }
   
   
   
   

}
