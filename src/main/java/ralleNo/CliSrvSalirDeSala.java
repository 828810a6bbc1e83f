/*
 * Holds a request carrying a user id, a password and a room id, and converts it to and from bytes.
 * encodeConNumeroDeMensaje writes the three tagged fields, passes them to addTagAndLength with
 * 0x41 and adds the message number through CabeceraMensaje. decode parses the tagged fields from
 * index 6 into the same field objects, then requires all three to be set.
 */
package ralleNo;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import java.util.ArrayList;

import selriVik.CabeceraMensaje;
import selriVik.Conversiones;

public class CliSrvSalirDeSala {
    private final byte ID_USUARIO_TAG = (byte)0x89;
    private final byte PASS_USUARIO_TAG = (byte)0x85;
    private final byte ID_SALA_TAG = (byte)0x8A;
    private VariableEntero idUsuario;
    private VariableString passUsuario;
    private VariableEntero idSala;

    public CliSrvSalirDeSala()
    {
        idUsuario = new VariableEntero();
        passUsuario = new VariableString();
        idSala = new VariableEntero();
    }

    /**
     * Values set here are what encode writes.
     */
    public CliSrvSalirDeSala(int pIdUsuario, String pPassUsuario, int pIdSala)
    {
        idUsuario = new VariableEntero();
        passUsuario = new VariableString();
        idSala = new VariableEntero();
        idUsuario.setValorEntero(pIdUsuario);
        passUsuario.setValorString(pPassUsuario);
        idSala.setValorEntero(pIdSala);
    }

    /**
     * Unlike the notice message's getter, this one returns Integer.MIN_VALUE as it is when the id
     * is unset.
     */
    public int getIdUsuario()
    {
        return idUsuario.getValorEntero();
    }

    public String getPassUsuario()
    {
        return passUsuario.getValorString();
    }

    public int getIdSala()
    {
        return idSala.getValorEntero();
    }

    private byte[] encode()
    {
        // This append order fixes the byte layout. Decoding matches by tag, so order does not
        // matter when reading.
        ArrayList<Byte> dest = new ArrayList(); 
        idUsuario.encode(dest, ID_USUARIO_TAG);
        passUsuario.encode(dest, PASS_USUARIO_TAG);
        idSala.encode(dest, ID_SALA_TAG);
        byte[] destCod = null; 
        // Returns null when no field produced bytes.
        if(dest.size()!=0)
        {    
            ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte)0x41);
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
     * Returns false on a parse failure, on a missing field, or on any exception, which is
     * swallowed. Fields are not cleared before decoding.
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
        // Decoding begins at index 6. The length read there bounds the loop: offset after the
        // length plus that length is the first index not read.
        int off = 6;
        // El offset va en una lista para que los decodificadores puedan avanzarlo
        ArrayList<Integer>offset = new ArrayList();
        offset.add(off);
        boolean todoOk = true;
        int longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);
        int offsetInicial = offset.get(0);
        // The integer fields decode from the boxed copy and the password from the raw array. The
        // shared offset indexes both the same way.
        Byte[] dest1 = new Byte[dest.length];
        for(int i=0;i<dest.length;i++)
        {
            dest1[i] = dest[i];
        }
        while((offset.get(0))<(longitudMensaje + offsetInicial))
        {
            // The first field that fails ends the loop. Unknown tags are skipped with bypassTag.
            todoOk = true;
            byte tag = dest[offset.get(0)];
            offset.set(0, offset.get(0)+1);
            if(tag == ID_USUARIO_TAG)
                todoOk = idUsuario.decode(dest1, offset);
            else if(tag == PASS_USUARIO_TAG)
                todoOk = passUsuario.decode(dest, offset);
            else if(tag == ID_SALA_TAG)
                todoOk = idSala.decode(dest1, offset);
            else
                ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
            if(todoOk==false)
                break;
        }
        return todoOk;
    }

    private boolean comprobarNulos()
    {
        // All three fields are required. Integer.MIN_VALUE counts as unset for the ids, null for
        // the password.
        return  (idUsuario.getValorEntero()!=Integer.MIN_VALUE) && 
                (passUsuario.getValorString()!= null) && 
                (idSala.getValorEntero()!= Integer.MIN_VALUE);
    }
}
