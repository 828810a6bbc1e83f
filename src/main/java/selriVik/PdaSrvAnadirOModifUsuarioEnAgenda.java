/*
 * Holds the thirteen fields of a request to add or modify a contact in the user's agenda, and
 * converts them to and from a tagged binary message. The full constructor fills every field for
 * sending; the no-arg constructor leaves them empty so that decode can fill them and the getters
 * can then read them. encode writes each field as a tagged element into one byte list, wraps the
 * list under tag 0x27 and returns it as an array. decode reads the elements back from byte 6
 * onward, matches each one by its tag, and then requires ten of the fields to be present.
 */
package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import elbeTia.Enumerados;

import java.util.ArrayList;

/**
 * 
 * Encapsula todo aquello referente al mensaje, mediante el cual, la 
 * PDA solicita añadir o modificar el perfil de otro usuario en su 
 * agenda.
 *
 */
public class PdaSrvAnadirOModifUsuarioEnAgenda {
   //Tags ASN
   private final byte TIPO_OP_TAG                  = (byte)0x85;
   private final byte ID_USUARIO_TAG               = (byte)0x81;
   private final byte PASS_TAG                     = (byte)0x88;
   private final byte ALIAS_DEL_CONTACTO_TAG       = (byte)0x84;
   private final byte NOMBRE_DEL_CONTACTO_TAG      = (byte)0x80;
   private final byte APELLIDOS_DEL_CONTACTO_TAG   = (byte)0x82;
   private final byte ID_SALA_TAG                  = (byte)0x8A;
   private final byte ID_NIVEL_TAG                 = (byte)0x8D;
   private final byte IMEI_TAG                     = (byte)0x8C;
   private final byte NOTAS_TAG                    = (byte)0x83;
   private final byte AVISAR_OTRO_USU_TAG          = (byte)0x8E;
   /**
    * 0xA2 and 0xA5 have the BER constructed bit (0x20) set, unlike the other tags. decodeASN
    * compares the whole byte, so changing any tag here changes which incoming elements are
    * accepted.
    */
   private final byte TIPO_APP_SPOT_TAG            = (byte)0xA2;
   private final byte IDIOMA_TAG                   = (byte)0xA5;
   
   //Atributos del mensaje
   private VariableEntero             tipoOp;
   private VariableEntero             idUsuario;
   private VariableString             pass;
   private VariableString             aliasDelContacto;
   private VariableString             nombreDelContacto;
   private VariableString             apellidosDelContacto;
   private VariableEntero             idSala;
   private VariableEntero             idNivel;
   private VariableString             imei;
   private VariableString             _notas;
   private VariableEntero             _avisarAlOtroUsu;
   private VariableEntero             tipoAppSpot;
   private VariableEntero             idioma;

   //Enumerados
   public enum TipoOperacion
   {
      /**
       * The numeric valor is what travels in the message. The constructor takes a plain int for
       * the operation, so callers are not limited to these three values.
       */
      ERROR(0), ANADIR(1), MODIFICAR(2);
      
      public final int valor;
      private TipoOperacion(int valor)
      {  
         this.valor = valor; 
      }
   }
   
   //Constructores
   public PdaSrvAnadirOModifUsuarioEnAgenda()
   {
      tipoOp                  = new VariableEntero();
      idUsuario               = new VariableEntero();
      pass                    = new VariableString();
      aliasDelContacto        = new VariableString();
      nombreDelContacto       = new VariableString();
      apellidosDelContacto    = new VariableString();
      idSala                  = new VariableEntero();
      idNivel                 = new VariableEntero();
      imei                    = new VariableString();
      _notas                  = new VariableString();
      _avisarAlOtroUsu        = new VariableEntero();
      tipoAppSpot             = new VariableEntero();
      idioma                  = new VariableEntero();
   }

