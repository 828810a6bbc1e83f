/*
 * Carries a room id, a MAC string, a longitude, a latitude and a client id between callers and a
 * byte message, writing each value as a tagged field inside an outer element with tag 0xAE and a
 * length. Values arrive through either constructor or inicializar and leave through the getters.
 * encode and encodeConNumeroDeMensaje turn the five holders into bytes. decode fills the same
 * holders from received bytes and then rejects the result if any holder still reads as unset.
 */
package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import java.util.ArrayList;

// idSala               VariableEntero             ,
// macWifi              VariableString             ,
// longitud             VariableEntero             ,
// latitud              VariableEntero             ,
// idCliente            VariableEntero
public class PdaSrvAnadirSalaAWifi2 
{
   /**
    * One context-specific tag per field; encode writes these and decodeASN matches them, so
    * changing a value alters the wire format for both directions.
    */
   private final byte ID_SALA_TAG      = (byte)0x80;
   private final byte MAC_WIFI_TAG     = (byte)0x81;
   private final byte LONGITUD_TAG     = (byte)0x82;
   private final byte LATITUD_TAG      = (byte)0x83;
   private final byte ID_CLIENTE_TAG   = (byte)0x84;
   
   private VariableEntero idSala       ;             
   private VariableString macWifi      ;             
   private VariableEntero longitud     ;             
   private VariableEntero latitud      ;      
   private VariableEntero idCliente    ;      
   
   public PdaSrvAnadirSalaAWifi2()
   {
      idSala       = new VariableEntero      ();
      macWifi      = new VariableString      ();
      longitud     = new VariableEntero      ();
      latitud      = new VariableEntero      ();
      idCliente    = new VariableEntero      ();
   }
   public PdaSrvAnadirSalaAWifi2(int pIdSala, String pMacWifi, int pLongitud, int pLatitud, int pIdCliente)
   {
      idSala       = new VariableEntero      ();
      macWifi      = new VariableString      ();
      longitud     = new VariableEntero      ();
      latitud      = new VariableEntero      ();
      idCliente    = new VariableEntero      ();
      idSala.setValorEntero (pIdSala);
      macWifi.setValorString(pMacWifi);
      longitud.setValorEntero(pLongitud);
      latitud.setValorEntero(pLatitud);
      idCliente.setValorEntero(pIdCliente);
   }
   
   public int getIdSala()
   {
      return this.idSala.getValorEntero();
   }
   
   public String getMacWifi()
   {
      return this.macWifi.getValorString();
   }
   
   public int getLongitud()
   {
      return this.longitud.getValorEntero();
   }
   
   public int getLatitud()
   {
      return this.latitud.getValorEntero();
   }
   
   public int getIdCliente()
   {
      return this.idCliente.getValorEntero();
   }
   
   /**
    * Writes into the existing holders rather than creating new ones, so an instance can be
    * refilled between encodes.
    */
   public void inicializar(int pIdSala, String pMacWifi, int pLongitud, int pLatitud, int pIdCliente)
   {
      idSala.setValorEntero (pIdSala);
      macWifi.setValorString(pMacWifi);
      longitud.setValorEntero(pLongitud);
      latitud.setValorEntero(pLatitud);
      idCliente.setValorEntero(pIdCliente);
   }
   
   // Todos estos mensajes, tienen una estructura similar
   public byte[] encode()
   {
      byte[] destCod;
      ArrayList<Byte> dest = new ArrayList<Byte>();
      
      // Fields are appended in this fixed order; decodeASN dispatches on each tag, so it also
      // accepts them in any order.
      this.idSala       .encode(dest, ID_SALA_TAG    );
      this.macWifi      .encode(dest, MAC_WIFI_TAG   );
      this.longitud     .encode(dest, LONGITUD_TAG   );
      this.latitud      .encode(dest, LATITUD_TAG    );
      this.idCliente    .encode(dest, ID_CLIENTE_TAG );

      // Nothing encoded yields null instead of an empty array, and encodeConNumeroDeMensaje passes
      // that null straight to CabeceraMensaje.
      if (dest.size() == 0)
      {
         destCod = null;
      }
      else
      {
		  // Añadir el tag y el length
		  ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte)0xAE);
		  destCod = Conversiones.convertirListaArray(dest);
		  
