/*
 * Holds a user id, a password and ten string fields of a professional profile, and converts them
 * to and from a tagged binary message. encode writes every field as a tagged element, wraps them
 * under tag 0xC8 and returns an array. encodeConNumeroDeMensaje passes that array to
 * CabeceraMensaje with a message number. decode parses the body after the first six bytes by tag,
 * in any order, then checks that every field except usuarioTwitter is present.
 */
package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import java.util.ArrayList;

/**
 * 
 * Encapsula todo aquello referente al mensaje, mediante el cual, la 
 * PDA solicita añadir perfil profesional del usuario.
 *
 */
public class PdaSrvAnadirPerfilProfesional
{
   //Tags ASN
   private final byte ID_USUARIO_TAG            = (byte)0x88;
   private final byte PASS_TAG                  = (byte)0x89;
   private final byte EMPRESA_TAG               = (byte)0x80;
   private final byte SECTOR_TAG                = (byte)0x81;
   private final byte PUESTO_ACTUAL_TAG         = (byte)0x82;
   private final byte ESTUDIOS_TAG              = (byte)0x83;
   private final byte PUESTOS_ANTERIORES_TAG    = (byte)0x84;
   private final byte WEBS_TAG                  = (byte)0x85;
   private final byte ZONA_TAG                  = (byte)0x86;
   private final byte TEXTO_LIBRE_TAG           = (byte)0x87;
   private final byte ENLACE_LINKEDIN_TAG       = (byte)0x8A;
   /**
    * Tags 0x8B to 0x8F are not used in this class. An incoming element carrying one of them is
    * skipped by bypassTag.
    */
   private final byte USUARIO_TWITTER_TAG       = (byte)0x90;
   
   //Atributos del mensaje
   private VariableEntero     idUsuario;
   private VariableString     pass;
   private VariableString     empresa;
   private VariableString     sector;
   private VariableString     puestoActual;
   private VariableString     estudios;
   private VariableString     puestosAnteriores;
   private VariableString     webs;
   private VariableString     zona;
   private VariableString     textoLibre;
   private VariableString     enlaceLinkedin;
   private VariableString     usuarioTwitter;
   
   //Constructores
   public PdaSrvAnadirPerfilProfesional()
   {
      idUsuario            = new VariableEntero();
      pass                 = new VariableString();
      empresa              = new VariableString();
      sector               = new VariableString();
      puestoActual         = new VariableString();
      estudios             = new VariableString();
      puestosAnteriores    = new VariableString();
      webs                 = new VariableString();
      zona                 = new VariableString();
      textoLibre           = new VariableString();
      enlaceLinkedin       = new VariableString();
      usuarioTwitter       = new VariableString();
   }

   /**
    * Builds a message ready for encode. Each argument goes into its own integer or string
    * variable.
    */
   public PdaSrvAnadirPerfilProfesional(int pIdUsuario, String pPass, 
                                        String pEmpresa, String pSector, 
                                        String pPuestoActual, String pEstudios, 
                                        String pPuestosAnteriores, String pWebs, 
                                        String pZona, String pTextoLibre, 
                                        String pEnlaceLinkedin, String pUsuarioTwitter )
   {
      idUsuario            = new VariableEntero();
      pass                 = new VariableString();
      empresa              = new VariableString();
      sector               = new VariableString();
      puestoActual         = new VariableString();
      estudios             = new VariableString();
      puestosAnteriores    = new VariableString();
      webs                 = new VariableString();
      zona                 = new VariableString();
      textoLibre           = new VariableString();
      enlaceLinkedin       = new VariableString();
      usuarioTwitter       = new VariableString();
      
      idUsuario.setValorEntero(pIdUsuario);
      pass.setValorString(pPass);
      empresa.setValorString(pEmpresa);
      sector.setValorString(pSector);
      puestoActual.setValorString(pPuestoActual);
      estudios.setValorString(pEstudios);
      puestosAnteriores.setValorString(pPuestosAnteriores);
      webs.setValorString(pWebs);
      zona.setValorString(pZona);
      textoLibre.setValorString(pTextoLibre);
      enlaceLinkedin.setValorString(pEnlaceLinkedin);
      usuarioTwitter.setValorString(pUsuarioTwitter);
      
      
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
   
   public String getEmpresa() 
   { 
      return empresa.getValorString(); 
   }
   
   public String getSector() 
   { 
      return sector.getValorString(); 
   }
   
   public String getPuestoActual() 
   { 
      return puestoActual.getValorString(); 
   }
   
   public String getEstudios() 
   { 
      return estudios.getValorString(); 
   }
   
   public String getPuestosAnteriores() 
   { 
      return puestosAnteriores.getValorString(); 
   }
   
   public String getWebs() 
   { 
      return webs.getValorString(); 
   }
   
   public String getZona() 
   { 
      return zona.getValorString(); 
   }
   
   public String getTextoLibre() 
   { 
      return textoLibre.getValorString(); 
   }

   public String getEnlaceLinkedin()
   {
      return enlaceLinkedin.getValorString();
   }

   public String getUsuarioTwitter()
   {
      return usuarioTwitter.getValorString();
   }
   
   //Encode
   public byte[] encode()
   {
      ArrayList<Byte> dest = new ArrayList<Byte>();
      byte destCod[];
      
      // The id and the password are written first, then the profile fields in rising tag order
      // from 0x80. The decoder does not depend on this order.
      idUsuario.encode(dest, ID_USUARIO_TAG);
      pass.encode(dest, PASS_TAG);
      empresa.encode(dest, EMPRESA_TAG);
      sector.encode(dest, SECTOR_TAG);
      puestoActual.encode(dest, PUESTO_ACTUAL_TAG);
      estudios.encode(dest, ESTUDIOS_TAG);
      puestosAnteriores.encode(dest, PUESTOS_ANTERIORES_TAG);
      webs.encode(dest, WEBS_TAG);
      zona.encode(dest, ZONA_TAG);
      textoLibre.encode(dest, TEXTO_LIBRE_TAG);
      enlaceLinkedin.encode(dest, ENLACE_LINKEDIN_TAG);
      usuarioTwitter.encode(dest, USUARIO_TWITTER_TAG);

      // Returns null if no field wrote any byte.
      if(dest.size()==0)
         destCod = null;
      else
      {
         // The fields are wrapped under the message tag 0xC8.
         ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte)0xC8);
         destCod = Conversiones.convertirListaArray(dest);
         dest.clear();
      }
      
