/*
 * Builds and parses a request with a user id, a password string and a room id. The field tags are
 * the same bytes as the first three in PdaSrvDameDatosCheckinDesdeStaff, but the outer tag here is
 * 0x75. Sending goes through encodeConNumeroDeMensaje because encode is private. decode reads from
 * index 6, dispatches each field by tag and ignores unknown tags. It then requires every field to
 * be present.
 */
package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import java.util.ArrayList;

public class PdaSrvDameDatosCheckinUsuario{
    /**
     * The tag constants are compile-time constants so they can serve as case labels in the switch
     * in decodeASN.
     */
    private final byte ID_USUARIO_TAG = (byte) 0x82;
    private final byte PASS_TAG = (byte) 0x87;
    private final byte ID_SALA_TAG = (byte) 0x8D;
    private VariableEntero idUsuario;
    private VariableString pass;
    private VariableEntero idSala;
    
    public PdaSrvDameDatosCheckinUsuario(){
      idUsuario = new VariableEntero();
      pass = new VariableString();
      idSala = new VariableEntero();
    }

    public PdaSrvDameDatosCheckinUsuario(int pIdUsuario, String pPass, int pIdSala){
        idUsuario = new VariableEntero();
        pass = new VariableString();
        idSala = new VariableEntero();
        idUsuario.setValorEntero(pIdUsuario);
        pass.setValorString(pPass);
        idSala.setValorEntero(pIdSala);
    }

    public int getIdUsuario() {
      return idUsuario.getValorEntero();
    }

    public String getPassUsuario() {
      return pass.getValorString();
    }


    public int getIdSala() {
      return idSala.getValorEntero();
    }
    
    /**
     * Fields are appended as user, password, room, then wrapped in outer tag 0x75 and its length.
     * The method returns null only when nothing was appended.
     */
    private byte[] encode(){
        ArrayList<Byte> dest = new ArrayList<Byte>();
        byte[] destCod = null;
                
        idUsuario.encode(dest, ID_USUARIO_TAG);
        pass.encode(dest, PASS_TAG);
        idSala.encode(dest, ID_SALA_TAG);
        
        if(dest.size() == 0){
            destCod = null;
        }else{
            ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte) 0x75);
            destCod = Conversiones.convertirListaArray(dest);
            dest.clear();
        }
        
        return destCod;
    }
  
    public byte[] encodeConNumeroDeMensaje (int numMensaje) {
      return CabeceraMensaje.anadirNumMensajeAMensaje (this.encode(), numMensaje);
    }
  
    /**
     * decode never throws: parsing errors of any kind, including out-of-range indexes on truncated
     * input, end as false.
     */
    public boolean decode(byte [] dest){
      boolean todoOk = false;
      
      try{
          todoOk = decodeASN(dest);
          if(todoOk){
              todoOk = comprobarNulos();
          }
      }catch(Exception e){
          
      }
      
      return todoOk;
    }
    
    /**
     * Parsing begins at index 6, where the body length is read. The single-element list lets every
     * helper move the same cursor forward.
     */
    private boolean decodeASN(byte [] dest){
        boolean todoOk = true;
        int off = 6, longitudMensaje;
        ArrayList <Integer> offset = new ArrayList <Integer> ();
        byte tag;
        int offsetInicial;
        Byte [] dest1;

        offset.add(off);

        longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);
        offsetInicial = offset.get(0);
        // Integers are decoded from this boxed copy, strings and tag bytes from the original
        // array. Both arrays hold the same bytes at every index.
        dest1 = new Byte[dest.length];
        for(int i = 0; i < dest.length; i ++){
            dest1[i] = dest[i];
        }

        // The end bound is the cursor after the length read plus that length. A cursor of 8 and a
        // length of 5 reads fields while the cursor is 8 through 12.
        while(offset.get(0) < longitudMensaje + offsetInicial){
            todoOk = true;
            // The tag byte is consumed before the switch, so each decoder begins at its field's
            // length.
            tag = dest[offset.get(0)];
            offset.set(0, offset.get(0) + 1);
            switch(tag){
                case ID_USUARIO_TAG:
                    todoOk = idUsuario.decode(dest1, offset);
                    break;
                case PASS_TAG:
                    todoOk = pass.decode(dest, offset);
                    break;
                case ID_SALA_TAG:
                    todoOk = idSala.decode(dest1, offset);
                    break;
                // Any other tag is skipped with bypassTag rather than treated as an error.
                default:
                    ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
                    break;
            }
            // The first decoder to return false stops the loop, and that false becomes the result.
            if(!todoOk){
                break;
            }
        }
        
        return todoOk;
    }
    
    /**
     * A message with a missing field fails here even if every tag present decoded, because an
     * integer still at Integer.MIN_VALUE or a null string counts as absent.
     */
    private boolean comprobarNulos(){
        return (idUsuario.getValorEntero() != Integer.MIN_VALUE) &&
               (pass.getValorString() != null) &&
               (idSala.getValorEntero() != Integer.MIN_VALUE);
    }
}
