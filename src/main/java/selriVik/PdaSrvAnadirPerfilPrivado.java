/*
 * Holds a user id, a password, a phone number and a free-text field, and converts them to and from
 * a tagged binary message. encode writes the four fields as tagged elements, wraps them under tag
 * 0xC6 and returns an array; encodeConNumeroDeMensaje passes that array to CabeceraMensaje with a
 * message number. decode parses the body that follows the first six bytes and then requires all
 * four fields to be present.
 */
package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import java.util.ArrayList;

/**
 * 
 * Encapsula todo aquello referente al mensaje, mediante el cual, la PDA
 * que pide añadir perfil privado del usuario.
 *
 */
public class PdaSrvAnadirPerfilPrivado
{
   //Tags ASN
   private final byte ID_USUARIO_TAG      = (byte)0x85;
   private final byte PASS_TAG            = (byte)0x86;
   private final byte TELEFONO_TAG        = (byte)0x80;
   private final byte TEXTO_LIBRE_TAG     = (byte)0x81;
   
   //Atributos del mensaje
   private VariableEntero     idUsuario;
   private VariableString     pass;
   private VariableString     telefono;
   private VariableString     textoLibre;
   
   //Constructores
   public PdaSrvAnadirPerfilPrivado()
   {
      idUsuario         = new VariableEntero();
      pass              = new VariableString();
      telefono          = new VariableString();
      textoLibre        = new VariableString();
   }
   
   public PdaSrvAnadirPerfilPrivado( int pIdUsuario, String pPass, 
                                     String pTelefono, String pTextoLibre)
   {
      idUsuario         = new VariableEntero();
      pass              = new VariableString();
      telefono          = new VariableString();
      textoLibre        = new VariableString();
      
      idUsuario.setValorEntero(pIdUsuario);
      pass.setValorString(pPass);
      telefono.setValorString(pTelefono);
      textoLibre.setValorString(pTextoLibre);
   }
   
   //Getters
   public int getIdUsuario() 
   { 
      return idUsuario.getValorEntero(); 
   }
   
   public String getPass() 
   { 
      return pass.getValorString(); 
   }
   
   public String getTelefono() 
   { 
      return telefono.getValorString(); 
   }
   
   public String getTextoLibre() 
   { 
      return textoLibre.getValorString(); 
   }
   
   //Encode
   public byte[] encode()
   {
      ArrayList<Byte> dest = new ArrayList<Byte>();
      byte destCod[];
      
      idUsuario.encode(dest, ID_USUARIO_TAG);
      pass.encode(dest, PASS_TAG);
      telefono.encode(dest, TELEFONO_TAG);
      textoLibre.encode(dest, TEXTO_LIBRE_TAG);
    
      // Returns null if no field wrote any byte.
      if(dest.size()==0)
         destCod = null;
      else
      {
         // The fields are wrapped under the message tag 0xC6.
         ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte)0xC6);
         destCod = Conversiones.convertirListaArray(dest);
         dest.clear();
      }
      
      return destCod;
   }
   
   //EncodeConNumeroDeMensaje
   public byte[] encodeConNumeroDeMensaje(int numMensaje)
   {
      return CabeceraMensaje.anadirNumMensajeAMensaje(encode(), numMensaje);
   }
   
   
   //DecodeASN
   private boolean decodeASN( byte[] dest )
   {
      boolean todoOk = true;
      // Reading starts at index 6. decodeBERLenght advances the shared one-element offset list
      // past the length.
      int of = 6;
      ArrayList<Integer> offset = new ArrayList<Integer>();
      byte tag;
      offset.add( of );
	  int longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);
	  int offsetInicial = offset.get(0);

      // The integer id decodes from this boxed copy, and the strings decode from the raw array.
      // Both copies share the same indices.
      Byte[] dest2 = new Byte[dest.length];
      for(int i=0; i<dest.length; i++)
         dest2[i] = dest[i];
      
      // The loop ends once the offset reaches the body start plus the decoded length.
      while(offset.get(0) < longitudMensaje + offsetInicial)
      {
         todoOk = true;
         
         tag  = dest[ offset.get(0) ];
         offset.set(0, offset.get(0) + 1);

         // Matches the tag against the four field tags. Any other tag is skipped by bypassTag
         // without failing, and the first decoder that returns false stops the loop.
         if(tag == ID_USUARIO_TAG)
            todoOk = idUsuario.decode(dest2, offset);
         else if(tag == PASS_TAG)
            todoOk = pass.decode(dest, offset);
         else if(tag == TELEFONO_TAG)
            todoOk = telefono.decode(dest, offset);
         else if(tag == TEXTO_LIBRE_TAG)
            todoOk = textoLibre.decode(dest, offset);
         else
            ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
   
         if(!todoOk)
            break;
      }
      
      return todoOk;
   }
   
   //Decode
   public boolean decode(byte[] dest)
   {
      // Any exception during the parse, such as reading past the end of a short buffer, is
      // swallowed and leaves false.
      boolean todoOk = false;
      
      try
      {
         todoOk = decodeASN(dest);
         if(todoOk)
            todoOk = comprobarNulos();
      }
      catch(Exception e) {}
      
      return todoOk;
   }
   
   //ComprobarNulos
   private boolean comprobarNulos()
   {
      // All four fields are required. An id still at Integer.MIN_VALUE or any null string makes
      // decode return false.
      boolean notNull =
         ( idUsuario.getValorEntero()         != Integer.MIN_VALUE  )      &&
         ( pass.getValorString()               != null                 ) &&
         ( telefono.getValorString()           != null                 ) &&
         ( textoLibre.getValorString()         != null                 );
         
      
      return notNull;
   }
}
