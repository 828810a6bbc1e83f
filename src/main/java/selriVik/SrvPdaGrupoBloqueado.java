/*
 * Holds a blocked group's id, name and photo, encodes them as a tagged element for sending with a
 * message number, and decodes them from a received byte message. encode is public here, so a
 * caller can also get the element without the message number. Decoding reads tags from index 6,
 * matches them with an if/else chain, skips unknown ones and then requires all three values to be
 * set.
 */
package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import com.google.api.client.util.DateTime;

import java.util.ArrayList;

public class SrvPdaGrupoBloqueado
{

    /**
     * Tag bytes used both to write and to match each field; each must differ from the others.
     */
    private final byte ID_GRUPO_TAG = (byte)0x88;
    private final byte NOMBRE_GRUPO_TAG = (byte)0x81;
    private final byte FOTO_DE_GRUPO_TAG = (byte)0x86;

    private VariableEntero idGrupo;
    private VariableString fotoDeGrupo;
    private VariableString nombreGrupo;

    public SrvPdaGrupoBloqueado()
    {
        idGrupo = new VariableEntero();
        fotoDeGrupo = new VariableString();
        nombreGrupo = new VariableString();
    }


    /**
     * Only the group id, name and photo are copied into the wrappers.
     */
    public SrvPdaGrupoBloqueado(
            int pIdGrupo,
            String pNombreDeGrupo,
            String pFotoDeGrupo,
            int pidUltimoMensaje,
            DateTime pFechaUltimoMensaje,
            String pTextoUltimoMensaje,
            boolean pGrupoSilenciado
    )
    {
        idGrupo = new VariableEntero();
        fotoDeGrupo = new VariableString();
        nombreGrupo = new VariableString();

        idGrupo.setValorEntero(pIdGrupo);
        nombreGrupo.setValorString(pNombreDeGrupo);
        fotoDeGrupo.setValorString(pFotoDeGrupo);
    }

    public int getIdGrupo() {
        return idGrupo.getValorEntero();
    }

    public String getNombreGrupo() {
        return nombreGrupo.getValorString();
    }

    public String getFotoDeGrupo() {
        return fotoDeGrupo.getValorString();
    }

    public void modificarDatos(
            int pIdGrupo,
            String pNombreDeGrupo,
            String pFotoDeGrupo
    )
    {
        idGrupo.setValorEntero(pIdGrupo);
        nombreGrupo.setValorString(pNombreDeGrupo);
        fotoDeGrupo.setValorString(pFotoDeGrupo);
    }

    //MARK: - Codificacion ASN

    public byte[] encode()
    {
        ArrayList<Byte> dest = new ArrayList<>();
        byte destCod[];

        // The write order is id, name, photo; the decoder matches by tag, so it does not depend on
        // this order.
        idGrupo.encode(dest, ID_GRUPO_TAG);
        nombreGrupo.encode(dest, NOMBRE_GRUPO_TAG);
        fotoDeGrupo.encode(dest, FOTO_DE_GRUPO_TAG);

        // If no field produced bytes, null is returned; encodeConNumeroDeMensaje forwards that
        // null to CabeceraMensaje.
        if(dest.size() == 0)
        {
            destCod = null;
        }
        else
        {
            // Wraps the three fields with this outer tag and their total length.
            ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte)0x23);
            destCod = Conversiones.convertirListaArray(dest);
            dest.clear();
        }

        return destCod;
    }

    public byte[] encodeConNumeroDeMensaje(int numMensaje)
    {
        byte[] mensajeCod = encode();
        byte[] destCod;

        destCod = CabeceraMensaje.anadirNumMensajeAMensaje(mensajeCod, numMensaje);

        return destCod;
    }

    //MARK: - Decodificacion ASN

    public boolean decode(byte[] dest)
    {
        boolean todoOk = false;

        // A truncated or malformed array that throws gives false rather than an exception.
        try{
            todoOk = decodeASN(dest);

            if(todoOk)
            {
                todoOk = comprobarNulos();
            }
        } catch (Exception ignored){
        }

        return todoOk;
    }

    private boolean decodeASN(byte[] dest)
    {
        boolean todoOk = true;
        byte tag;
        // Decoding starts at index 6, where the BER length is read; the cursor list lets each
        // field decoder advance the shared position.
        int off=6;
        ArrayList<Integer> offset = new ArrayList<Integer>();
        offset.add(off);
        int longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);
        int i;
        int offsetInicial = offset.get(0);
        Byte destObj[] = new Byte[dest.length];
        for(i=0; i<dest.length; i++)
        {
            destObj[i] = dest[i];
        }

        while (offset.get(0) < (longitudMensaje+offsetInicial))
        {
            // Reset on each pass so skipping an unknown tag does not carry over an earlier
            // failure.
            todoOk = true;
            tag = dest[offset.get(0)];
            offset.set(0, offset.get(0)+1);

            // Tag bytes are compared one by one, with the same effect as a switch; the integer id
            // reads from the boxed copy and the strings read from the raw array.
            if(tag == ID_GRUPO_TAG)
            {
                todoOk = idGrupo.decode(destObj, offset);
            }
            else if(tag == NOMBRE_GRUPO_TAG)
            {
                todoOk = nombreGrupo.decode(dest, offset);
            }
            else if(tag == FOTO_DE_GRUPO_TAG)
            {
                todoOk = fotoDeGrupo.decode(dest, offset);
            }
            else
            {
                // Unknown tags are skipped whole so decoding continues with the next tag.
                ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
            }

            if(!todoOk)
            {
                break;
            }
        }

        return todoOk;
    }

    private boolean comprobarNulos()
    {
        // Fails if any of the three tags was missing, since that field then keeps its unset value.
        return (idGrupo.getValorEntero() != Integer.MIN_VALUE &&
                nombreGrupo.getValorString() != null &&
                fotoDeGrupo.getValorString() != null);
    }

}
