/*
 * Holds a single alias string and converts it to and from bytes. encodeConNumeroDeMensaje writes
 * the alias under tag 0x81, passes it to addTagAndLength with 0xB4 and adds the message number
 * through CabeceraMensaje. decode reads tagged fields from index 6, keeps the alias, skips any
 * other tag, and succeeds only if an alias is set.
 */
package ralleNo;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableString;

import java.util.ArrayList;

import selriVik.CabeceraMensaje;
import selriVik.Conversiones;

public class SrvCliAliasUsuario {
    private final byte ALIAS_TAG = (byte)0x81;
    private VariableString alias;

    public SrvCliAliasUsuario()
    {
        alias = new VariableString();
    }

    public SrvCliAliasUsuario(String pAlias)
    {
        alias = new VariableString();
        alias.setValorString(pAlias);
    }

    public String getAlias()
    {
        return alias.getValorString();
    }

    /**
     * Returns null when the alias wrote no bytes, and that null is handed on by
     * encodeConNumeroDeMensaje.
     */
    private byte[] encode()
    {
        ArrayList<Byte> dest = new ArrayList(); 
        alias.encode(dest, ALIAS_TAG);
        byte[] destCod = null; 
        if(dest.size()!=0)
        {    
            ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte)0xB4);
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
     * Parse failures and any thrown exception both give false. The alias is not cleared first, so
     * an earlier value survives if the message has no alias tag.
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
        // Reading starts at index 6. The length read there bounds the loop, so the loop stops at
        // the offset after the length plus that length.
        int off = 6;
        // El offset va en una lista para que los decodificadores puedan avanzarlo
        ArrayList<Integer>offset = new ArrayList();
        offset.add(off);
        boolean todoOk = true;
        int longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);
        int offsetInicial = offset.get(0);
        Byte[] dest1 = new Byte[dest.length];
        for(int i=0;i<dest.length;i++)
        {
            dest1[i] = dest[i];
        }
        while((offset.get(0))<(longitudMensaje + offsetInicial))
        {
            todoOk = true;
            byte tag = dest[offset.get(0)];
            offset.set(0, offset.get(0)+1);
            // Only tag 0x81 is decoded. Every other tag is passed over with bypassTag.
            if(tag == ALIAS_TAG)
                todoOk = alias.decode(dest, offset);
            else
                ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
            if(todoOk==false)
                break;
        }
        return todoOk;
    }

    private boolean comprobarNulos()
    {
        return alias.getValorString() != null;
    }
}
