/*
 * Holds one department's id and name, encodes them as a tagged element wrapped in an outer tag for
 * sending with a message number, and decodes them from a received byte message. Decoding reads
 * tags from index 6 onward, skips unknown ones and then requires both values to be set. It follows
 * the same encode, decode and check pattern as the other message classes in this package.
 */
package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import java.util.ArrayList;

public class SrvPdaDepartamento
{

    /**
     * Compile-time constant tags, so they can serve as switch case labels in decodeASN.
     */
    private final byte ID_DEPARTAMENTO_TAG = (byte)0x89;
    private final byte DEPARTAMENTO_TAG = (byte)0x85;

    private VariableEntero idDepartamento;
    private VariableString departamento;

    public SrvPdaDepartamento()
    {
        idDepartamento = new VariableEntero();
        departamento = new VariableString();
    }


    public SrvPdaDepartamento(
            int pIdDepartamento,
            String pDepartamento
    )
    {
        idDepartamento = new VariableEntero();
        departamento = new VariableString();

        idDepartamento.setValorEntero(pIdDepartamento);
        departamento.setValorString(pDepartamento);
    }

    public int getIdDepartamento() {
        return idDepartamento.getValorEntero();
    }

    public String getDepartamento() {
        return departamento.getValorString();
    }

    public void modificarDatos(
            int pIdDepartamento,
            String pDepartamento
    )
    {
        idDepartamento.setValorEntero(pIdDepartamento);
        departamento.setValorString(pDepartamento);
    }

    //MARK: - Codificacion ASN

    private byte[] encode()
    {
        ArrayList<Byte> dest = new ArrayList<>();
        byte destCod[];

        idDepartamento.encode(dest, ID_DEPARTAMENTO_TAG);
        departamento.encode(dest, DEPARTAMENTO_TAG);

        // With no encoded fields, null is returned and passed on unchanged by
        // encodeConNumeroDeMensaje.
        if(dest.size() == 0)
        {
            destCod = null;
        }
        else
        {
            // Prefixes the id and name bytes with this outer tag and their combined length.
            ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte)0x6D);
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

        // Any exception while parsing malformed input turns into a false result.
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
        // The BER length is read from index 6; the single-element list is the cursor that each
        // field decoder advances.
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

        // Reads tag and field pairs until the cursor passes the content length counted from where
        // the content starts.
        while (offset.get(0) < (longitudMensaje+offsetInicial))
        {
            todoOk = true;
            tag = dest[offset.get(0)];
            offset.set(0, offset.get(0)+1);

            switch (tag)
            {
                case ID_DEPARTAMENTO_TAG:{
                    todoOk = idDepartamento.decode(destObj, offset);
                    break;
                }
                case DEPARTAMENTO_TAG:{
                    todoOk = departamento.decode(dest, offset);
                    break;
                }
                // An unrecognised tag is skipped with its value and decoding goes on.
                default:{
                    ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
                    break;
                }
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
        // Both values must have appeared in the message: the id must not be Integer.MIN_VALUE and
        // the name must not be null.
        return (idDepartamento.getValorEntero() != Integer.MIN_VALUE &&
                departamento.getValorString() != null);
    }

}