      return destCod;
   }
   
   //EncodeConNumeroDeMensaje
   public byte[] encodeConNumeroDeMensaje(int numMensaje)
   {
      // The result of encode, even null, goes straight to anadirNumMensajeAMensaje.
      return CabeceraMensaje.anadirNumMensajeAMensaje(encode(), numMensaje);
   }
   
   //DecodeASN
   private boolean decodeASN( byte[] dest )
   {
      boolean todoOk = true;
      // Index 6 is where the length is read, so the first six bytes are skipped.
      int off = 6;
      // This one-element list is the shared cursor that the length decoder and every field decoder
      // advance.
      ArrayList<Integer> offset = new ArrayList<Integer>();
      byte tag;
      offset.add( off );
	  int longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);
	  // The body starts here. With a length of 40 and a start of 8, for example, elements are read
	  // while the offset is below 48.
	  int offsetInicial = offset.get(0);
	  
      // Only idUsuario decodes from this boxed copy. All the string fields use the primitive
      // array, which has the same indices.
      Byte[] dest1 = new Byte[dest.length];
      for(int i=0; i<dest.length; i++)
         dest1[i] = dest[i];
      
      while(offset.get(0) < longitudMensaje + offsetInicial)
      {
         todoOk = true;
         
         // Reads the tag and steps past it, so each field decoder starts right after its tag. If
         // the buffer ends early, the index throws and decode returns false.
         tag = dest[ offset.get(0) ];
         offset.set(0, offset.get(0) + 1);
         
         if(tag == ID_USUARIO_TAG)
            todoOk = idUsuario.decode(dest1, offset);
         else if(tag == PASS_TAG)
            todoOk = pass.decode(dest, offset);
         else if(tag == EMPRESA_TAG)
            todoOk = empresa.decode(dest, offset);
         else if(tag == SECTOR_TAG)
            todoOk = sector.decode(dest, offset);
         else if(tag == PUESTO_ACTUAL_TAG)
            todoOk = puestoActual.decode(dest, offset);
         else if(tag == ESTUDIOS_TAG)
            todoOk = estudios.decode(dest, offset);
         else if(tag == PUESTOS_ANTERIORES_TAG)
            todoOk = puestosAnteriores.decode(dest, offset);
         else if(tag == WEBS_TAG)
            todoOk = webs.decode(dest, offset);
         else if(tag == ZONA_TAG)
            todoOk = zona.decode(dest, offset);
         else if(tag == TEXTO_LIBRE_TAG)
            todoOk = textoLibre.decode(dest, offset);
         else if(tag == ENLACE_LINKEDIN_TAG)
            todoOk = enlaceLinkedin.decode(dest, offset);
         else if(tag == USUARIO_TWITTER_TAG)
            todoOk = usuarioTwitter.decode(dest, offset);
         else
            ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
            
         // The first field decoder that reports failure stops the parse.
         if(!todoOk)
            break;
      }
      
      return todoOk;
   }
   
   //Decode
   public boolean decode( byte[] dest )
   {
      // Starts false, so a thrown exception yields false, and the presence check runs only after a
      // successful parse.
      boolean todoOk = false;
      
      try
      {
         todoOk = decodeASN( dest );
         if(todoOk)
            todoOk = comprobarNulos();
      }
      catch(Exception e) {}
      
      return todoOk;   
   }
   
   //ComprobarNulos
   private boolean comprobarNulos( )
   {
      // usuarioTwitter is not part of this check, so a message lacking it still decodes as valid.
      // Every other field must be non-null, and the id must not be Integer.MIN_VALUE.
      boolean notNull =
         ( idUsuario.getValorEntero()      != Integer.MIN_VALUE  )    &&
         ( pass.getValorString()            != null                 ) &&
         ( empresa.getValorString()         != null                 ) &&
         ( sector.getValorString()          != null                 ) &&
         ( puestoActual.getValorString()    != null                 ) &&
         ( estudios.getValorString()        != null                 ) &&
         ( puestosAnteriores.getValorString() != null               ) &&
         ( webs.getValorString()            != null                 ) &&
         ( zona.getValorString()            != null                 ) &&
         ( textoLibre.getValorString()      != null                 ) &&
         (enlaceLinkedin.getValorString()   != null                 );

      return notNull;
   }
}
