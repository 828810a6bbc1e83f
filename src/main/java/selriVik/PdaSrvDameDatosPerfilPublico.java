/*
 * Builds and parses a message with an alias string to look up and a requesting user id. encode
 * wraps the two tagged fields in outer tag 0x5B, and encodeConNumeroDeMensaje prefixes a message
 * number. decode reads from index 6, dispatches each field by tag and skips unknown tags. It
 * succeeds only when both fields were decoded.
 */
package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import java.util.ArrayList;

public class PdaSrvDameDatosPerfilPublico{
    /**
     * These tags are the same bytes that PdaSrvDameDatosPerfil uses for its alias and user id.
     */
    private final byte ALIAS_A_CONSULTAR_TAG = (byte) 0x85;
    private final byte ID_USUARIO_TAG = (byte) 0x81;

    private VariableString aliasAConsultar;
    private VariableEntero idUsuarioPet;
        
    public PdaSrvDameDatosPerfilPublico(){
        aliasAConsultar = new VariableString();
        idUsuarioPet = new VariableEntero();
    }
    
    public PdaSrvDameDatosPerfilPublico(String pAlias, int pIdUsuarioPet){
        aliasAConsultar = new VariableString();
        idUsuarioPet = new VariableEntero();
        
        aliasAConsultar.setValorString(pAlias);
        idUsuarioPet.setValorEntero(pIdUsuarioPet);
    }

    public String getAliasAConsultar(){
        return aliasAConsultar.getValorString();
    }

    public int getIdUsuario(){
        return idUsuarioPet.getValorEntero();
    }

    /**
     * The alias goes first, then the user id. If neither encoder appended anything, the result is
     * null and no outer tag is written.
     */
    public byte[] encode(){
        ArrayList<Byte> dest = new ArrayList<Byte>();
        byte[] destCod = null;

        aliasAConsultar.encode(dest, ALIAS_A_CONSULTAR_TAG);
        idUsuarioPet.encode(dest, ID_USUARIO_TAG);
        
        if(dest.size() == 0){
            destCod = null;
        }else{
            ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte) 0x5B);
            destCod = Conversiones.convertirListaArray(dest);
            dest.clear();
        }

        return destCod;
    }
    
    public byte[] encodeConNumeroDeMensaje (int numMensaje) {
      return CabeceraMensaje.anadirNumMensajeAMensaje (this.encode(), numMensaje);
    }

    /**
     * Failures of any kind inside parsing are caught here and become false.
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
     * The cursor starts at index 6, where the body length sits. It is held in a list so the helper
     * calls can move it forward.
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
        // The user id decoder reads from this boxed copy, while the alias decoder, tag reads and
        // skipping use the raw array.
        dest1 = new Byte[dest.length];
        for(int i = 0; i < dest.length; i ++){
            dest1[i] = dest[i];
        }

        // For a cursor of 7 after the length and a length of 9, fields are read while the cursor
        // is below 16. A zero length reads nothing and leaves the result to the null check.
        while(offset.get(0) < longitudMensaje + offsetInicial){
            todoOk = true;
            tag = dest[offset.get(0)];
            // The cursor steps past the tag byte before dispatch, so each decoder starts at its
            // field's length.
            offset.set(0, offset.get(0) + 1);

            if(tag == ALIAS_A_CONSULTAR_TAG){
                todoOk = aliasAConsultar.decode(dest, offset);
            } else if(tag == ID_USUARIO_TAG){
                todoOk = idUsuarioPet.decode(dest1, offset);
            } else{
                // Any tag other than the two known ones is skipped.
                ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
            }

            // The first decoder returning false stops decoding with that result.
            if(!todoOk){
                break;
            }
        }

        return todoOk;
    }
    
    
    /**
     * A null alias or a user id still at Integer.MIN_VALUE means a field never arrived, so the
     * message is rejected.
     */
    private boolean comprobarNulos(){
        return (aliasAConsultar.getValorString() != null) &&
               (idUsuarioPet.getValorEntero() != Integer.MIN_VALUE);
    }
}
