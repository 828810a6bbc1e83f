/*
 * Carries ten values: strings, a date, a time, two flags and an id. It converts them to and from a
 * tagged binary body wrapped under class tag 0xB4. The constructor and inicializar turn Date
 * arguments into integers through Conversiones and booleans into 1 or 0; the getters convert them
 * back. decode starts at byte 6, reads a body length, fills wrappers by tag and skips unknown
 * ones. It then succeeds only if all ten values are present.
 */
package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import java.util.ArrayList;
import java.util.Date;

public class SrvPdaComentario{
    
                
    /**
     * Tags -128 to -122 are consecutive, then -118, -116 and -113. decodeASN compares against them
     * in order, so each must remain unique.
     */
    private final byte USUARIO_TAG=-128;
    private final byte COMENTARIO_TAG=-127;
    private final byte FECHA_TAG=-126;
    private final byte HORA_TAG=-125;
    private final byte ES_ANONIMO_TAG=-124;
    private final byte ID_COMENTARIO_TAG=-123;
    private final byte FOTO_USUARIO_TAG=-122;
    private final byte DESDE_SALA_TAG=-113;
    private final byte FOTO_COMENTARIO_TAG=-118;
    private final byte NOMBRE_Y_APELLIDOS_TAG=-116;


    /**
     * fecha and hora hold integers made by Conversiones from Date, and esAnonimo and desdeSala
     * hold 1 or 0. comprobarNulos reads Integer.MIN_VALUE and null as missing.
     */
    private VariableString usuario;
    private VariableString comentario;
    private VariableEntero fecha;
    private VariableEntero hora;
    private VariableEntero esAnonimo;
    private VariableEntero idComentario;
    private VariableString fotoUsuario;
    private VariableEntero desdeSala;
    private VariableString fotoComentario;
    private VariableString nombreYApellidos;
    
    public SrvPdaComentario(){
        this.usuario=new VariableString();
        this.comentario=new VariableString();        
        this.fecha=new VariableEntero();
        this.hora=new VariableEntero();
        this.esAnonimo=new VariableEntero();
        this.idComentario=new VariableEntero();
        this.fotoUsuario=new VariableString();
        this.desdeSala=new VariableEntero();
        this.fotoComentario=new VariableString();
        this.nombreYApellidos=new VariableString();
    }
    
    /**
     * Each boolean is stored as 1 when true and 0 when false. The two Date arguments pass through
     * convertirFechaANumeroSinHora and convertirHoraAEntero, so only the date part goes into fecha
     * and only the time into hora.
     */
    public SrvPdaComentario(String pUsuario, String pComentario, Date pFecha, Date pHora,
                            boolean pEsAnonimo,
                            int pIdComentario, String pFotoUsuario, boolean pDesdeSala, String pFotoComentario,
                            String pNombreYApellidos){
        
        this.usuario=new VariableString();
        this.comentario=new VariableString();        
        this.fecha=new VariableEntero();
        this.hora=new VariableEntero();
        this.esAnonimo=new VariableEntero();
        this.idComentario=new VariableEntero();
        this.fotoUsuario=new VariableString();
        this.desdeSala=new VariableEntero();
        this.fotoComentario=new VariableString();
        this.nombreYApellidos=new VariableString();
        
        this.usuario.setValorString(pUsuario);
        this.comentario.setValorString(pComentario);        
        this.fecha.setValorEntero(Conversiones.convertirFechaANumeroSinHora(pFecha));
        this.hora.setValorEntero(Conversiones.convertirHoraAEntero(pHora));
        if(pEsAnonimo)
            this.esAnonimo.setValorEntero(1);
        else
            this.esAnonimo.setValorEntero(0);
        
        this.idComentario.setValorEntero(pIdComentario);
        this.fotoUsuario.setValorString(pFotoUsuario);
        if(pDesdeSala)
            this.desdeSala.setValorEntero(1);
        else
            this.desdeSala.setValorEntero(0);
        this.fotoComentario.setValorString(pFotoComentario);
        this.nombreYApellidos.setValorString(pNombreYApellidos);
    }

