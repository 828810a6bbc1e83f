/*
 * Builds and parses a request carrying a user id, a password string, a room id and an alias to
 * look up, each under its own context tag. encode is private, so sending goes through
 * encodeConNumeroDeMensaje. That method prefixes a message number to the tagged body wrapped in
 * outer tag 0x79. decode reads from index 6, dispatches fields by tag and skips unknown tags. It
 * succeeds only if every decoder succeeds and no integer is Integer.MIN_VALUE and no string is
 * null.
 */
package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import java.util.ArrayList;

public class PdaSrvDameDatosCheckinDesdeStaff{
    /**
     * These constants are compile-time constants, which is what lets them be used as case labels
     * in decodeASN. Dropping final or the constant initializer would stop the switch compiling.
     */
    private final byte ID_USUARIO_TAG = (byte) 0x82;
    private final byte PASS_TAG = (byte) 0x87;
    private final byte ID_SALA_TAG = (byte) 0x8D;
    private final byte ALIAS_A_CONSULTAR_TAG = (byte) 0x8E;
    private VariableEntero idUsuario;
    private VariableString pass;
    private VariableEntero idSala;
    private VariableString aliasAConsultar;
    
    public PdaSrvDameDatosCheckinDesdeStaff(){
      idUsuario = new VariableEntero();
      pass = new VariableString();
      idSala = new VariableEntero();
      aliasAConsultar = new VariableString();
    }

    public PdaSrvDameDatosCheckinDesdeStaff(int pIdUsuario, String pPass, int pIdSala, String pAliasAConsultar){
        idUsuario = new VariableEntero();
        pass = new VariableString();
        idSala = new VariableEntero();
        aliasAConsultar = new VariableString();
        idUsuario.setValorEntero(pIdUsuario);
        pass.setValorString(pPass);
        idSala.setValorEntero(pIdSala);
        aliasAConsultar.setValorString(pAliasAConsultar);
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
  
    public String getAliasAConsultar() {
      return aliasAConsultar.getValorString();
    }
    
    /**
     * Fields are written in the order user, password, room, alias. The result is null only if the
     * field encoders appended nothing, in which case encodeConNumeroDeMensaje receives null.
     */
    private byte[] encode(){
        ArrayList<Byte> dest = new ArrayList<Byte>();
        byte[] destCod = null;
                
        idUsuario.encode(dest, ID_USUARIO_TAG);
        pass.encode(dest, PASS_TAG);
        idSala.encode(dest, ID_SALA_TAG);
        aliasAConsultar.encode(dest, ALIAS_A_CONSULTAR_TAG);
        
        if(dest.size() == 0){
            destCod = null;
        }else{
            ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte) 0x79);
            destCod = Conversiones.convertirListaArray(dest);
            dest.clear();
        }
        
        return destCod;
    }
  
    public byte[] encodeConNumeroDeMensaje (int numMensaje) {
      return CabeceraMensaje.anadirNumMensajeAMensaje (this.encode(), numMensaje);
    }
  
    /**
     * Any exception during parsing, such as reading past the end of a short array, is caught and
     * yields false rather than propagating.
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
     * The offset list holds a single cursor shared by every decoder call. Each call advances it
     * past what it consumed, so the loop below sees the next tag.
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
        // Integer fields read from this boxed copy and string fields from the raw array. Both hold
        // the same bytes, so the shared cursor stays valid for either.
        dest1 = new Byte[dest.length];
        for(int i = 0; i < dest.length; i ++){
            dest1[i] = dest[i];
        }

        // The loop stops once the cursor reaches the start of the body plus the decoded length.
        // With the cursor at 7 after the length and a length of 20, reading continues while the
        // cursor is below 27.
        while(offset.get(0) < longitudMensaje + offsetInicial){
            todoOk = true;
            tag = dest[offset.get(0)];
            // The cursor is moved past the tag byte before dispatch, so each decoder starts at
            // that field's own length.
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
                case ALIAS_A_CONSULTAR_TAG:
                    todoOk = aliasAConsultar.decode(dest, offset);
                    break;
                // Unknown tags are stepped over with bypassTag, so a sender adding fields does not
                // break this parser.
                default:
                    ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
                    break;
            }
            
            if(!todoOk){
                break;
            }
        }
        
        return todoOk;
    }
    
    /**
     * Integer.MIN_VALUE marks an absent integer and null an absent string, so all four fields must
     * have arrived for the message to be accepted.
     */
    private boolean comprobarNulos(){
        return (idUsuario.getValorEntero() != Integer.MIN_VALUE) &&
               (pass.getValorString() != null) &&
               (idSala.getValorEntero() != Integer.MIN_VALUE) &&
               (aliasAConsultar.getValorString() != null);
    }
}
