/*
 * Carries seven integer and string values and converts them to and from a tagged binary form. The
 * value constructor or decode fills the field wrappers. encode writes each field under its own tag
 * and wraps the result under class tag 56. decode starts at byte 6, reads a body length and
 * dispatches each tagged field back into its wrapper, skipping unknown tags. decode succeeds only
 * when parsing succeeds and every field except idioma is present.
 */
package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import elbeTia.Enumerados;

import java.util.ArrayList;

public class PdaSrvVincularCuentaOtraApp {            
   
                
    /**
     * Per-field tag bytes. decodeASN uses them as switch labels, so they must stay distinct,
     * constant-initialized finals. The order encode writes them in need not match anything, since
     * decoding matches by tag.
     */
    private final byte ID_USUARIO_TAG=-81;
    private final byte PASS_TAG=-91;
    private final byte TIPO_OTRA_APP_TAG=-86;
    private final byte ID_OTRA_APP_TAG=-88;
    private final byte TOKEN_OTRA_APP_TAG=-95;
    private final byte TIPO_APP_SPOTLINKER_TAG=-83;
    private final byte IDIOMA_TAG=-96;
    
    /**
     * Each wrapper starts fresh. comprobarNulos treats Integer.MIN_VALUE in an integer and null in
     * a string as absent, and idioma is not among the checked fields.
     */
    private VariableEntero idUsuario;    
    private VariableString pass;
    private VariableEntero tipoAppSpotlinker;
    private VariableEntero tipoOtraApp;
    private VariableString idOtraApp;
    private VariableString tokenOtraApp;
    private VariableEntero idioma;
    
      
    public PdaSrvVincularCuentaOtraApp(){      
        this.idUsuario=new VariableEntero();                
        this.pass=new VariableString();
        this.tipoAppSpotlinker=new VariableEntero();
        this.tipoOtraApp=new VariableEntero();
        this.idOtraApp=new VariableString();
        this.tokenOtraApp=new VariableString();
        this.idioma=new VariableEntero();
    }
    
    /**
     * Fills every wrapper and stores the enum's valor as an integer, so a null pTipoAppSopotlinker
     * throws NullPointerException at that step.
     */
    public PdaSrvVincularCuentaOtraApp(int pIdUsuario, String pPass, Enumerados.TipoAppSpotlinker pTipoAppSopotlinker,
                                       int pTipoOtraApp, String pIdOtraApp,
                                       String pTokenOtraApp ,int pIdioma){
        this.idUsuario=new VariableEntero();                
        this.pass=new VariableString();
        this.tipoAppSpotlinker=new VariableEntero();
        this.tipoOtraApp=new VariableEntero();
        this.idOtraApp=new VariableString();
        this.tokenOtraApp=new VariableString();
        this.idioma=new VariableEntero();
        
        
        this.idUsuario.setValorEntero(pIdUsuario);
        this.pass.setValorString(pPass);
        this.tipoAppSpotlinker.setValorEntero(pTipoAppSopotlinker.valor);
        this.tipoOtraApp.setValorEntero(pTipoOtraApp);
        this.idOtraApp.setValorString(pIdOtraApp);
        this.tokenOtraApp.setValorString(pTokenOtraApp);
        this.idioma.setValorEntero(pIdioma);
        
    }
    
    public int getIdUsuario(){
        return this.idUsuario.getValorEntero();                
    }

    public String getPass(){
        return this.pass.getValorString();
    }

    public int getTipoOtraApp(){
        // Starts from the FACEBOOK valor of TipoRegistro. The guard tests tipoAppSpotlinker, so
        // whenever that is not Integer.MIN_VALUE the stored tipoOtraApp is returned as is. Any
        // exception keeps the fallback.
        int t=Enumerados.TipoRegistro.FACEBOOK.valor;
                
        try{
            if(this.tipoAppSpotlinker.getValorEntero()!=Integer.MIN_VALUE)
                t=this.tipoOtraApp.getValorEntero();
        }catch(Exception e){
            
        }
        
        return t;
    }

    public String getIdOtraApp(){
        return this.idOtraApp.getValorString();
    }
    
    public String getTokenOtraApp(){
        return this.tokenOtraApp.getValorString();
    }

    public int getTipoAppSpotlinker(){
        // Returns SPOTLINKER's valor when tipoAppSpotlinker holds Integer.MIN_VALUE or reading it
        // throws; otherwise it returns the stored number.
        int t=Enumerados.TipoAppSpotlinker.SPOTLINKER.valor;
                
        try{
            if(this.tipoAppSpotlinker.getValorEntero()!=Integer.MIN_VALUE)
                t=this.tipoAppSpotlinker.getValorEntero();
        }catch(Exception e){
            
        }
        
        return t;        
    }
    
    public int getIdioma(){
        return this.idioma.getValorEntero();
    }
    
