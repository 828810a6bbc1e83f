/*
 * Carries a user id and an activation code in a tagged byte message. encode writes the id, then
 * the code, and wraps them with the envelope byte 0xC4. decode reads the tagged fields from index
 * 6 and accepts the message only if both values ended up set. The setters swap in whole holder
 * objects, which the getters and encode then use.
 */
package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import java.util.ArrayList;

public class PdaSrvActivarUsuario {

    /**
     * These tag bytes are shared by encode and decodeASN, so the two stay in step only while they
     * use the same constants.
     */
    private static final byte CODIGO_TAG = (byte) 0x71;
    private static final byte ID_USUARIO_TAG = (byte) 0xA1;

    private VariableEntero idUsuario;
    private VariableString codigo;

    public PdaSrvActivarUsuario() {
        idUsuario = new VariableEntero();
        codigo = new VariableString();
    }

    public PdaSrvActivarUsuario(int pIdUsuario, String pCodigo) {
        idUsuario = new VariableEntero();
        codigo = new VariableString();

        idUsuario.setValorEntero(pIdUsuario);
        codigo.setValorString(pCodigo);
    }

    /**
     * Codifica el mensaje
     */
    public byte[] encode() {
        ArrayList<Byte> dest = new ArrayList<Byte>();
        byte[] destCod = null;

        idUsuario.encode(dest, ID_USUARIO_TAG);
        codigo.encode(dest, CODIGO_TAG);

        if (dest.size() == 0) {
            destCod = null;
        } else {
            // No envelope is added when neither holder produced bytes; in that case null is
            // returned.
            ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte) 0xC4);
            destCod = Conversiones.convertirListaArray(dest);
            dest.clear();
        }

        return destCod;

    }

    public byte[] encodeConNumeroDeMensaje(int numMensaje) {
        return CabeceraMensaje.anadirNumMensajeAMensaje(encode(), numMensaje);
    }

    /**
     * Decodifica el mensaje. Se hara uso de una clase que realizara decodes
     * mediante ASN.1
     */
    private boolean decodeASN(byte[] dest) {
        boolean todoOk = true;
        // Parsing skips the first six bytes and reads the body length from index 6.
        int of = 6;
        // The single-element list is a cursor passed by reference, so each decoder leaves it just
        // past the field it consumed.
        ArrayList<Integer> offset = new ArrayList<Integer>();
        offset.add(of);

        int longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);
        int offsetInicial = offset.get(0);
        // The integer decoder needs a boxed Byte array, while the string decoder reads the
        // primitive array directly.
        Byte[] dest2 = new Byte[dest.length];

        for (int i = 0; i < dest.length; i++) {
            dest2[i] = dest[i];
        }

        while (offset.get(0) < longitudMensaje + offsetInicial) {
            todoOk = true;
            byte tag = dest[offset.get(0)];
            offset.set(0, offset.get(0) + 1);

            if (tag == ID_USUARIO_TAG) {
                todoOk = idUsuario.decode(dest2, offset);
            } else if (tag == CODIGO_TAG) {
                todoOk = codigo.decode(dest, offset);
            } else {
                // Unknown tags are skipped so that extra fields do not break decoding.
                ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
            }

            if (!(todoOk)) {
                break;
            }
        }

        return todoOk;
    }

    /**
     * Decodifica el mensaje. Devuelve true si el decode se ha realizado con
     * exito o false si no.
     *
     */
    public boolean decode(byte[] dest) {
        boolean todoOk = false;

        // An exception anywhere in parsing makes decode return false.
        try {
            todoOk = decodeASN(dest);

            if (todoOk) {
                todoOk = comprobarNulos();
            }

        } catch (Exception e) {

        }

        return todoOk;
    }

    private boolean comprobarNulos() {
        // A null code or an id of Integer.MIN_VALUE marks a field that was never decoded.
        if (codigo.getValorString() == null || idUsuario.getValorEntero() == Integer.MIN_VALUE) {
            return false;
        }
        return true;
    }

    public int getIdUsuario() {
        return this.idUsuario.getValorEntero();
    }

    public String getCodigo() {
        return this.codigo.getValorString();
    }

    //------------------------------------Set------------------------------------------------------------
    public void setIdUsuario(VariableEntero idUsuario) {
        this.idUsuario = idUsuario;
    }

    public void setCodigo(VariableString codigo) {
        this.codigo = codigo;
    }
}
