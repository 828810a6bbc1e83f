/*
 * Builds and parses a message that updates a user's expectations. It carries eight tagged fields:
 * user id, pass, contact alias, expectation ids, device identifier, a notify flag, an app type and
 * a language. encode appends the fields in declaration order and wraps them with the envelope byte
 * 0x29. decode dispatches each tag from index 6 onward to its holder through a switch, then
 * accepts the message only if the user id and the four strings are set. The notify flag, the app
 * type and the language are not checked for presence.
 */
package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import elbeTia.Enumerados;

import java.util.ArrayList;

public class PdaSrvActualizarEspectativasDeUsuario 
{
    /**
     * These are compile-time constants, which lets decodeASN use them as switch case labels.
     */
    private final byte ID_USUARIO_TAG = (byte) 0x83;
    private final byte PASS_TAG = (byte) 0x81;
    private final byte ALIAS_DEL_CONTACTO_TAG = (byte) 0x86;
    private final byte IDS_ESPECTATIVAS_TAG = (byte) 0x88;
    private final byte IMEI_TAG = (byte) 0x8B;
    private final byte AVISAR_TAG = (byte) 0x8A;
    private final byte TIPO_APP_SPOT_TAG = (byte) 0xA2;
    private final byte IDIOMA_TAG = (byte) 0xA5;

    
    private VariableEntero idUsuario = new VariableEntero();
    private VariableString pass = new VariableString();
    private VariableString aliasDelContacto = new VariableString();
    private VariableString idsEspectativas = new VariableString();
    private VariableString imei = new VariableString();
    private VariableEntero avisar = new VariableEntero();
    private VariableEntero tipoAppSpot = new VariableEntero();
    private VariableEntero idioma = new VariableEntero();
            
    public PdaSrvActualizarEspectativasDeUsuario()
    {
        
    }    

    /**
     * The flag is stored as 1 or 0, and the app type is stored as the enum's valor field; passing
     * a null enum throws NullPointerException.
     */
    public PdaSrvActualizarEspectativasDeUsuario(int pIdUsuario, String pPass, String pAliasDelContacto,
                                                String pIdsEspectativas, String pImei, boolean pAvisar,
                                                Enumerados.TipoAppSpotlinker pTipoAppSpot,int pIdioma)
    {
        idUsuario.setValorEntero(pIdUsuario);
        pass.setValorString(pPass);
        aliasDelContacto.setValorString(pAliasDelContacto);
        idsEspectativas.setValorString(pIdsEspectativas);
        imei.setValorString(pImei);
        avisar.setValorEntero(pAvisar?1:0);
        tipoAppSpot.setValorEntero(pTipoAppSpot.valor);
        idioma.setValorEntero(pIdioma);
        
    }
    
    public int getIdUsuario()
    {
        return idUsuario.getValorEntero();
    }    
    
    public String getPass()
    {
        return pass.getValorString();
    }    
    
    public String getAliasDelContacto()
    {
        return aliasDelContacto.getValorString();
    }    
    
    public String getIdsEspectativas()
    {
        return idsEspectativas.getValorString();
    }    
    
    public String getImei()
    {
        return imei.getValorString();
    }     
    
    public boolean getAvisar()
    {
        // Any value other than 1, including an absent one, reads as false.
        return (avisar.getValorEntero() == 1? true : false);
    } 
    
    public int getTipoAppSpot()
    {
        return tipoAppSpot.getValorEntero();
    } 
    
    public int getIdioma()
    {
        return idioma.getValorEntero();
    } 
    

    public byte[] encode() 
    {
        ArrayList<Byte> dest = new ArrayList<Byte>();
        byte[] destCod = null;


        // Fields are written in this fixed order, while decoding accepts them in any order because
        // it dispatches on tags.
        idUsuario.encode(dest, ID_USUARIO_TAG);
        pass.encode(dest, PASS_TAG);
        aliasDelContacto.encode(dest, ALIAS_DEL_CONTACTO_TAG);
        idsEspectativas.encode(dest, IDS_ESPECTATIVAS_TAG);
        imei.encode(dest, IMEI_TAG);
        avisar.encode(dest, AVISAR_TAG);
        tipoAppSpot.encode(dest, TIPO_APP_SPOT_TAG);
        idioma.encode(dest, IDIOMA_TAG);

        if (dest.size() == 0) 
        {
            destCod = null;
        } 
        else 
        {
            // Returns null instead of wrapping when no field wrote any bytes.
            ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte) 0x29);
            destCod = Conversiones.convertirListaArray(dest);
            dest.clear();
        }

        return destCod;
    }

     public byte[] encodeConNumeroDeMensaje(int numMensaje) {
        return CabeceraMensaje.anadirNumMensajeAMensaje(encode(), numMensaje);
    }    
     
    public boolean decode(byte[] dest) 
    {
        boolean todoOk = false;
          
        try{
            todoOk = decodeASN(dest);            
            
            if(todoOk)
                todoOk = comprobarNulos();
            
        } 
        catch(Exception e)
        {

        }
        
        return todoOk;
    }   

     
    private boolean decodeASN(byte[] dest) 
    {
        boolean todoOk = true;
        // The length is read from index 6, and the field loop then runs until the cursor passes
        // that many bytes.
        int off = 6;
        // A one-element list acts as a mutable cursor that each decoder advances past the field it
        // reads.
        ArrayList<Integer> offset = new ArrayList<Integer>();
        offset.add(off);
        int longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);
        int offsetInicial = offset.get(0);
        // Integer fields decode from this boxed copy, while string fields use the original array.
        Byte[] dest1 = new Byte[dest.length];

        for (int i = 0; i < dest.length; i++) 
        {
            dest1[i] = dest[i];
        }

        while (offset.get(0) < longitudMensaje + offsetInicial) {
            todoOk = true;
            byte tag = dest[offset.get(0)];
            offset.set(0, offset.get(0) + 1);

            // The tag is a signed byte, so 0xA2 and 0xA5 compare correctly only because the
            // constants are cast the same way.
            switch (tag) 
            {                
                case ID_USUARIO_TAG:
                todoOk = idUsuario.decode(dest1, offset);
                break;
                case PASS_TAG:
                todoOk = pass.decode(dest, offset);
                break;
                case ALIAS_DEL_CONTACTO_TAG:
                todoOk = aliasDelContacto.decode(dest, offset);
                break;
                case IDS_ESPECTATIVAS_TAG:
                todoOk = idsEspectativas.decode(dest, offset);
                break;
                case IMEI_TAG:
                todoOk = imei.decode(dest, offset);
                break;
                case AVISAR_TAG:
                todoOk = avisar.decode(dest1, offset);
                break;
                case TIPO_APP_SPOT_TAG:
                todoOk = tipoAppSpot.decode(dest1, offset);
                break;      
                case IDIOMA_TAG:
                todoOk = idioma.decode(dest1, offset);
                break;
                // A tag this message does not define is skipped, so unknown extra fields are
                // tolerated.
                default:
                ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
                break;
            }

            // The first failed field ends parsing with false.
            if (!(todoOk)) {
                break;
            }
        }
        
        return todoOk;
    }
     
    private boolean comprobarNulos()
    {
        // Only the user id and the four strings must be present; avisar, tipoAppSpot and idioma
        // may be missing and still pass.
        return (pass.getValorString() != null && idUsuario.getValorEntero() != Integer.MIN_VALUE && 
                aliasDelContacto.getValorString() != null && idsEspectativas.getValorString() != null &&
                imei.getValorString() != null);
    } 
}
