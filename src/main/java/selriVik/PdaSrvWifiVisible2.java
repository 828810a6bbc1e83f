/*
 * Carries an integer user id and a mac string, encoding them under tags -128 and -127 inside a
 * body wrapped with class tag -81. decode starts at byte 6, reads the body length, decodes the two
 * known tags, skips any other tag, and then requires both values to be present.
 */
package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import java.util.ArrayList;

public class PdaSrvWifiVisible2 {
    
    
                
    /**
     * Tags matched in decodeASN. As unsigned bytes they are 0x80 and 0x81, and they must differ
     * for the dispatch to work.
     */
    private final byte ID_USUARIO_TAG=-128;
    private final byte MAC_TAG=-127;

    private VariableEntero idUsuario;    
    private VariableString mac;  
    
    public PdaSrvWifiVisible2(){
        this.idUsuario=new VariableEntero();
        this.mac=new VariableString();
    }
    
    public PdaSrvWifiVisible2(int pIdUsuario, String pMac){
        this.idUsuario=new VariableEntero();
        this.mac=new VariableString();
        
        this.idUsuario.setValorEntero(pIdUsuario);
        this.mac.setValorString(pMac);
    }
    
    
    public int getIdUsuario(){
        return this.idUsuario.getValorEntero();
    }
    
    public String getMac(){
        return this.mac.getValorString();
    }
    
    public byte[] encode(){
        byte[] destCod=null;
        ArrayList<Byte> dest=new ArrayList<Byte>();
        
        // The user id is written before mac, but decoding accepts either order since it matches by
        // tag.
        this.idUsuario.encode(dest, this.ID_USUARIO_TAG);
        this.mac.encode(dest, this.MAC_TAG);
        
        if (dest.size() == 0)
            destCod = null;
        else{
            // Adds class tag -81 (0xAF unsigned) and the length before the list is turned into the
            // returned array; returns null if nothing was written.
            ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte)-81);//tag de la clase
            destCod = Conversiones.convertirListaArray(dest);
            dest.clear();
        }           
        return destCod;
    }
    
    
    public byte[] encodeConNumeroDeMensaje(int numMensaje){
        return CabeceraMensaje.anadirNumMensajeAMensaje(this.encode(),numMensaje);
    }
    
    
    private boolean decodeASN(byte[] dest){
        boolean todoOk=true;
        // As in the other decoders, reading starts at index 6 with a one-element list as the
        // shared cursor.
        int off=6;
        ArrayList<Integer> offset=new ArrayList<Integer>();
        offset.add(off);
        int longitudMensaje;
        int offsetInicial;
        int i;
        byte tag;
        
        longitudMensaje=ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);
        offsetInicial=offset.get(0);
        
        
        
        // The loop ends once the cursor passes the declared length, counted from the first field's
        // position.
        while(offset.get(0)<longitudMensaje+offsetInicial){
            todoOk=true;
            tag=dest[offset.get(0)];
            offset.set(0, offset.get(0)+1);
            
            if(tag==this.ID_USUARIO_TAG){
                // The boxed copy of the input, needed by the integer decoder, is built only when
                // this tag is met and rebuilt on each repeat.
                Byte[] dest1=new Byte[dest.length];
                
                for( i=0;i<dest.length;i++){
                    dest1[i]=dest[i];
                }
                todoOk=this.idUsuario.decode(dest1, offset);                
            }            
            else if(tag==this.MAC_TAG)
                todoOk=this.mac.decode(dest, offset);            
            else
                ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
            
            if(!todoOk){
                break;
            }
        }
        
        return todoOk;
    }
    
    
    
    /**
     * Any exception during parsing yields false. Success also needs both values present.
     */
    public boolean decode(byte[] dest){
        boolean todoOk=false;
        
        try{
            todoOk=this.decodeASN(dest);
            if(todoOk){
                todoOk=this.comprobarNulos();
            }
        }catch(Exception e){
            
        }
        
        return todoOk;
    }
    
    /**
     * An id still at Integer.MIN_VALUE or a null mac makes decode return false.
     */
    private boolean comprobarNulos(){    
        return this.idUsuario.getValorEntero()!=Integer.MIN_VALUE
                   && this.mac.getValorString()!=null
                   ;
    }
}