    public String getUsuario(){
        return this.usuario.getValorString();
    }
    
    public String getComentario(){
        return this.comentario.getValorString();
    }
    
    /**
     * Rebuilds a Date from the stored integer with the inverse helper of the one used by the
     * constructor.
     */
    public Date getFecha(){
        return Conversiones.convertirNumeroAFechaSinHora(this.fecha.getValorEntero());
    }
    
    public Date getHora(){
        return Conversiones.convertirEnteroAHora(this.hora.getValorEntero());
    }
    
    /**
     * True only when the stored value is 1. Zero, any other number, or Integer.MIN_VALUE reads as
     * false.
     */
    public boolean getEsAnonimo(){
        return (this.esAnonimo.getValorEntero()==1);
    }
    
    public int getIdComentario(){
        return this.idComentario.getValorEntero();
    }
    
    public String getFotoUsuario(){
        return this.fotoUsuario.getValorString();
    }
    
    /**
     * Same rule as getEsAnonimo: only a stored 1 is true.
     */
    public boolean getDesdeSala(){
        return (this.desdeSala.getValorEntero()==1);
    }
    
    public String getFotoComentario(){
        return this.fotoComentario.getValorString();
    }
    
    public String getNombreYApellidos(){
        return this.nombreYApellidos.getValorString();
    }
    
    
      

    /**
     * Overwrites the existing wrappers in place, like the full constructor. fotoComentario is not
     * a parameter, so it keeps whatever value it had before.
     */
    public void inicializar(String pUsuario, String pComentario, Date pFecha, Date pHora,
                            boolean pEsAnonimo,
                            int pIdComentario, String pFotoUsuario, boolean pDesdeSala,                            
                            String pNombreYApellidos){
        this.usuario.setValorString(pUsuario);
        this.comentario.setValorString(pComentario);        
        this.fecha.setValorEntero(Conversiones.convertirFechaANumeroSinHora(pFecha));
        this.hora.setValorEntero(Conversiones.convertirHoraAEntero(pHora));
        if(pEsAnonimo)
            this.esAnonimo.setValorEntero(1);
        else
            this.esAnonimo.setValorEntero(0);
        
        this.idComentario.setValorEntero(pIdComentario);
        this.fotoUsuario.setValorString(pFotoUsuario);
        if(pDesdeSala)
            this.desdeSala.setValorEntero(1);
        else
            this.desdeSala.setValorEntero(0);
        
        this.nombreYApellidos.setValorString(pNombreYApellidos);
    }
    
