/*
 * Builds and parses a message carrying an alias string, a user id and a profile type, each under
 * its own context tag. encode is public and wraps the fields in outer tag 0xC9.
 * encodeConNumeroDeMensaje adds a message number in front. decode starts at index 6, dispatches
 * fields by tag and skips unknown ones. It accepts the message only when all three values are
 * present.
 */
package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import java.util.ArrayList;

public class PdaSrvDameDatosPerfil{
    private final byte ALIAS_TAG = (byte) 0x85;
    /**
     * Tag 0x81 is compared against the tag byte on decode, so encode and decode must keep using
     * the same value for the user id.
     */
    private final byte ID_USUARIO_TAG = (byte) 0x81;
    private final byte TIPO_PERFIL_TAG = (byte) 0x89;
    private VariableString alias;
    private VariableEntero idUsuarioPet;
    
    private VariableEntero tipoPerfil;
    
    public PdaSrvDameDatosPerfil(){
        alias = new VariableString();
        idUsuarioPet = new VariableEntero();
        tipoPerfil = new VariableEntero();
    }
    
    /**
     * Only the alias, user id and profile type are stored in this object.
     */
    public PdaSrvDameDatosPerfil(String pAlias, int pIdUsuarioPet, int pTipoPerfil, String pVersion){
        alias = new VariableString();
        idUsuarioPet = new VariableEntero();
        tipoPerfil = new VariableEntero();
        
        alias.setValorString(pAlias);
        idUsuarioPet.setValorEntero(pIdUsuarioPet);
        tipoPerfil.setValorEntero(pTipoPerfil);
    }

    public String getAlias() {
        return alias.getValorString();
    }
    
    public int getIdUsuario(){
        return idUsuarioPet.getValorEntero();
    }
    
    public int getTipoPerfil(){
        return tipoPerfil.getValorEntero();
    }
    
    /**
     * Fields go out in the order alias, user id, profile type. The method returns null if no field
     * encoder appended anything, and otherwise returns the body wrapped in outer tag 0xC9.
     */
    public byte[] encode(){
        ArrayList<Byte> dest = new ArrayList<Byte>();
        byte[] destCod = null;

        alias.encode(dest, ALIAS_TAG);
        idUsuarioPet.encode(dest, ID_USUARIO_TAG);
        tipoPerfil.encode(dest, TIPO_PERFIL_TAG);
        
        if(dest.size() == 0){
            destCod = null;
        }else{
            ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte) 0xC9);
            destCod = Conversiones.convertirListaArray(dest);
            dest.clear();
        }

        return destCod;
    }
    
    public byte[] encodeConNumeroDeMensaje (int numMensaje) {
      return CabeceraMensaje.anadirNumMensajeAMensaje (this.encode(), numMensaje);
    }

    /**
     * Any exception during parsing is caught and returns false, so a malformed or truncated array
     * never propagates an error to the caller.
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
     * The shared cursor starts at 6 and is advanced in place by decodeBERLenght, by each field
     * decoder and by bypassTag.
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
        // The integer decoders read from this boxed copy, and the alias decoder reads from the raw
        // array. Both arrays hold the same bytes, so one cursor fits both.
        dest1 = new Byte[dest.length];
        for(int i = 0; i < dest.length; i ++){
            dest1[i] = dest[i];
        }

        // Decoding runs until the cursor reaches the body start plus the decoded length. A cursor
        // of 7 and a length of 12 stops at 19.
        while(offset.get(0) < longitudMensaje + offsetInicial){
            todoOk = true;
            tag = dest[offset.get(0)];
            offset.set(0, offset.get(0) + 1);

            if(tag == ALIAS_TAG){
                todoOk = alias.decode(dest, offset);
            } else if(tag == ID_USUARIO_TAG){
                todoOk = idUsuarioPet.decode(dest1, offset);
            } else if(tag == TIPO_PERFIL_TAG){
                todoOk = tipoPerfil.decode(dest1, offset);
            } else{
                // Unknown tags are skipped, so extra fields in the body don't cause failure.
                ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
            }

            if(!todoOk){
                break;
            }
        }

        return todoOk;
    }
    
    /**
     * A null alias or an integer left at Integer.MIN_VALUE counts as missing and rejects the
     * message.
     */
    private boolean comprobarNulos(){
        return (alias.getValorString() != null) &&
               (idUsuarioPet.getValorEntero() != Integer.MIN_VALUE) &&
               (tipoPerfil.getValorEntero() != Integer.MIN_VALUE);
    }

}
