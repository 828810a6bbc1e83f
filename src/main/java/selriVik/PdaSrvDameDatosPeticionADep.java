/*
 * Builds and parses a request with a user id, a password string, a request id and a flag carried
 * as an integer. The flag is stored as 1 or 0 and read back as true only when it equals 1. encode
 * is private, so callers send with encodeConNumeroDeMensaje, which prefixes a message number to
 * the body wrapped in outer tag 0x72. decode reads from index 6, dispatches each field by tag,
 * skips unknown tags and requires all four fields.
 */
package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import java.util.ArrayList;

public class PdaSrvDameDatosPeticionADep{
    private final byte ID_USUARIO_TAG = (byte) 0x82;
    private final byte PASS_TAG = (byte) 0x87;
    private final byte ID_PETICION_TAG = (byte) 0x8D;
    /**
     * The constants are compile-time constants, which lets decodeASN use them as switch case
     * labels.
     */
    private final byte DESDE_GESTION_STAFF_TAG = (byte) 0x84;
    private VariableEntero idUsuario;
    private VariableString pass;
    private VariableEntero idPeticion;
    private VariableEntero desdeGestionStaff;
    
    public PdaSrvDameDatosPeticionADep(){
      idUsuario = new VariableEntero();
      pass = new VariableString();
      idPeticion = new VariableEntero();
      desdeGestionStaff = new VariableEntero();
    }

    public PdaSrvDameDatosPeticionADep(int pIdUsuario, String pPass, int pIdPeticion, boolean pDesdeGestionStaff){
        idUsuario = new VariableEntero();
        pass = new VariableString();
        idPeticion = new VariableEntero();
        desdeGestionStaff = new VariableEntero();
        idUsuario.setValorEntero(pIdUsuario);
        pass.setValorString(pPass);
        idPeticion.setValorEntero(pIdPeticion);
        // The flag travels as an integer, with true encoded as 1 and false as 0.
        desdeGestionStaff.setValorEntero((pDesdeGestionStaff)? 1: 0);
    }

    public int getIdUsuario() {
      return idUsuario.getValorEntero();
    }

    public String getPassUsuario() {
      return pass.getValorString();
    }


    public int getIdPeticion() {
      return idPeticion.getValorEntero();
    }
    
    /**
     * Only a decoded value of exactly 1 reads as true. A received 2, for example, reads as false
     * even though it passed the null check.
     */
    public boolean getDesdeGestionStaff() {
      return desdeGestionStaff.getValorEntero() == 1;
    }
    
    /**
     * Fields are written as user, password, request id, flag, then wrapped in outer tag 0x72. The
     * result is null only if nothing was appended.
     */
    private byte[] encode(){
        ArrayList<Byte> dest = new ArrayList<Byte>();
        byte[] destCod = null;
                
        idUsuario.encode(dest, ID_USUARIO_TAG);
        pass.encode(dest, PASS_TAG);
        idPeticion.encode(dest, ID_PETICION_TAG);
        desdeGestionStaff.encode(dest, DESDE_GESTION_STAFF_TAG);
        
        if(dest.size() == 0){
            destCod = null;
        }else{
            ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte) 0x72);
            destCod = Conversiones.convertirListaArray(dest);
            dest.clear();
        }
        
        return destCod;
    }
  
    public byte[] encodeConNumeroDeMensaje (int numMensaje) {
      return CabeceraMensaje.anadirNumMensajeAMensaje (this.encode(), numMensaje);
    }
  
    /**
     * Exceptions raised while parsing are caught and reported as false, so callers only need to
     * check the return value.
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
     * One cursor, held in a single-element list starting at index 6, is shared and advanced by
     * every helper.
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
          // Integer fields, including the flag, are decoded from this boxed copy, and the password
          // from the raw array.
          dest1 = new Byte[dest.length];
          for(int i = 0; i < dest.length; i ++){
              dest1[i] = dest[i];
          }
          
          // The loop ends when the cursor reaches the start of the body plus its length. A cursor
          // of 7 and a length of 30 reads while the cursor is below 37.
          while(offset.get(0) < longitudMensaje + offsetInicial){
            todoOk = true;
            tag = dest[offset.get(0)];
            offset.set(0, offset.get(0) + 1);
            // Fields may arrive in any order, because each is matched by tag. A repeated tag is
            // decoded again into the same field.
            switch(tag){
                case ID_USUARIO_TAG:
                    todoOk = idUsuario.decode(dest1, offset);
                    break;
                case DESDE_GESTION_STAFF_TAG:
                    todoOk = desdeGestionStaff.decode(dest1, offset);
                    break;
                case PASS_TAG:
                    todoOk = pass.decode(dest, offset);
                    break;
                case ID_PETICION_TAG:
                    todoOk = idPeticion.decode(dest1, offset);
                    break;
                // Unrecognised tags are skipped with bypassTag instead of failing the message.
                default:
                    ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
                    break;
            }
            
            // A false from the current field stops the loop at once and becomes the result.
            if(!todoOk){
                break;
            }
        }
        
          return todoOk;
    }
    
    /**
     * All four values must be present: an integer still at Integer.MIN_VALUE or a null password
     * rejects the message.
     */
    private boolean comprobarNulos(){
        return (idUsuario.getValorEntero() != Integer.MIN_VALUE) &&
               (pass.getValorString() != null) &&
               (idPeticion.getValorEntero() != Integer.MIN_VALUE) &&
               (desdeGestionStaff.getValorEntero() != Integer.MIN_VALUE);
    }
}
