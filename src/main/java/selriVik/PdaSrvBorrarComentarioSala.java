/*
 * Holds a user id, a password, a room id and a string of comment ids to delete, and converts them
 * to and from a byte message whose outer element has tag 0x2D. The constructors create the four
 * holders that encode reads and decode fills. encode writes each field under its tag and wraps the
 * body. decode walks the tagged fields, skips tags it does not know, and accepts the message only
 * if all four values end up set.
 */
package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import java.util.ArrayList;

// idUsuario            VariableEntero      ,
// pass                 VariableString      ,
// idSala               VariableEntero      ,
// idsComentariosABorrar VariableString     

public class PdaSrvBorrarComentarioSala 
{
   /**
    * Each tag identifies one field on the wire; decodeASN relies on these exact values to route
    * bytes to the right holder.
    */
   private final byte ID_USUARIO_TAG                     = (byte)0x8B;
   private final byte PASS_TAG                           = (byte)0x81;
   private final byte ID_SALA_TAG                        = (byte)0x85;
   private final byte IDS_COMENTARIOS_A_BORRAR_TAG       = (byte)0x87;
   
   private VariableEntero idUsuario                      ;
   private VariableString pass                           ;
   private VariableEntero idSala                         ;
   /**
    * The ids to delete travel as one string; this code does not split or check its contents.
    */
   private VariableString idsComentariosABorrar          ;
   
   public PdaSrvBorrarComentarioSala()
   {
      idUsuario        = new VariableEntero();
      pass             = new VariableString();
      idSala           = new VariableEntero();
      idsComentariosABorrar = new VariableString();
   }
   
   public PdaSrvBorrarComentarioSala(int pIdUsuario, String pPass, int pIdSala, String pIdsComentariosABorrar)
   {
      idUsuario        = new VariableEntero();
      pass             = new VariableString();
      idSala           = new VariableEntero();
      idsComentariosABorrar = new VariableString();
      
      idUsuario.setValorEntero        (pIdUsuario);
      pass.setValorString             (pPass);
      idSala.setValorEntero           (pIdSala);
      idsComentariosABorrar.setValorString (pIdsComentariosABorrar);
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
      
   public String getIdsComentariosABorrar()
   {
      return this.idsComentariosABorrar.getValorString();
   }
   
   public byte[] encode()
   {
      byte[] destCod;
      ArrayList<Byte> dest = new ArrayList<Byte>();
      
      // Appended in this order, though decoding accepts the fields in any order because it matches
      // each tag.
      this.idUsuario        .encode(dest, ID_USUARIO_TAG                    );
      this.pass             .encode(dest, PASS_TAG                          );
      this.idSala           .encode(dest, ID_SALA_TAG                       );
      this.idsComentariosABorrar.encode(dest, IDS_COMENTARIOS_A_BORRAR_TAG        );
      
      // A body with no bytes gives null, which encodeConNumeroDeMensaje passes on to
      // CabeceraMensaje as is.
      if (dest.size() == 0)
      {
         destCod = null;
      }
      else
      {
		  // Añadir el tag y el length
		  ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte)0x2D);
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
   
   // Se usa un arraylist de un elemento para simular un entero pasado por referencia.
   // Es la forma que tiene Java de hacer esto
   private boolean decodeASN (byte[] dest)
   {
      boolean todoOk = true;
      
      // The body length sits at byte index 6; the earlier bytes are not read by this method.
      int inicio = 6;
      
      ArrayList<Integer> offset = new ArrayList<Integer>();
      offset.add(inicio);
      
      int longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght (dest, offset);
      // Fields are read from here until longitudMensaje bytes are used; with a length of 12 and
      // the offset at 7, the loop stops at index 19.
      int offsetInicial = offset.get(0);
      
      // Boxed copy used only by the integer holders; string fields and bypassTag take the
      // primitive array.
      Byte[] destCopia = new Byte [dest.length];
      for (int i=0;i<dest.length;i++)
    	  destCopia[i] = dest[i];
      
      byte tag;
      
      while (offset.get(0) < longitudMensaje + offsetInicial)
      {
         // Set again for each field so the result describes the latest one; skipped tags leave it
         // true.
         todoOk = true;
         
         tag = dest [offset.get(0)];
         offset.set(0, offset.get(0) + 1);
         
         
         if (tag == ID_USUARIO_TAG)
            todoOk = this.idUsuario.decode(destCopia, offset);
         else if (tag == PASS_TAG)
            todoOk = this.pass.decode(dest, offset);
         else if (tag == ID_SALA_TAG)
            todoOk = this.idSala.decode(destCopia, offset);
         else if (tag == IDS_COMENTARIOS_A_BORRAR_TAG)
            todoOk = this.idsComentariosABorrar.decode(dest, offset);
         else
            ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
         
         // Decoding stops at the first failed field and that failure becomes the result.
         if (todoOk == false)
            break;
      }
      
      return todoOk;                         
   }
   
   public boolean decode (byte[] dest)
   {
      // Kept false if decodeASN throws, since the catch block below does not change it.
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
    * Integer.MIN_VALUE or null in any holder means the value is missing, so a real
    * Integer.MIN_VALUE id is rejected and all four fields are required.
    */
   private boolean comprobarNulos ()
   {
      return 
         ((this.idUsuario.getValorEntero        ()  != Integer.MIN_VALUE) &&
          (this.pass.getValorString             ()  != null             ) &&
          (this.idSala.getValorEntero           ()  != Integer.MIN_VALUE) &&          
          (this.idsComentariosABorrar.getValorString()  != null             ));
   }
}
