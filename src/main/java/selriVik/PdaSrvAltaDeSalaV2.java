package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import java.util.ArrayList;
import java.util.Date;

/**
 * Mensaje de alta de una sala.
 *
 */
public class PdaSrvAltaDeSalaV2 {
    /**
     * ID TAGs ASN decode
     */
    private final byte 	
        ID_USUARIO_TAG            			=(byte)0x80,
        NOMBRE_TAG        					=(byte)0x81,
        ES_DE_PAGO_TAG 						=(byte)0x86,
        FOTO_TAG 							=(byte)0x87,
        DESCRIPCION_TAG 					=(byte)0x88,
        DESCRIPCION_LARGA_TAG 				=(byte)0x89,
        LIS_WIFIS_TAG 						=(byte)0x8B,
        LONGITUD_TAG 						=(byte)0x8C,
        LATITUD_TAG 						=(byte)0x8D,
        
        FECHA_INI_TAG=(byte)0x82,
        FECHA_FIN_TAG=(byte)0x83,
        HORA_INI_TAG=(byte)0x84,
        HORA_FIN_TAG=(byte)0x85;
    
    /**
     * ID Usuario que crea la sala.
     */
    private VariableEntero idUsuario;
    /**
     * Nombre de la sala que se va a crear.
     */
    private VariableString nombre;
    /**
     * Indica si es de pago o no.
     */
    private VariableEntero esDePago;
    /**
     * Foto de la sala.
     */
    private VariableString foto;
    /**
     * Descripcion de la sala.
     */
    private VariableString descripcion;
    /**
     * Descripcion larga.
     */
    private VariableString descripcionLarga;
    /**
     * Lista de WiFis que forman parte de la sala.
     */
    private VariableString lisWifis;
    /**
     * Longitud.
     */
    private VariableEntero longitud;
    /**
     * Latitud.
     */
    private VariableEntero latitud;
    /**
     * Fecha de inicio.
     */
    private VariableString fechaIni;
    /**
     * Fecha de fin.
     */
    private VariableString fechaFin;
    /**
     * Hora de inicio.
     */
    private VariableEntero horaIni;
    /**
     * Hora de fin.
     */
    private VariableEntero horaFin;
    
    
    /**
     * Constructor VACIO
     */
    public PdaSrvAltaDeSalaV2(){
        // Used before decode. Every field starts unset, and decode reports success only once all
        // thirteen have been filled.
        this.idUsuario = new VariableEntero();	
        this.nombre = new VariableString();
        this.esDePago = new VariableEntero();
        this.foto= new VariableString();
        this.descripcion= new VariableString();
        this.descripcionLarga= new VariableString();
        this.lisWifis= new VariableString();
        this.longitud= new VariableEntero();
        this.latitud= new VariableEntero();
        this.fechaIni= new VariableString();
        this.fechaFin= new VariableString();
        this.horaIni= new VariableEntero();
        this.horaFin= new VariableEntero();
    }
    
    /**
     * Constructor con parametros (al dar de alta una sala).
     * @param pIdCliente    ID del usuario que crea la sala.
     * @param pNombre       Nombre de la sala.
     * @param pFechaIni     fecha de inicio.
     * @param pFechaFin     fecha de fin.
     * @param pHoraIni      hora de inicio.
     * @param pHoraFin      hora de fin.
     * @param pEsDePago     indica si es de pago o no.
     * @param pFoto         foto de la sala.
     * @param pDescripcion  descripcion de la sala.
     * @param pDescLarga    descripcion larga.
     * @param pMac          Lista de Macs.
     * @param pLongitud     longitud.
     * @param pLatitud      Latitud.
     */
    public PdaSrvAltaDeSalaV2(int pIdCliente, String pNombre, Date pFechaIni, Date pFechaFin, Date pHoraIni, Date pHoraFin, boolean pEsDePago, String pFoto, String pDescripcion, String pDescLarga, String pMac, int pLongitud, int pLatitud){
        // Builds a message to send. Each field gets its own wrapper, so instances share no state.
        this.idUsuario = new VariableEntero();	
        this.nombre = new VariableString();
        this.esDePago = new VariableEntero();
        this.foto= new VariableString();
        this.descripcion= new VariableString();
        this.descripcionLarga= new VariableString();
        this.lisWifis= new VariableString();
        this.longitud= new VariableEntero();
        this.latitud= new VariableEntero();
        this.fechaIni= new VariableString();
        this.fechaFin= new VariableString();
        this.horaIni= new VariableEntero();
        this.horaFin= new VariableEntero();
        
        idUsuario.setValorEntero(pIdCliente);
        nombre.setValorString(pNombre);
        // Sent as 1 or 0. getEsDePago treats only 1 as true.
        if(pEsDePago){
            esDePago.setValorEntero(1);
        }else{
            esDePago.setValorEntero(0);
        }
        foto.setValorString(pFoto);
        descripcion.setValorString(pDescripcion);
        descripcionLarga.setValorString(pDescLarga);
        lisWifis.setValorString(pMac);
        longitud.setValorEntero(pLongitud);
        latitud.setValorEntero(pLatitud);	
        // Dates are sent as strings that include the time, and the two hours as integers. The
        // getters reverse the same conversions.
        fechaIni.setValorString(Conversiones.convertirFechaAStringConHora(pFechaIni));
        fechaFin.setValorString(Conversiones.convertirFechaAStringConHora(pFechaFin));
        horaIni.setValorEntero(Conversiones.convertirHoraAEntero(pHoraIni));
        horaFin.setValorEntero(Conversiones.convertirHoraAEntero(pHoraFin));
    }
    
