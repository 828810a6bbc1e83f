/*
 * Holds one message with a notice type, alias, destination alias, session code, text and user id,
 * and converts it to and from bytes. encodeConNumeroDeMensaje writes each field under its own tag
 * byte, passes the list to addTagAndLength with 0xF6, and hands the result to CabeceraMensaje with
 * the message number. decode works the other way: decodeASN walks the tagged fields from index 6,
 * then comprobarNulos rejects the message if a required field is still unset. encode reads the
 * same six field objects that decode writes into.
 */
package ralleNo;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import java.util.ArrayList;

import selriVik.CabeceraMensaje;
import selriVik.Conversiones;

public class CliSrvEnviarMensajeDeAviso {
    /**
     * Tag bytes name each field on the wire. encode writes with them and decodeASN matches against
     * them, so a change here must also match the decoder on the other side.
     */
    private final byte TIPO_AVISO_TAG = (byte)0x85;
    private final byte ALIAS_TAG = (byte)0x8A;
    private final byte ALIAS_DESTINO_TAG = (byte)0x84;
    private final byte COD_SESION_TAG = (byte)0x88;
    private final byte MENSAJE_TAG = (byte)0x80;
    private final byte ID_USUARIO_TAG = (byte)0x82;
    private VariableEntero tipoAviso;
    private VariableString alias;
    private VariableEntero codSesion;
    private VariableString mensaje;
    private VariableString aliasDestino;
    private VariableEntero idUsuario;

    /**
     * No values are set here. The instance is filled by decode.
     */
    public CliSrvEnviarMensajeDeAviso()
    {
        tipoAviso = new VariableEntero();
        alias = new VariableString();
        codSesion = new VariableEntero();
        mensaje = new VariableString();
        aliasDestino = new VariableString();
        idUsuario = new VariableEntero();
    }

    public CliSrvEnviarMensajeDeAviso(int pTipoAviso, String pAlias, String pAliasDestino, int pCodSesion, String pMensaje, int pIdUsuario)
    {
        tipoAviso = new VariableEntero();
        alias = new VariableString();
        aliasDestino = new VariableString();
        codSesion = new VariableEntero();
        mensaje = new VariableString();
        idUsuario = new VariableEntero();
        tipoAviso.setValorEntero(pTipoAviso);
        alias.setValorString(pAlias);
        aliasDestino.setValorString(pAliasDestino);
        codSesion.setValorEntero(pCodSesion);
        mensaje.setValorString(pMensaje);
        idUsuario.setValorEntero(pIdUsuario);
    }

    public int getTipoAviso()
    {
        return tipoAviso.getValorEntero();
    }

    public String getAlias()
    {
        return alias.getValorString();
    }

    public String getAliasDestino()
    {
        return aliasDestino.getValorString();
    }

    public int getCodSesion()
    {
        return codSesion.getValorEntero();
    }

    public String getMensaje()
    {
        return mensaje.getValorString();
    }

    public int getIdUsuario()
    {
        // comprobarNulos treats Integer.MIN_VALUE as unset, and this getter reports that as 0.
        // idUsuario is the one field decode does not require, so it may well be unset.
        return (idUsuario.getValorEntero() == Integer.MIN_VALUE) ? 0 : idUsuario.getValorEntero();
    }

    private byte[] encode()
    {
        // Fields are appended in this order, which fixes the byte layout. decodeASN matches by
        // tag, so it accepts them in any order.
        ArrayList<Byte> dest = new ArrayList(); 
        tipoAviso.encode(dest, TIPO_AVISO_TAG);
        alias.encode(dest, ALIAS_TAG);
        aliasDestino.encode(dest, ALIAS_DESTINO_TAG);
        codSesion.encode(dest, COD_SESION_TAG);
        mensaje.encode(dest, MENSAJE_TAG);
        idUsuario.encode(dest, ID_USUARIO_TAG);
        byte[] destCod = null; 
        // If no field wrote anything, the list stays empty and null is returned.
        // encodeConNumeroDeMensaje passes that null straight to CabeceraMensaje.
        if(dest.size()!=0)
        {    
            ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte)0xF6);
            destCod = Conversiones.convertirListaArray(dest);
            dest.clear();
        }
        return destCod;
    }

    public byte[] encodeConNumeroDeMensaje(int numMensaje)
    {
        return CabeceraMensaje.anadirNumMensajeAMensaje(encode(), numMensaje);
    }

    /**
     * Returns true only when the tagged fields parse and every required field is set. Any
     * exception is swallowed and gives false, for example reading past the end of a truncated
     * array. Fields are not reset first, so a field missing from the message keeps its earlier
     * value.
     */
    public boolean decode(byte[] dest)
    {
        boolean todoOk = false;
        try
        {
            if((todoOk = decodeASN(dest))== true)
                todoOk = comprobarNulos();
        }
        catch(Exception e){}
        return todoOk;
    }

    private boolean decodeASN(byte[] dest)
    {
        // Reading starts at index 6, so the bytes before it are never examined here.
        // decodeBERLenght reads the body length from that point and moves the offset past what it
        // read.
        int off = 6;
        // El offset va en una lista para que los decodificadores puedan avanzarlo
        ArrayList<Integer>offset = new ArrayList();
        offset.add(off);
        boolean todoOk = true;
        int longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);
        // Example: if the offset stands at 8 after the length and the length is 20, tags are read
        // while the offset is below 28.
        int offsetInicial = offset.get(0);
        // Integer fields decode from this boxed copy and string fields from the raw array. Both
        // are indexed the same way, so one shared offset serves either.
        Byte[] dest1 = new Byte[dest.length];
        for(int i=0;i<dest.length;i++)
        {
            dest1[i] = dest[i];
        }
        while((offset.get(0))<(longitudMensaje + offsetInicial))
        {
            // Reset for each field so that only the current tag's result counts. The first failed
            // decode breaks the loop and is returned. With a zero length the loop never runs and
            // true goes on to comprobarNulos.
            todoOk = true;
            byte tag = dest[offset.get(0)];
            offset.set(0, offset.get(0)+1);
            // Tags not listed here are skipped with bypassTag instead of failing, so extra fields
            // are tolerated.
            if(tag == TIPO_AVISO_TAG)
                todoOk = tipoAviso.decode(dest1, offset);
            else if(tag == ALIAS_TAG)
                todoOk = alias.decode(dest, offset);
            else if(tag == ALIAS_DESTINO_TAG)
                todoOk = aliasDestino.decode(dest, offset);
            else if(tag == COD_SESION_TAG)
                todoOk = codSesion.decode(dest1, offset);
            else if(tag == MENSAJE_TAG)
                todoOk = mensaje.decode(dest, offset);
            else if(tag == ID_USUARIO_TAG)
                todoOk = idUsuario.decode(dest1, offset);
            else
                ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
            if(todoOk==false)
                break;
        }
        return todoOk;
    }

    private boolean comprobarNulos()
    {
        // idUsuario is not checked, so a message without it still passes.
        return  (tipoAviso.getValorEntero()!=Integer.MIN_VALUE) && 
                (alias.getValorString()!= null) && 
                (codSesion.getValorEntero()!=Integer.MIN_VALUE) && 
                (mensaje.getValorString()!= null) && 
                (aliasDestino.getValorString()!= null);
    }
}