   /**
    * Builds a message ready for encode. The boolean and the enum are turned into integers here,
    * because every field is held as either an integer or a string variable.
    */
   public PdaSrvAnadirOModifUsuarioEnAgenda(int pTipoOp, int pIdUsuario, String pPass, 
                                            String pAliasDelContacto, String pNombreDelContacto, 
                                            String pApellidosDelContacto, int pIdSala,  
                                            int pIdNivel, String pImei, String pNotas, 
                                            boolean pAvisarAlOtroUsu, Enumerados.TipoAppSpotlinker pTipoAppSpot,
                                            int pIdioma)
   {
      tipoOp                  = new VariableEntero();
      idUsuario               = new VariableEntero();
      pass                    = new VariableString();
      aliasDelContacto        = new VariableString();
      nombreDelContacto       = new VariableString();
      apellidosDelContacto    = new VariableString();
      idSala                  = new VariableEntero();
      idNivel                 = new VariableEntero();
      imei                    = new VariableString();
      _notas                  = new VariableString();
      _avisarAlOtroUsu        = new VariableEntero();
      tipoAppSpot             = new VariableEntero();
      idioma                  = new VariableEntero();
      
      tipoOp.setValorEntero(pTipoOp);
      idUsuario.setValorEntero(pIdUsuario);
      pass.setValorString(pPass);
      aliasDelContacto.setValorString(pAliasDelContacto);
      nombreDelContacto.setValorString(pNombreDelContacto);
      apellidosDelContacto.setValorString(pApellidosDelContacto);
      idSala.setValorEntero(pIdSala);
      idNivel.setValorEntero(pIdNivel);
      imei.setValorString(pImei);
      _notas.setValorString(pNotas);
      // true is stored as 1 and false as 0. getAvisarAlOtroUsu reverses this mapping.
      _avisarAlOtroUsu.setValorEntero(pAvisarAlOtroUsu?1:0);
      // Stores the enum's own valor field, not its ordinal, so the number sent depends on how
      // TipoAppSpotlinker defines valor.
      tipoAppSpot.setValorEntero(pTipoAppSpot.valor);
      idioma.setValorEntero(pIdioma);
   }
   
   //Getters
   public int getTipoOp() 
   {
      // Starts from ERROR (0), so if reading the field throws, the getter returns 0 instead of
      // propagating the exception. The other getters do not catch anything.
      int t = TipoOperacion.ERROR.valor;
      
      try
      { 
         t = tipoOp.getValorEntero(); 
      } 
      catch (Exception e) {}
      
      return t;
   }

   public int getIdUsuario() 
   { 
      return idUsuario.getValorEntero(); 
   }

   public String getPass() 
   { 
      return pass.getValorString(); 
   }

   public String getAliasContacto() 
   { 
      return aliasDelContacto.getValorString(); 
   }

   public String getNombreDelContacto() 
   { 
      return nombreDelContacto.getValorString(); 
   }

   public String getApellidosDelContacto() 
   { 
      return apellidosDelContacto.getValorString(); 
   }

   public int getIdSala() 
   { 
      return idSala.getValorEntero(); 
   }

   public int getIdNivel() 
   { 
      return idNivel.getValorEntero(); 
   }

   public String getImei() 
   { 
      return imei.getValorString(); 
   }

   public String getNotas() 
   { 
      return _notas.getValorString(); 
   }
   
   public boolean getAvisarAlOtroUsu() 
   { 
      // Only 1 gives true. Any other stored number, including 0, gives false.
      return _avisarAlOtroUsu.getValorEntero()==1?true:false; 
   }
   
   public int getTipoAppSpot() 
   { 
      return tipoAppSpot.getValorEntero(); 
   }
   
   public int getIdioma()
   {
      return idioma.getValorEntero();
   }
   