    /**
     * Getter idUsuario.
     * @return idUsuario.
     */
    public int getIdUsuario(){
        return idUsuario.getValorEntero();
    }
    /**
     * Getter nombre.
     * @return nombre.
     */
    public String getNombre(){
        return nombre.getValorString();
    }
    /**
     * Getter esDePago.
     * @return esDePago.
     */
    public boolean getEsDePago(){
        // Any decoded value other than exactly 1, including an unexpected number, reads as false.
        return (esDePago.getValorEntero()==1);
    }
    /**
     * Getter foto.
     * @return foto.
     */
    public String getFoto(){
        return foto.getValorString();
    }
    /**
     * Getter descripcion.
     * @return descripcion.
     */
    public String getDescripcion(){
        return descripcion.getValorString();
    }
    /**
     * Getter descripcionLarga.
     * @return descripcionLarga.
     */
    public String getDescripcionLarga(){
        return descripcionLarga.getValorString();
    }
    /**
     * Getter lisWifis.
     * @return lisWifis.
     */
    public String getLisWifis(){
        return lisWifis.getValorString();
    }
    /**
     * Getter longitud.
     * @return longitud.
     */
    public int getLongitud(){
        return longitud.getValorEntero();
    }
    /**
     * Getter latitud.
     * @return latitud.
     */
    public int getLatitud(){
        return latitud.getValorEntero();
    }
    /**
     * Getter fechaIni.
     * @return fechaIni.
     */
    public Date getFechaIni(){
        return Conversiones.convertirStringAFechaConHora(fechaIni.getValorString());
    }
    /**
     * Getter fechaFin.
     * @return fechaFin.
     */
    public Date getFechaFin(){
        return Conversiones.convertirStringAFechaConHora(fechaFin.getValorString());
    }
    /**
     * Getter horaIni.
     * @return horaIni.
     */
    public Date getHoraIni(){
        return Conversiones.convertirEnteroAHora(horaIni.getValorEntero());
    }
    /**
     * Getter horaFin.
     * @return horaFin.
     */
    public Date getHoraFin(){
        return Conversiones.convertirEnteroAHora(horaFin.getValorEntero());
    }
    
    /**
     * Funcion que codifica el mensaje.
     * @return null si hay error, en caso contrario(exito) el mensaje codificado.
     */
    public byte[] encode(){
        // Fields are written in this order, which is not tag order because the date and hour tags
        // 0x82-0x85 go last. The decoder dispatches on the tag, so the order on the wire does not
        // matter to it.
        ArrayList<Byte> dest=new ArrayList<Byte>();
        idUsuario.encode(dest, ID_USUARIO_TAG);
        nombre.encode(dest, NOMBRE_TAG);
        esDePago.encode(dest, ES_DE_PAGO_TAG);
        foto.encode(dest, FOTO_TAG);
        descripcion.encode(dest, DESCRIPCION_TAG);
        descripcionLarga.encode(dest, DESCRIPCION_LARGA_TAG);
        lisWifis.encode(dest, LIS_WIFIS_TAG);
        longitud.encode(dest, LONGITUD_TAG);
        latitud.encode(dest, LATITUD_TAG);
        fechaIni.encode(dest, FECHA_INI_TAG);
        fechaFin.encode(dest, FECHA_FIN_TAG);
        horaIni.encode(dest, HORA_INI_TAG);
        horaFin.encode(dest, HORA_FIN_TAG);
        
        byte[] destCod;
        //caso de error de codificación.
        if(dest.size()==0){
            destCod=null;
        }else{
            // Wraps all fields under this message's outer tag and total length. This must come
            // after every field is written, because the length covers them all.
            ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte)0x54);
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
        // One-element list used as a mutable position. Each decode call reads from offset.get(0)
        // and moves it past what it consumed.
        ArrayList<Integer> offset=new ArrayList<Integer>();
        offset.add(off);
        
