/*
 * Builds and parses one request message carrying three integers: a user id, a room id and a
 * language id, each under its own context tag. encode appends the fields, wraps them in an outer
 * tag and length, and encodeConNumeroDeMensaje prefixes a message number. decode starts six bytes
 * in, dispatches each field by tag and skips unknown ones. It then rejects the message if any
 * field is still Integer.MIN_VALUE.
 */
package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;

import java.util.ArrayList;

public class PdaSrvDameConfiguracionDeSala{
    /**
     * The three tags are compared against the tag byte read during decode and written as-is during
     * encode, so changing one breaks compatibility with the other side of the exchange.
     */
    private final byte ID_USUARIO_TAG = (byte) 0x89;
    private final byte ID_SALA_TAG = (byte) 0x83;
    private final byte ID_IDIOMA_TAG = (byte) 0x82;
    private VariableEntero idUsuario;
    private VariableEntero idSala;
    private VariableEntero idIdioma;
    
    public PdaSrvDameConfiguracionDeSala(){
      idUsuario = new VariableEntero();
      idSala = new VariableEntero();
      idIdioma = new VariableEntero();
    }

    public PdaSrvDameConfiguracionDeSala(int pIdUsuario, int pIdSala, int pIdIdioma){
        idUsuario = new VariableEntero();
        idSala = new VariableEntero();
        idIdioma = new VariableEntero();
        idUsuario.setValorEntero(pIdUsuario);
        idSala.setValorEntero(pIdSala);
        idIdioma.setValorEntero(pIdIdioma);
    }

  public int getIdUsuario() {
    return idUsuario.getValorEntero();
  }

  public int getIdSala() {
    return idSala.getValorEntero();
  }
  
  public int getIdIdioma() {
    return idIdioma.getValorEntero();
  }

  /**
   * Fields are appended in a fixed order: user, room, then language. The result is null only when
   * the field encoders appended nothing. Otherwise the list is wrapped in outer tag 0x3A plus its
   * length and copied into a byte array.
   */
  public byte[] encode(){
      ArrayList<Byte> dest = new ArrayList<Byte>();
      byte[] destCod = null;
      
      idUsuario.encode(dest, ID_USUARIO_TAG);
      idSala.encode(dest, ID_SALA_TAG);
      idIdioma.encode(dest, ID_IDIOMA_TAG);
      
      if(dest.size() == 0){
          destCod = null;
      }else{
          ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte) 0x3A);
          destCod = Conversiones.convertirListaArray(dest);
          dest.clear();
      }
      
      return destCod;
  }

  public byte[] encodeConNumeroDeMensaje (int numMensaje) {
    return CabeceraMensaje.anadirNumMensajeAMensaje (this.encode(), numMensaje);
  }

  /**
   * The cursor is kept in a one-element list so that decodeBERLenght, the field decoders and
   * bypassTag can each advance it. Reading starts at index 6, where the body length is expected.
   */
  private boolean decodeASN(byte [] dest){
      boolean todoOk = true;
      int off = 6, longitudMensaje;
      ArrayList <Integer> offset = new ArrayList <Integer> ();
      byte tag;
      int offsetInicial;
      Byte[] dest1; 

      offset.add(off);

      longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);
      offsetInicial = offset.get(0);
      // Integer fields are decoded from this boxed copy of the input, while the raw array is still
      // used to read tag bytes and to skip unknown fields.
      dest1 = new Byte[dest.length];
      for(int i = 0; i < dest.length; i ++){
          dest1[i] = dest[i];
      }

      // The body ends at the cursor left by the length read plus that length. For example, a
      // cursor of 7 and a length of 10 means fields are read while the cursor is below 17. A zero
      // length decodes no fields, and the null check decides the result.
      while(offset.get(0) < longitudMensaje + offsetInicial){
        todoOk = true;
        tag = dest[offset.get(0)];
        offset.set(0, offset.get(0) + 1);

          if(tag == ID_USUARIO_TAG){
              todoOk = idUsuario.decode(dest1, offset);
          } else if(tag == ID_SALA_TAG){
              todoOk = idSala.decode(dest1, offset);
          } else if(tag == ID_IDIOMA_TAG){
               todoOk = idIdioma.decode(dest1, offset);
          } else{
              // An unrecognised tag is skipped, not rejected, so extra fields never make the
              // message fail.
              ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
          }

          if(!todoOk){
              break;
          }
      }

      return todoOk;
  }
  
  /**
   * Any exception while parsing is swallowed and reported as false, for example an index past the
   * end of a truncated array.
   */
  public boolean decode(byte [] dest){
      boolean todoOk = false;
      
      try{
          todoOk = decodeASN(dest);
          if(todoOk){
              todoOk = comprobarNulos();
          }
      }catch(Exception e){}
      
      return todoOk;
  }
  
  /**
   * A field left at Integer.MIN_VALUE counts as missing. A message that parses cleanly but lacks
   * one of the three fields therefore still fails.
   */
  private boolean comprobarNulos(){
      return (idUsuario.getValorEntero() != Integer.MIN_VALUE) &&
             (idSala.getValorEntero() != Integer.MIN_VALUE) && 
             (idIdioma.getValorEntero() != Integer.MIN_VALUE);
  }

}