   //Encode
   public byte[] encode()
   {
      ArrayList<Byte> dest = new ArrayList<Byte>();
      byte destCod[];
      
      // Surnames are written before the first name, unlike the field order elsewhere. This does
      // not matter to decodeASN, which dispatches by tag and accepts the elements in any order.
      tipoOp.encode(dest, TIPO_OP_TAG);
      idUsuario.encode(dest, ID_USUARIO_TAG);
      pass.encode(dest, PASS_TAG);
      aliasDelContacto.encode(dest, ALIAS_DEL_CONTACTO_TAG);
      apellidosDelContacto.encode(dest, APELLIDOS_DEL_CONTACTO_TAG);
      nombreDelContacto.encode(dest, NOMBRE_DEL_CONTACTO_TAG);
      idSala.encode(dest, ID_SALA_TAG);
      idNivel.encode(dest, ID_NIVEL_TAG);
      imei.encode(dest, IMEI_TAG);
      _notas.encode(dest, NOTAS_TAG);
      _avisarAlOtroUsu.encode(dest, AVISAR_OTRO_USU_TAG);
      tipoAppSpot.encode(dest, TIPO_APP_SPOT_TAG);
      idioma.encode(dest, IDIOMA_TAG);

      // If no field wrote any byte, the method returns null instead of an empty array.
      if(dest.size()==0)
         destCod = null;
      else
      {
         // Passes the collected field bytes to addTagAndLength together with the message tag 0x27.
         ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte)0x27);
         destCod = Conversiones.convertirListaArray(dest);
         // The list is local. The returned byte[] is a separate primitive array, so clearing the
         // list does not affect it.
         dest.clear();
      }
      
      return destCod;
   }
   
   //EncodeConNumeroDeMensaje
   public byte[] encodeConNumeroDeMensaje(int numMensaje)
   {
      // Whatever encode returns, including null, is handed directly to anadirNumMensajeAMensaje
      // along with the number.
      return CabeceraMensaje.anadirNumMensajeAMensaje(encode(), numMensaje);
   }
   
   //Decode
   public boolean decode(byte[] dest)
   {
      // Starts at false, so an exception thrown anywhere in the parse or the check leaves the
      // result as false.
      boolean todoOk = false;
      
      try
      {
         todoOk = decodeASN(dest);
         // Presence is checked only after a complete, successful parse, because an element may
         // appear anywhere in the body.
         if(todoOk)
            todoOk = comprobarNulos();
      }
      catch(Exception e) {}
      
      return todoOk;
   }
   
   //DecodeASN
   private boolean decodeASN(byte[] dest)
   {
      boolean todoOk = true;
      // Parsing begins at index 6, so the first six bytes of the buffer are never read here.
      int off = 6;
      // A one-element list serves as a mutable offset. decodeBERLenght and every field decoder
      // read from that position and advance it in place.
      ArrayList<Integer> offset = new ArrayList<Integer>();
      byte tag;
      offset.add( off );
      int longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);
      // The position after the length becomes the start of the body. The loop covers exactly
      // longitudMensaje bytes from there.
      int offsetInicial = offset.get(0);
      // Integer fields decode from this boxed copy, while string fields read the primitive array.
      // Both hold the same bytes, so the shared offset is valid in either one.
      Byte[] dest1 = new Byte[dest.length];
      for(int i=0; i<dest.length; i++)
         dest1[i] = dest[i];
      
      // Example: if the length is 20 and the body starts at 8, elements are read while the offset
      // is below 28.
      while(offset.get(0) < longitudMensaje + offsetInicial)
      {
         todoOk = true;
         // If the buffer is shorter than the declared length, this index throws. decode catches
         // the exception and returns false.
         tag = dest[ offset.get(0) ];
         // Steps past the tag byte so that the matching decoder starts right after its tag.
         offset.set(0, offset.get(0) + 1);
         
         switch(tag)
         {
            case NOMBRE_DEL_CONTACTO_TAG:
               todoOk = nombreDelContacto.decode(dest, offset);
               break;
            case TIPO_OP_TAG:
               todoOk = tipoOp.decode(dest1, offset);
               break;
            case ID_USUARIO_TAG:
               todoOk = idUsuario.decode(dest1, offset);
               break;
            case PASS_TAG:
               todoOk = pass.decode(dest, offset);
               break;
            case ALIAS_DEL_CONTACTO_TAG:
               todoOk = aliasDelContacto.decode(dest, offset);
               break;
            case APELLIDOS_DEL_CONTACTO_TAG:
               todoOk = apellidosDelContacto.decode(dest, offset);
               break;
            case ID_SALA_TAG:
               todoOk = idSala.decode(dest1, offset);
               break;
            case IMEI_TAG:
               todoOk = imei.decode(dest, offset);
               break;
            case ID_NIVEL_TAG:
               todoOk = idNivel.decode(dest1, offset);
               break;
            case NOTAS_TAG:
               todoOk = _notas.decode(dest, offset);
               break;
            case AVISAR_OTRO_USU_TAG:
               todoOk = _avisarAlOtroUsu.decode(dest1, offset);
               break;
            case TIPO_APP_SPOT_TAG:
               todoOk = tipoAppSpot.decode(dest1, offset);
               break;
            case IDIOMA_TAG:
               todoOk = idioma.decode(dest1, offset);
               break;
            default:
               ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
               break;
         }
         
         // Parsing stops at the first field whose decoder reports failure, and that false is
         // returned.
         if(!todoOk)
            break;
      }
      
      return todoOk;
   }
   
   //ComprobarNulos
   private boolean comprobarNulos()
   {
      // Rejects the message if any checked field still holds Integer.MIN_VALUE or null.
      // _avisarAlOtroUsu, tipoAppSpot and idioma are not checked, so a message without them still
      // decodes as valid.
      boolean notNull = (tipoOp.getValorEntero()!=Integer.MIN_VALUE) 
                     && (pass.getValorString()!=null)
                     && (idUsuario.getValorEntero()!=Integer.MIN_VALUE)
                     && (aliasDelContacto.getValorString()!=null)
                     && (nombreDelContacto.getValorString()!=null)
                     && (apellidosDelContacto.getValorString()!=null)
                     && (idSala.getValorEntero()!=Integer.MIN_VALUE)   
                     && (idNivel.getValorEntero()!=Integer.MIN_VALUE)   
                     && (_notas.getValorString()!=null)   
                     && (imei.getValorString()!=null);
      
      return notNull;
   }
}
