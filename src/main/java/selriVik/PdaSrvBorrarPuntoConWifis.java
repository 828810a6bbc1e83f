/*
 * Holds a user id, a user password, a room id, a Wi-Fi list string and a point name, and converts
 * them to and from a byte message whose outer element has tag 0x60. The constructors create the
 * five holders shared by encode and decode. encode writes each value under its tag and wraps the
 * body in the outer tag and length. decode reads the body from a fixed position and routes each
 * tag to its holder through a switch, then demands that every value is present.
 */
package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import java.util.ArrayList;

// idUsuario            VariableEntero      ,
// passUsuario          VariableString      ,
// idSala               VariableEntero      ,
// lisWifis             VariableString      ,
// nombreDelPunto       VariableString      

public class PdaSrvBorrarPuntoConWifis 
{
   /**
    * These are instance fields, but final with constant initializers, which lets the switch in
    * decodeASN use them as case labels.
    */
   private final byte ID_USUARIO_TAG                     = (byte)0x8A;
   private final byte PASS_USUARIO_TAG                   = (byte)0x85;
   private final byte ID_SALA_TAG                        = (byte)0x80;
   private final byte LIS_WIFIS_TAG                      = (byte)0x8B;
   private final byte NOMBRE_PUNTO_TAG                   = (byte)0x8D;
   
   private VariableEntero idUsuario                        ;
   private VariableString passUsuario                      ;
   private VariableEntero idSala                           ;
   private VariableString lisWifis                               ;
   private VariableString nombreDelPunto                        ;
   
   public PdaSrvBorrarPuntoConWifis()
   {
      idUsuario        = new VariableEntero();
      passUsuario      = new VariableString();
      idSala           = new VariableEntero();
      lisWifis               = new VariableString();
      nombreDelPunto     = new VariableString();
   }
   
   /**
    * The pMacWifi argument is stored in lisWifis.
    */
   public PdaSrvBorrarPuntoConWifis(int pIdUsuario, String pPassUsuario, int pIdSala, String pMacWifi, String pNombreDelPunto)
   {
      idUsuario        = new VariableEntero();
      passUsuario      = new VariableString();
      idSala           = new VariableEntero();
      lisWifis               = new VariableString();
      nombreDelPunto     = new VariableString();
      
      idUsuario.setValorEntero      (pIdUsuario);
      passUsuario.setValorString    (pPassUsuario);
      idSala.setValorEntero         (pIdSala);
      lisWifis.setValorString       (pMacWifi);
      nombreDelPunto.setValorString (pNombreDelPunto);
   }
   
   public int getIdUsuario()
   {
      return this.idUsuario.getValorEntero();
   }
   
   public String getPassUsuario()
   {
      return this.passUsuario.getValorString();
   }
   
   public int getIdSala()
   {
      return this.idSala.getValorEntero();
   }
      
   public String getLisWifis()
   {
      return this.lisWifis.getValorString();
   }
   
   public String getNombreDelPunto()
   {
      return this.nombreDelPunto.getValorString();
   }
   
   public byte[] encode()
   {
      byte[] destCod;
      ArrayList<Byte> dest = new ArrayList<Byte>();
      
      // Written in this order; decodeASN does not care about order because it switches on each
      // tag.
      this.idUsuario        .encode(dest, ID_USUARIO_TAG                    );
      this.passUsuario      .encode(dest, PASS_USUARIO_TAG                  );
      this.idSala           .encode(dest, ID_SALA_TAG                       );
      this.lisWifis         .encode(dest, LIS_WIFIS_TAG                     );
      this.nombreDelPunto   .encode(dest, NOMBRE_PUNTO_TAG                  );
      
      // An empty body returns null, and encodeConNumeroDeMensaje hands that null to
      // CabeceraMensaje unchanged.
      if (dest.size() == 0)
      {
         destCod = null;
      }
      else
      {
		  // Añadir el tag y el length
		  ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte)0x60);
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
      
      // Reading starts at byte index 6 with the body length; earlier bytes are left alone here.
      int inicio = 6;
      
      ArrayList<Integer> offset = new ArrayList<Integer>();
      offset.add(inicio);
      
      int longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght (dest, offset);
      // The loop covers longitudMensaje bytes from this offset; a length of 30 with the offset at
      // 7 ends at index 37.
      int offsetInicial = offset.get(0);
      
      // Integer holders receive this boxed copy, while the three string holders and bypassTag
      // receive the primitive array.
      Byte[] destCopia = new Byte [dest.length];
      for (int i=0;i<dest.length;i++)
    	  destCopia[i] = dest[i];
      
      byte tag;
      
      while (offset.get(0) < longitudMensaje + offsetInicial)
      {
         // Reset per field; the default branch skips an unrecognized tag without touching the
         // flag, so such tags never fail decoding.
         todoOk = true;
         
         tag = dest [offset.get(0)];
         offset.set(0, offset.get(0) + 1);
         
         // Each case consumes its field and advances the shared offset; a field absent from the
         // message leaves its holder with whatever value it already had.
         switch (tag)
         {
            case (ID_USUARIO_TAG)      :
               todoOk = this.idUsuario.decode(destCopia, offset);
               break;
            case (PASS_USUARIO_TAG)    :
               todoOk = this.passUsuario.decode(dest, offset);
               break;
            case (ID_SALA_TAG)         :
               todoOk = this.idSala.decode(destCopia, offset);
               break;
            case (LIS_WIFIS_TAG)       :
               todoOk = this.lisWifis.decode(dest, offset);
               break;
            case (NOMBRE_PUNTO_TAG)    :
               todoOk = this.nombreDelPunto.decode(dest, offset);
               break;
            default                  :
               ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
               break;
         }
         
         // The first field that fails to decode ends the loop, and that false result stops decode
         // from calling comprobarNulos.
         if (todoOk == false)
            break;
      }
      
      return todoOk;                         
   }
   
   public boolean decode (byte[] dest)
   {
      // Returned as false when decodeASN throws, because the catch block leaves it untouched.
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
       * Integer.MIN_VALUE and null stand for missing values, so all five fields must be set, and
       * an id equal to Integer.MIN_VALUE is refused like a missing one.
       */
      private boolean comprobarNulos ()
   {
      return 
         ((this.idUsuario.getValorEntero      ()  != Integer.MIN_VALUE) &&
          (this.passUsuario.getValorString    ()  != null             ) &&
          (this.idSala.getValorEntero         ()  != Integer.MIN_VALUE) &&          
          (this.lisWifis.getValorString       ()  != null             ) &&
          (this.nombreDelPunto.getValorString ()  != null             ));
   }
}
