/*
 * Holds a user id, a password, a room id, an alias to block and a number of hours, and converts
 * them to and from a byte message whose outer element has tag 0x32. Both constructors create the
 * five holders that encode reads and decode writes. encode appends each field under its own tag
 * and wraps the result. decode parses the tagged fields back and then requires every holder to
 * carry a value.
 */
package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import java.util.ArrayList;

// idUsuario            VariableEntero          ,
// pass                 VariableString          ,
// idSala               VariableEntero          ,
// aliasABloquear       VariableString          ,
// numHoras             VariableEntero          
public class PdaSrvBloquearODesbloquearUsuarioEnSala 
{
   /**
    * Tags are not consecutive and not in field order; only the pairing of each tag with its field
    * matters, since decodeASN matches tags individually.
    */
   private final byte ID_USUARIO_TAG       = (byte)0x88;
   private final byte PASS_TAG             = (byte)0x81;
   private final byte ID_SALA_TAG          = (byte)0x8C;
   private final byte ALIAS_A_BLOQUEAR_TAG = (byte)0x8A;
   private final byte NUM_HORAS_TAG        = (byte)0x84;
   
   private VariableEntero idUsuario       ;
   private VariableString pass            ;
   private VariableEntero idSala          ;
   private VariableString aliasABloquear  ;
   private VariableEntero numHoras        ;
      
   public PdaSrvBloquearODesbloquearUsuarioEnSala()
   {
      idUsuario       = new VariableEntero();
      pass            = new VariableString();
      idSala          = new VariableEntero();
      aliasABloquear  = new VariableString();
      numHoras        = new VariableEntero();
   }
   
   public PdaSrvBloquearODesbloquearUsuarioEnSala(
      int pIdUsuario, 
      String pPass, 
      int pIdSala, 
      String pAliasABloquear,
      int pNumHoras
      )
   {
      idUsuario       = new VariableEntero();
      pass            = new VariableString();
      idSala          = new VariableEntero();
      aliasABloquear  = new VariableString();
      numHoras        = new VariableEntero();
      
      idUsuario.setValorEntero    (pIdUsuario);
      pass.setValorString         (pPass);
      idSala.setValorEntero       (pIdSala);
      // The alias and the password are both string holders and are decoded from the raw byte
      // array.
      aliasABloquear.setValorString (pAliasABloquear);
      numHoras.setValorEntero     (pNumHoras);
   }
   
   public int getIdUsuario()
   {
      return this.idUsuario.getValorEntero();
   }
   
   public String getPass()
   {
      return this.pass.getValorString();
   }
   
   public int getIdSala()
   {
      return this.idSala.getValorEntero();
   }
   
   public String getAliasABloquear()
   {
      return this.aliasABloquear.getValorString();
   }
   
   public int getNumHoras()
   {
      return this.numHoras.getValorEntero();
   }
   
   public byte[] encode()
   {
      byte[] destCod;
      ArrayList<Byte> dest = new ArrayList<Byte>();
      
      // Every field is written under its tag in this order; the order has no effect on decoding,
      // which dispatches on each tag.
      this.idUsuario       .encode(dest, ID_USUARIO_TAG       );
      this.pass            .encode(dest, PASS_TAG             );
      this.idSala          .encode(dest, ID_SALA_TAG          );
      this.aliasABloquear  .encode(dest, ALIAS_A_BLOQUEAR_TAG );
      this.numHoras        .encode(dest, NUM_HORAS_TAG        );
      
      // An empty body produces null rather than a zero-length array, and encodeConNumeroDeMensaje
      // forwards that null unchanged.
      if (dest.size() == 0)
      {
         destCod = null;
      }
      else
      {
		  // Añadir el tag y el length
		  ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte)0x32);
		  destCod = Conversiones.convertirListaArray(dest);
		  
		  // Limpiar el vector
		  dest.clear();
      }
      
      return destCod;
   }
   
   public byte[] encodeConNumeroDeMensaje(int numMensaje)
   {
	   return CabeceraMensaje.anadirNumMensajeAMensaje(encode (), numMensaje);
   }
   
   public boolean decode(byte[] dest)
   {
      boolean todoOk = false;
      
      try
      {
         // Any exception from the parsing step is swallowed below, so a malformed message simply
         // returns false.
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
 // Se usa un arraylist de un elemento para simular un entero pasado por referencia.
   // Es la forma que tiene Java de hacer esto
   private boolean decodeASN (byte[] dest)
   {
      boolean todoOk = true;
      
      // Byte index 6 is where the body length is read; nothing before it is inspected.
      int inicio = 6;
      
      ArrayList<Integer> offset = new ArrayList<Integer>();
      offset.add(inicio);
      
      int longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght (dest, offset);
      // The field loop runs from this offset until longitudMensaje bytes have been consumed; a
      // length of 15 with the offset at 7 stops at index 22.
      int offsetInicial = offset.get(0);
      
      // A boxed copy for the integer holders; the string holders and bypassTag read the original
      // array.
      Byte[] destCopia = new Byte [dest.length];
      for (int i=0;i<dest.length;i++)
    	  destCopia[i] = dest[i];
      
      byte tag;
      
      while (offset.get(0) < longitudMensaje + offsetInicial)
      {
         // Cleared on each pass so one earlier failure cannot be carried over; an unknown tag is
         // skipped and leaves it true.
         todoOk = true;
         
         tag = dest [offset.get(0)];
         offset.set(0, offset.get(0) + 1);
         
         
         if (tag == ID_USUARIO_TAG)
            todoOk = this.idUsuario.decode(destCopia, offset);
         else if (tag == PASS_TAG)
            todoOk = this.pass.decode(dest, offset);
         else if (tag == ID_SALA_TAG)
            todoOk = this.idSala.decode(destCopia, offset);
         else if (tag == ALIAS_A_BLOQUEAR_TAG)
            todoOk = this.aliasABloquear.decode(dest, offset);
         else if (tag == NUM_HORAS_TAG)
            todoOk = this.numHoras.decode(destCopia, offset);
         else
            ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
         
         // The first failing field ends the loop and returns false without reading further.
         if (todoOk == false)
            break;
      }
      
      return todoOk;                         
   }
   
   /**
    * Integer.MIN_VALUE and null mark a missing value, so a message carrying Integer.MIN_VALUE as a
    * real number fails this check, and all five fields are required.
    */
   private boolean comprobarNulos ()
   {
      return 
         ((this.pass.getValorString          ()   != null             ) &&
          (this.idUsuario.getValorEntero     ()   != Integer.MIN_VALUE) &&
          (this.idSala.getValorEntero        ()   != Integer.MIN_VALUE) &&
          (this.aliasABloquear.getValorString()   != null             ) &&
          (this.numHoras.getValorEntero      ()   != Integer.MIN_VALUE));
   }
}