        longitudMensaje=ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);
        offsetInicial=offset.get(0);
        // Reads tag by tag until the end of the outer length or the first field that fails. When a
        // field fails, the fields after it are left unset.
        while(((offset.get(0)<longitudMensaje+offsetInicial))&&todoOk){
            todoOk=true;
            // The decode calls start right after this tag byte. A repeated tag is decoded again
            // into the same field.
            tag=dest[offset.get(0)];
            offset.set(0,offset.get(0)+1);

            if(tag==ID_USUARIO_TAG){
                // The integer fields decode from a boxed Byte[], so the whole buffer is copied
                // with the same indexes and the shared offset still applies. Each integer field
                // costs one full copy.
                dest1=new Byte[dest.length];
                for(int i=0;i<dest.length;i++){
                    dest1[i]=dest[i];
                }
                todoOk&=idUsuario.decode(dest1, offset);
            }else if(tag==NOMBRE_TAG){
                todoOk&=nombre.decode(dest, offset);
            }else if(tag==FECHA_INI_TAG){
                todoOk&=fechaIni.decode(dest, offset);
            }else if(tag==FECHA_FIN_TAG){
                todoOk&=fechaFin.decode(dest, offset);
            }else if(tag==HORA_INI_TAG){
                dest1=new Byte[dest.length];
                for(int i=0;i<dest.length;i++){
                    dest1[i]=dest[i];
                }
                todoOk&=horaIni.decode(dest1, offset);
            }else if(tag==HORA_FIN_TAG){
                dest1=new Byte[dest.length];
                for(int i=0;i<dest.length;i++){
                    dest1[i]=dest[i];
                }
                todoOk&=horaFin.decode(dest1, offset);
            }else if(tag==ES_DE_PAGO_TAG){
                dest1=new Byte[dest.length];
                for(int i=0;i<dest.length;i++){
                    dest1[i]=dest[i];
                }
                todoOk&=esDePago.decode(dest1, offset);
            }else if(tag==FOTO_TAG){
                todoOk&=foto.decode(dest, offset);
            }else if(tag==DESCRIPCION_TAG){
                todoOk&=descripcion.decode(dest, offset);
            }else if(tag==DESCRIPCION_LARGA_TAG){
                todoOk&=descripcionLarga.decode(dest, offset);
            }else if(tag==LIS_WIFIS_TAG){
                todoOk&=lisWifis.decode(dest, offset);
            }else if(tag==LONGITUD_TAG){
                dest1=new Byte[dest.length];
                for(int i=0;i<dest.length;i++){
                    dest1[i]=dest[i];
                }
                todoOk&=longitud.decode(dest1, offset);
            }else if(tag==LATITUD_TAG){
                dest1=new Byte[dest.length];
                for(int i=0;i<dest.length;i++){
                    dest1[i]=dest[i];
                }
                todoOk&=latitud.decode(dest1, offset);
            }else{
                // Unknown tags are skipped rather than rejected, so extra fields do not stop
                // decoding.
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
        // Any exception from decoding, such as reading past the end of a truncated buffer, is
        // swallowed and reported as false.
        boolean todoOk=false;
        
        try{
            todoOk=decodeASN(dest);
            if(todoOk){
                // Runs only after a clean decode. A message with a missing field fails here even
                // though every field that was present decoded.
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
        // Integer.MIN_VALUE is taken as an integer field never set, and null as a string field
        // never set, so all thirteen must be present. A real value of Integer.MIN_VALUE is
        // rejected too.
        return ((idUsuario.getValorEntero()!=Integer.MIN_VALUE)&&(nombre.getValorString()!=null)
                &&(esDePago.getValorEntero()!=Integer.MIN_VALUE)&&(foto.getValorString()!=null)
                &&(descripcion.getValorString()!=null)&&(descripcionLarga.getValorString()!=null)
                &&(lisWifis.getValorString()!=null)&&(longitud.getValorEntero()!=Integer.MIN_VALUE)
                &&(latitud.getValorEntero()!=Integer.MIN_VALUE)&&(fechaIni.getValorString()!=null)
                &&(fechaFin.getValorString()!=null)&&(horaIni.getValorEntero()!=Integer.MIN_VALUE)
                &&(horaFin.getValorEntero()!=Integer.MIN_VALUE));
    }
}