    /**
     * Writes all ten fields in a fixed order; decoding does not rely on it because it matches by
     * tag.
     */
    public byte[] encode(){
        byte[] destCod=null;
        ArrayList<Byte> dest=new ArrayList<Byte>();
        
        this.usuario.encode(dest, this.USUARIO_TAG);
        this.comentario.encode(dest, this.COMENTARIO_TAG);
        this.fecha.encode(dest, this.FECHA_TAG);
        this.hora.encode(dest, this.HORA_TAG);
        this.esAnonimo.encode(dest, this.ES_ANONIMO_TAG);
        this.idComentario.encode(dest, this.ID_COMENTARIO_TAG);
        this.fotoUsuario.encode(dest, this.FOTO_USUARIO_TAG);
        this.desdeSala.encode(dest, this.DESDE_SALA_TAG);
        this.fotoComentario.encode(dest, this.FOTO_COMENTARIO_TAG);
        this.nombreYApellidos.encode(dest, this.NOMBRE_Y_APELLIDOS_TAG);
        
        if (dest.size() == 0)
            destCod = null;
        else{
            // (byte)0xB4 is -76 as a signed byte. It is added with the body length before the list
            // is converted, and the list is cleared after.
            ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte)0xB4);//tag de la clase
            destCod = Conversiones.convertirListaArray(dest);
            dest.clear();
        }

        return destCod;
    }
    
    /**
     * Hands encode's result, which may be null, with numMensaje to CabeceraMensaje.
     */
    public byte[] encodeConNumeroDeMensaje(int numMensaje){
        return CabeceraMensaje.anadirNumMensajeAMensaje(this.encode(),numMensaje);
    }
    
    
    private boolean decodeASN(byte[] dest){
        boolean todoOk=true;
        // Bytes before index 6 are not read. The one-element list is the cursor that the length
        // reader, field decoders and bypassTag advance.
        int off=6;
        ArrayList<Integer> offset=new ArrayList<Integer>();
        offset.add(off);
        int longitudMensaje;
        int offsetInicial;
        int i;
        byte tag;
        
        // After the length is read, the cursor sits on the first field. With a length of 40 and
        // the cursor at 8, fields are read until index 48.
        longitudMensaje=ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);
        offsetInicial=offset.get(0);
        // Integer fields (fecha, hora, the flags and idComentario) decode from this boxed copy;
        // string fields read the raw array.
        Byte[] dest1=new Byte[dest.length];
        
        for( i=0;i<dest.length;i++){
            dest1[i]=dest[i];
        }
        
        while(offset.get(0)<longitudMensaje+offsetInicial){
            todoOk=true;
            tag=dest[offset.get(0)];
            offset.set(0, offset.get(0)+1);
            
            // Each tag is tested in sequence. A tag repeated in the input decodes again into the
            // same wrapper.
            if(tag==this.USUARIO_TAG){
                
                
                todoOk=this.usuario.decode(dest, offset);                
            }else if(tag==this.COMENTARIO_TAG)
                todoOk=this.comentario.decode(dest, offset);
            else if(tag==this.FECHA_TAG)
                todoOk=this.fecha.decode(dest1, offset);                
            else if(tag==this.HORA_TAG)
                todoOk=this.hora.decode(dest1, offset);
            else if(tag==this.ES_ANONIMO_TAG)
                todoOk=this.esAnonimo.decode(dest1, offset);
            else if(tag==this.ID_COMENTARIO_TAG)
                todoOk=this.idComentario.decode(dest1, offset);
            else if(tag==this.FOTO_USUARIO_TAG)
                todoOk=this.fotoUsuario.decode(dest, offset);
            else if(tag==this.DESDE_SALA_TAG)
                todoOk=this.desdeSala.decode(dest1, offset);
            else if(tag==this.FOTO_COMENTARIO_TAG)
                todoOk=this.fotoComentario.decode(dest, offset);
            else if(tag==this.NOMBRE_Y_APELLIDOS_TAG)
                todoOk=this.nombreYApellidos.decode(dest, offset);
            else
                ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
            
            // Stops at the first field whose decoder reports failure, returning that false.
            if(!todoOk){
                break;
            }
        }
        
        return todoOk;
    }
    
    
    
    /**
     * Any exception during parsing, for example reading past a truncated array, yields false. A
     * successful parse still fails if comprobarNulos finds a missing field.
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
     * All ten fields are mandatory. One integer still at Integer.MIN_VALUE or one null string is
     * enough to reject the message.
     */
    private boolean comprobarNulos(){        
        return this.usuario.getValorString()!=null
                   && this.comentario.getValorString()!=null
                   && this.fecha.getValorEntero()!=Integer.MIN_VALUE
                   && this.hora.getValorEntero()!=Integer.MIN_VALUE
                   && this.esAnonimo.getValorEntero()!=Integer.MIN_VALUE
                   && this.idComentario.getValorEntero()!=Integer.MIN_VALUE
                   && this.fotoUsuario.getValorString()!=null
                   && this.desdeSala.getValorEntero()!=Integer.MIN_VALUE
                   && this.fotoComentario.getValorString()!=null
                   && this.nombreYApellidos.getValorString()!=null
                ;
    }
}
