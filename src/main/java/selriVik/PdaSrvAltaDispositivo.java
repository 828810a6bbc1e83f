package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import java.util.ArrayList;

/**
 * Mensaje de alta de un dispositivo de usuario.
 */
public class PdaSrvAltaDispositivo {
    /**
     * ID TAGs ASN decode
     */
    private final byte 
        ID_USUARIO_TAG            			=(byte)0x80,
        IMEI_TAG        					=(byte)0x81,
        MARCA_TAG 							=(byte)0x82,
        MODELO_TAG 							=(byte)0x83;
    
    /**
     * ID de usuario al que pertenece el dispositivo.
     */
    private VariableEntero idUsuario;	        // identificador del usuario al que pertenece
    /**
     * Numero IMEI.
     */
    private VariableString imei;
    /**
     * Marca del dispositivo.
     */
    private VariableString marca;
    /**
     * Modelo del dispositivo.
     */
    private VariableString modelo;		// modelo
    
    
    // constructor VACIO
    public PdaSrvAltaDispositivo(){
        // Used before decode. Every field starts unset.
        this.idUsuario  = new VariableEntero();	    	
        this.imei   = new VariableString();								
        this.marca = new VariableString();
        this.modelo = new VariableString();
    }
    
    
    
    /**
     * Constructor con parametros.
     * @param pIdUsuario    ID del usuario al que pertenece.
     * @param pImei         IMEI del dispositivo.
     * @param pMarca        Marca del dispositivo.
     * @param pModelo       Modelo del dispositivo.
     */
    public PdaSrvAltaDispositivo(int pIdUsuario, String pImei, String pMarca,String pModelo ){
        this.idUsuario  = new VariableEntero();	    	
        this.imei   = new VariableString();								
        this.marca = new VariableString();
        this.modelo = new VariableString();
        
        idUsuario.setValorEntero(pIdUsuario);
        imei.setValorString(pImei);
        marca.setValorString(pMarca);
        modelo.setValorString(pModelo);
        
    }

    /**
     * Getter idUsuario.
     * @return idUsuario.
     */
    public int getIdUsuario(){
        return idUsuario.getValorEntero();
    }
    
    /**
     * Getter imei.
     * @return imei.
     */
    public String getImei(){
        return imei.getValorString();
    }
    
    /**
     * Getter marca.
     * @return marca.
     */
    public String getMarca(){
        return marca.getValorString();
    }
    
    /**
     * Getter modelo.
     * @return modelo.
     */
    public String getModelo(){
        return modelo.getValorString();
    }
    
    /**
     * Funcion que codifica el mensaje.
     * @return null si hay error, en caso contrario(exito) el mensaje codificado.
     */
    public byte[] encode(){
        ArrayList<Byte> dest=new ArrayList<Byte>();
        idUsuario.encode(dest, ID_USUARIO_TAG);
        imei.encode(dest, IMEI_TAG);
        marca.encode(dest, MARCA_TAG);
        modelo.encode(dest, MODELO_TAG);		

        byte[] destCod;
        //caso de error de codificación.
        if(dest.size()==0){
            destCod=null;
        }else{
            // Wraps the four fields under this message's outer tag and total length. This must
            // come after the fields, because the length covers them.
            ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte)0xA1);
            destCod=Conversiones.convertirListaArray(dest);
            dest.clear();
        }
        return destCod;		
    }
    
    /**
     * Funcion que codifica el mensaje con el numero de mensaje.
     * @param numMensaje    Numero de mensaje que enviamos al servidor.
     * @return El mensaje que se va a enviar codificado
     */
    public byte[] encodeConNumeroDeMensaje(int numMensaje){
        // encode() returns null when nothing was written, and that null goes to the header step
        // unchanged.
        return CabeceraMensaje.anadirNumMensajeAMensaje(this.encode(), numMensaje);
    }
    
    /**
     * Funcion que decodifica el mensaje y almacena los parametros en memoria.
     * @param dest          Mensaje codificado.
     * @return true si ha ido bien, false en caso contrario.
     */
    private boolean decodeASN(byte[] dest){
        boolean todoOk=true;
        Byte[] dest1;
        int offsetInicial, longitudMensaje;
        byte tag;
        // The first 6 bytes are not read. The outer length is decoded starting at index 6.
        int off=6; //Se salta la cabecera.
        // One-element list used as a mutable position that every decode call advances.
        ArrayList<Integer> offset=new ArrayList<Integer>();
        offset.add(off);
        
        longitudMensaje=ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);
        offsetInicial=offset.get(0);
        // Stops at the end of the outer length or at the first field that fails.
        while(((offset.get(0)<longitudMensaje+offsetInicial))&&todoOk){
            todoOk=true;
            tag=dest[offset.get(0)];
            offset.set(0,offset.get(0)+1);
            // Dispatch is by tag, so field order in the message does not matter. A repeated tag is
            // decoded again into the same field.
            if(tag==ID_USUARIO_TAG){
                // The integer decoder takes a boxed Byte[], so the buffer is copied with the same
                // indexes and the shared offset still applies.
                dest1=new Byte[dest.length];
                for(int i=0;i<dest.length;i++){
                    dest1[i]=dest[i];
                }
                todoOk&=idUsuario.decode(dest1, offset);
            }else if(tag==IMEI_TAG){
                todoOk&=imei.decode(dest, offset);
            }else if(tag==MARCA_TAG){
                todoOk&=marca.decode(dest, offset);			                                     
            }else if(tag==MODELO_TAG){
                todoOk&=modelo.decode(dest, offset);
            }else{
                // Unknown tags are skipped, not rejected.
                ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
            }
        }
        return todoOk;		
    }
    
    /**
     * Funcion que decodifica el mensaje y almacena los parametros en memoria.
     * @param dest          Mensaje codificado.
     * @return true si ha ido bien, false en caso contrario.
     */
    public boolean decode(byte[] dest){
        boolean todoOk=false;
        
        try{
            // No presence check follows. A message missing any of the four fields still returns
            // true if what was present decoded, and the getters for the missing fields return
            // unset values.
            todoOk=decodeASN(dest);
        }catch(Exception e){
            // Exceptions, such as reading past a truncated buffer, end as false.
            ;
        }
        return todoOk;
    }
}
