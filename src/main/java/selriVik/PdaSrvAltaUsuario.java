package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableString;

import java.util.ArrayList;

/**
 * El PDA manda al servidor los datos para que le de de alta en el mismo.
 *
 * 
 */
public class PdaSrvAltaUsuario {
    /**
     * ID TAGs ASN decode
     */
    private final byte 
        NOMBRE_TAG            =(byte)0x80,
        APELLIDOS_TAG        =(byte)0x81,
        ALIAS_TAG 			=(byte)0x82,
        EMAIL_TAG 			=(byte)0x83,
        FOTO_TAG            =(byte)0x84,
        PASS_TAG         =(byte)0x87
        ;
    
    /**
     * Nombre del usuario que quiere registrarse.
     */
    private VariableString nombre;
    /**
     * Apellidos del usuario que quiere registrarse.
     */
    private VariableString apellidos;
    /**
     * Alias del usuario que quiere registrarse: elegido por el usuario.
     */
    private VariableString alias;
    /**
     * Email del usuario que quiere registrarse.
     */
    private VariableString email;
    /**
     * Foto del usuario que quiere registrarse.
     */
    private VariableString foto;
    /**
     * Password del usuario.
     */
    private VariableString pass;

    
    /**
     * Constructor VACIO.
     */
    public PdaSrvAltaUsuario(){
        // Used before decode. Every field starts unset, and decode requires all six.
        this.nombre = new VariableString();
        this.apellidos = new VariableString();
        this.alias = new VariableString();
        this.email = new VariableString();
        this.foto = new VariableString();
        this.pass = new VariableString();
    }
    
    /**
     * Constructor con parametros.
     * @param pNombre       Nombre.
     * @param pApellidos    Apellidos.
     * @param pAlias        Alias.
     * @param pEmail        Email.
     * @param pFoto         Foto.
     * @param pPass         Pass.
     */
    public PdaSrvAltaUsuario(String pNombre, String pApellidos, String pAlias, String pEmail, String pFoto, String pPass){
        this.nombre = new VariableString();
        this.apellidos = new VariableString();
        this.alias = new VariableString();
        this.email = new VariableString();
        this.foto = new VariableString();
        this.pass = new VariableString();
        
        nombre.setValorString(pNombre);
        apellidos.setValorString(pApellidos);
        alias.setValorString(pAlias);
        email.setValorString(pEmail);
        foto.setValorString(pFoto);
        pass.setValorString(pPass);
    }
    
    /**
     * Funcion que codifica el mensaje.
     * @return null si hay error, en caso contrario(exito) el mensaje codificado.
     */
    public byte[] encode(){
        ArrayList<Byte> dest=new ArrayList<Byte>();
        // Order here follows the tags, but the decoder dispatches by tag and does not depend on
        // it.
        nombre.encode(dest, NOMBRE_TAG);
        apellidos.encode(dest, APELLIDOS_TAG);
        alias.encode(dest, ALIAS_TAG);
        email.encode(dest, EMAIL_TAG);
        foto.encode(dest, FOTO_TAG);
        pass.encode(dest, PASS_TAG);
        
        byte[] destCod;
        //caso de error de codificación.
        if(dest.size()==0){
            destCod=null;
        }else{
            // Added only after all six fields, because the outer length covers them.
            ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte)0xA0);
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
        // encode() may return null, and it is passed to the header step unchanged.
        return CabeceraMensaje.anadirNumMensajeAMensaje(this.encode(), numMensaje);
    }
    
    /**
     * Funcion que decodifica el mensaje y almacena los parametros en memoria.
     * @param dest          Mensaje codificado.
     * @return true si ha ido bien, false en caso contrario.
     */
    private boolean decodeASN(byte[] dest){
        boolean todoOk=true;
        int offsetInicial, longitudMensaje;
        byte tag;
        // The first 6 bytes are not read. The outer length is decoded starting at index 6.
        int off=6; //Se salta la cabecera.
        // One-element list used as a mutable position that each decode call reads and advances.
        ArrayList<Integer> offset=new ArrayList<Integer>();
        offset.add(off);
        
        longitudMensaje=ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);
        offsetInicial=offset.get(0);
        // Stops at the end of the outer length or at the first field that fails, leaving the
        // fields after it unset.
        while(((offset.get(0)<longitudMensaje+offsetInicial))&&todoOk){
            todoOk=true;
            tag=dest[offset.get(0)];
            offset.set(0,offset.get(0)+1);

            // All fields here are strings, so no boxed copy of the buffer is needed. A repeated
            // tag is decoded again into the same field.
            if(tag==NOMBRE_TAG){
                todoOk&=nombre.decode(dest, offset);
            }else if(tag==APELLIDOS_TAG){
                todoOk&=apellidos.decode(dest, offset);
            }else if(tag==ALIAS_TAG){
                todoOk&=alias.decode(dest, offset);			                                     
            }else if(tag==EMAIL_TAG){
                todoOk&=email.decode(dest, offset);
            }else if(tag==FOTO_TAG){
                todoOk&=foto.decode(dest, offset);
            }else if(tag==PASS_TAG){
                todoOk&=pass.decode(dest, offset);
            }else{
                // Unknown tags, such as 0x85 or 0x86 which this class does not use, are skipped
                // rather than rejected.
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
        
        try
        {
            // Exceptions from a truncated or malformed buffer are caught and reported as false.
            todoOk=decodeASN(dest);
            if(todoOk){
                // A message can decode cleanly and still fail here if any of the six fields was
                // absent.
                todoOk=comprobarNulos();
            }
        }catch(Exception e){
            ; 
        }
        return todoOk;
    }
    
    /**
     * Funcion para comprobar si losparametros quese han decodificado no son null.
     * @return true si estan OK, false en caso contrario.
     */
    private boolean comprobarNulos(){
        // null is taken as a string field that was never set, so all six must be present.
        return ((nombre.getValorString()!=null)&&(apellidos.getValorString()!=null)&&(alias.getValorString()!=null)
                &&(email.getValorString()!=null)&&(foto.getValorString()!=null)&&(pass.getValorString()!=null));
    }
    
    /**
     * Getter nombre.
     * @return nombre.
     */
    public String getNombre(){
        return nombre.getValorString();
    }
    
    /**
     * Getter apellidos.
     * @return apellidos.
     */
    public String getApellidos(){
        return apellidos.getValorString();
    }
    
    /**
     * Getter alias.
     * @return alias.
     */
    public String getAlias(){
        return alias.getValorString();
    }
    
    /**
     * Getter email.
     * @return email.
     */
    public String getEmail(){
        return email.getValorString();
    }
    
    /**
     * Getter foto.
     * @return foto.
     */
    public String getFoto(){
        return foto.getValorString();
    }
    
    /**
     * Getter pass.
     * @return pass.
     */
    public String getPass(){
        return pass.getValorString();
    }

}