		  // Limpiar el vector
		  dest.clear();
      }
      
      return destCod;
   }
   
   public byte[] encodeConNumeroDeMensaje(int numMensaje)
   {
	   // The message number is attached to whatever encode returns, including null.
	   return CabeceraMensaje.anadirNumMensajeAMensaje(encode (), numMensaje);
   }
   
   // Se usa un arraylist de un elemento para simular un entero pasado por referencia.
   // Es la forma que tiene Java de hacer esto
   private boolean decodeASN (byte[] dest)
   {
      boolean todoOk = true;
      
      // Decoding begins at byte index 6, where the BER length of the body is read; earlier bytes
      // are not examined here.
      int inicio = 6;
      
      ArrayList<Integer> offset = new ArrayList<Integer>();
      offset.add(inicio);
      
      int longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght (dest, offset);
      // The offset left by decodeBERLenght is the start of the body, so fields are read until
      // longitudMensaje bytes past it; for example, a length of 20 with the offset at 7 ends the
      // loop at index 27.
      int offsetInicial = offset.get(0);
      
      // Integer holders are given this boxed Byte copy, while the string holder and bypassTag read
      // the primitive array.
      Byte[] destCopia = new Byte [dest.length];
      for (int i=0;i<dest.length;i++)
    	  destCopia[i] = dest[i];
      
      byte tag;
      
      while (offset.get(0) < longitudMensaje + offsetInicial)
      {
         // Reset for each field so the flag reflects only the field just handled; a skipped
         // unknown tag counts as success.
         todoOk = true;
         
         tag = dest [offset.get(0)];
         offset.set(0, offset.get(0) + 1);
         
         
         if (tag == ID_SALA_TAG)
            todoOk = this.idSala.decode(destCopia, offset);
         else if (tag == MAC_WIFI_TAG)
            todoOk = this.macWifi.decode(dest, offset);
         else if (tag == LONGITUD_TAG)
            todoOk = this.longitud.decode(destCopia, offset);
         else if (tag == LATITUD_TAG)
            todoOk = this.latitud.decode(destCopia, offset);
         else if (tag == ID_CLIENTE_TAG)
            todoOk = this.idCliente.decode(destCopia, offset);
         else
            ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
         
         // Stops at the first field that fails to decode; the false result also makes decode skip
         // comprobarNulos.
         if (todoOk == false)
            break;
      }
      
      return todoOk;                         
   }
   
   public boolean decode (byte[] dest)
   {
      // Starts false so that an exception thrown during decoding leaves decode returning false.
      boolean todoOk = false;
      
      try
      {
         todoOk = this.decodeASN(dest);
         
         if (todoOk)
            todoOk = this.comprobarNulos();
      }
      catch (Exception e)
      {
         // Un mensaje mal formado se considera no decodificado
      }
      
      return todoOk;
   }
   
   /**
    * A holder that still reads Integer.MIN_VALUE or null counts as missing, so a genuine value of
    * Integer.MIN_VALUE is rejected as well, and all five fields must be set to pass.
    */
   private boolean comprobarNulos ()
   {
      return 
         ((this.idSala.getValorEntero   ()  != Integer.MIN_VALUE) &&
         (this.macWifi.getValorString  ()  != null             ) &&
         (this.longitud.getValorEntero  () != Integer.MIN_VALUE) &&
         (this.latitud.getValorEntero   () != Integer.MIN_VALUE) &&
         (this.idCliente.getValorEntero () != Integer.MIN_VALUE) 
        );
   }
}