    /**
     * Appends the seven fields in a fixed order to a byte list, then wraps them. Returns null when
     * no wrapper added any bytes.
     */
    public byte[] encode(){
        byte[] destCod=null;
        ArrayList<Byte> dest=new ArrayList<Byte>();
        
        
        this.idUsuario.encode(dest, this.ID_USUARIO_TAG);
        this.pass.encode(dest, this.PASS_TAG);
        this.tipoAppSpotlinker.encode(dest, this.TIPO_APP_SPOTLINKER_TAG);
        this.tipoOtraApp.encode(dest, this.TIPO_OTRA_APP_TAG);
        this.idOtraApp.encode(dest, this.ID_OTRA_APP_TAG);
        this.tokenOtraApp.encode(dest, this.TOKEN_OTRA_APP_TAG);        
        this.idioma.encode(dest, this.IDIOMA_TAG);
        
        
        if (dest.size() == 0)
            destCod = null;
        else{
            // Adds class tag 56 and the body length to the list before it becomes the returned
            // array. The list is cleared afterwards.
            ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte)56);//tag de la clase
            destCod = Conversiones.convertirListaArray(dest);
            dest.clear();
        }           
        return destCod;
    }
    
    /**
     * Passes encode's result, which may be null, together with numMensaje to CabeceraMensaje.
     */
    public byte[] encodeConNumeroDeMensaje(int numMensaje){
        return CabeceraMensaje.anadirNumMensajeAMensaje(this.encode(),numMensaje);
    }
    
    private boolean decodeASN(byte[] dest){
        boolean todoOk=true;
        // Parsing begins at index 6, so bytes 0 to 5 are never read here.
        int off=6;
        // A one-element list serves as a mutable cursor that decodeBERLenght, the field decoders
        // and bypassTag can advance in place.
        ArrayList<Integer> offset=new ArrayList<Integer>();
        offset.add(off);
        int longitudMensaje;
        int offsetInicial;
        int i;
        byte tag;
        
        // After the length is read, the cursor sits on the first field. The loop stops once that
        // many bytes past offsetInicial are consumed: a length of 20 with the cursor at 8 ends the
        // loop at index 28.
        longitudMensaje=ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);
        offsetInicial=offset.get(0);
        // Integer wrappers decode from this boxed copy of the whole input, while string wrappers
        // read the raw array.
        Byte[] dest1=new Byte[dest.length];
        
        for( i=0;i<dest.length;i++){
            dest1[i]=dest[i];
        }
        
        while(offset.get(0)<longitudMensaje+offsetInicial){
            todoOk=true;
            tag=dest[offset.get(0)];
            offset.set(0, offset.get(0)+1);
            
            switch(tag){
                case ID_USUARIO_TAG:{
                    todoOk=this.idUsuario.decode(dest1, offset);                    
                    break;
                }    
                case PASS_TAG:{
                    todoOk=this.pass.decode(dest, offset);                    
                    break;
                }    
                case TIPO_APP_SPOTLINKER_TAG:{
                    todoOk=this.tipoAppSpotlinker.decode(dest1, offset);                    
                    break;
                }    
                case TIPO_OTRA_APP_TAG:{
                    todoOk=this.tipoOtraApp.decode(dest1, offset);                    
                    break;
                }    
                        
                case ID_OTRA_APP_TAG:{
                    todoOk=this.idOtraApp.decode(dest, offset);                    
                    break;
                }    
                case TOKEN_OTRA_APP_TAG:{
                    todoOk=this.tokenOtraApp.decode(dest, offset);                    
                    break;
                }                
                case IDIOMA_TAG:{
                    todoOk=this.idioma.decode(dest1, offset);                    
                    break;
                }    
                
                
                // Unrecognized tags are skipped with bypassTag, so extra fields do not stop
                // parsing.
                default:{
                    //por defecto saltar 
                    ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
                    break;
                }
            }
            
            // The first field decoder that reports failure ends the loop, and its false is
            // returned.
            if(!todoOk){
                break;
            }
        }
        
        return todoOk;
    }
                
    /**
     * Returns true only if parsing succeeds and comprobarNulos passes. Any exception while
     * parsing, such as an index past the array end on a truncated input, yields false.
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
     * Requires six of the seven fields (idioma is not checked). An integer left at
     * Integer.MIN_VALUE or a null string makes decode fail.
     */
    private boolean comprobarNulos(){     
        return this.idUsuario.getValorEntero()!=Integer.MIN_VALUE
                   && this.pass.getValorString()!=null
                   && this.tipoAppSpotlinker.getValorEntero()!=Integer.MIN_VALUE
                   && this.tipoOtraApp.getValorEntero()!=Integer.MIN_VALUE
                   && this.idOtraApp.getValorString()!=null
                   && this.tokenOtraApp.getValorString()!=null;
                
    }
    
}
