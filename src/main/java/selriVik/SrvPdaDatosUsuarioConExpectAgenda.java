/*
 * Holds one user's agenda entry data (ids, date, alias, photo, names, a show-name flag, profile
 * visibility and a string of ids), converts it to and from a tagged BER-style byte message, and
 * keeps every value in a VariableEntero or VariableString wrapper that encodes and decodes itself.
 * To send, the constructor or modificarDatos fills the wrappers, then encodeConNumeroDeMensaje
 * calls encode and passes the result to CabeceraMensaje. To receive, a no-argument instance calls
 * decode, which walks the tagged fields with decodeASN and then requires every field to be set via
 * comprobarNulos.
 */
package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import java.util.ArrayList;
import java.util.Date;

public class SrvPdaDatosUsuarioConExpectAgenda
{

    /**
     * Context tag bytes, one per field; they must stay distinct, and because they are final and
     * set from constants they count as compile-time constants, which lets decodeASN use them as
     * switch case labels.
     */
    private final byte ID_AGENDA_TAG        = (byte)0x88;
    private final byte FECHA_TAG            = (byte)0x8A;
    private final byte ID_SALA_TAG          = (byte)0x87;
    private final byte ALIAS_TAG            = (byte)0x81;
    private final byte FOTO_TAG             = (byte)0x82;
    private final byte NOMBRE_TAG           = (byte)0x83;
    private final byte APELLIDOS_TAG        = (byte)0x84;
    private final byte MOSTRAR_NOMBRE_TAG   = (byte)0x8D;
    private final byte IDS_EXPECTATIVAS_TAG = (byte)0x85;
    private final byte PERFIL_VISIBLE_TAG   = (byte)0x8C;

    /**
     * Integer wrappers treat Integer.MIN_VALUE as "not set" and string wrappers treat null that
     * way, as comprobarNulos shows.
     */
    private VariableEntero idAgenda;
    private VariableString _fecha;
    private VariableEntero idSala;
    private VariableString _alias;
    private VariableString _foto;
    private VariableString _nombre;
    private VariableString _apellidos;
    private VariableEntero mostrarNombre;
    private VariableEntero _perfilVisible;
    private VariableString idsExpectativas;


    /**
     * Used before decode: the fields start empty and are filled only by the tags found in the
     * incoming message.
     */
    public SrvPdaDatosUsuarioConExpectAgenda()
    {
        idAgenda = new VariableEntero();
        _fecha = new VariableString();
        idSala = new VariableEntero();
        _alias = new VariableString();
        _foto = new VariableString();
        _nombre = new VariableString();
        _apellidos = new VariableString();
        mostrarNombre = new VariableEntero();
        _perfilVisible = new VariableEntero();
        idsExpectativas = new VariableString();
    }

    /**
     * Builds an instance ready to encode; the date is stored as text with its time part, and the
     * boolean is stored as 1 or 0.
     */
    public SrvPdaDatosUsuarioConExpectAgenda(
            int pIdAgenda,
            Date pFecha,
            int pIdSala,
            String pAlias,
            String pFoto,
            String pNombre,
            String pApellidos,
            boolean pMostrarNombre,
            int pPerfilVisible,
            String pIdsExpectativas
    )
    {
        idAgenda = new VariableEntero();
        _fecha = new VariableString();
        idSala = new VariableEntero();
        _alias = new VariableString();
        _foto = new VariableString();
        _nombre = new VariableString();
        _apellidos = new VariableString();
        mostrarNombre = new VariableEntero();
        _perfilVisible = new VariableEntero();
        idsExpectativas = new VariableString();

        idAgenda.setValorEntero(pIdAgenda);
        _fecha.setValorString(Conversiones.convertirFechaAStringConHora(pFecha));
        idSala.setValorEntero(pIdSala);
        _alias.setValorString(pAlias);
        _foto.setValorString(pFoto);
        _nombre.setValorString(pNombre);
        _apellidos.setValorString(pApellidos);
        mostrarNombre.setValorEntero(pMostrarNombre ? 1 : 0);
        _perfilVisible.setValorEntero(pPerfilVisible);
        idsExpectativas.setValorString(pIdsExpectativas);
    }

    public int getIdAgenda() {
        return idAgenda.getValorEntero();
    }

    /**
     * Parses the stored date text on each call, so the result reflects whatever text was last set
     * or decoded.
     */
    public Date getFecha() {
        return Conversiones.convertirStringAFechaConHora(_fecha.getValorString());
    }

    public int getIdSala() {
        return idSala.getValorEntero();
    }

    public String getAlias() {
        return _alias.getValorString();
    }

    public String getFoto() {
        return _foto.getValorString();
    }

    public String getNombre() {
        return _nombre.getValorString();
    }

    public String getApellidos() {
        return _apellidos.getValorString();
    }

    /**
     * True only for exactly 1; a decoded value such as 2 reads as false.
     */
    public boolean getMostrarNombre() {
        return (mostrarNombre.getValorEntero() == 1);
    }

    public int getPerfilVisible() {
        return _perfilVisible.getValorEntero();
    }

    public String getIdsExpectativas() {
        return idsExpectativas.getValorString();
    }

    /**
     * Overwrites all ten values in the existing wrappers, using the same conversions as the full
     * constructor.
     */
    public void modificarDatos(
            int pIdAgenda,
            Date pFecha,
            int pIdSala,
            String pAlias,
            String pFoto,
            String pNombre,
            String pApellidos,
            boolean pMostrarNombre,
            int pPerfilVisible,
            String pIdsExpectativas
    )
    {
        idAgenda.setValorEntero(pIdAgenda);
        _fecha.setValorString(Conversiones.convertirFechaAStringConHora(pFecha));
        idSala.setValorEntero(pIdSala);
        _alias.setValorString(pAlias);
        _foto.setValorString(pFoto);
        _nombre.setValorString(pNombre);
        _apellidos.setValorString(pApellidos);
        mostrarNombre.setValorEntero(pMostrarNombre ? 1 : 0);
        _perfilVisible.setValorEntero(pPerfilVisible);
        idsExpectativas.setValorString(pIdsExpectativas);
    }

    //MARK: - Codificacion ASN

    private byte[] encode()
    {
        ArrayList<Byte> dest = new ArrayList<>();
        byte destCod[];

        // Fields are written in this fixed order, which does not follow tag order (for example
        // 0x8C is written before 0x85); decodeASN matches by tag, so the order only changes the
        // bytes produced.
        idAgenda.encode(dest, ID_AGENDA_TAG);
        _fecha.encode(dest, FECHA_TAG);
        idSala.encode(dest, ID_SALA_TAG);
        _alias.encode(dest, ALIAS_TAG);
        _foto.encode(dest, FOTO_TAG);
        _nombre.encode(dest, NOMBRE_TAG);
        _apellidos.encode(dest, APELLIDOS_TAG);
        mostrarNombre.encode(dest, MOSTRAR_NOMBRE_TAG);
        _perfilVisible.encode(dest, PERFIL_VISIBLE_TAG);
        idsExpectativas.encode(dest, IDS_EXPECTATIVAS_TAG);

        // An empty list yields null, and that null is what encodeConNumeroDeMensaje passes on.
        if(dest.size() == 0)
        {
            destCod = null;
        }
        else
        {
            // Wraps the collected fields with the outer tag given here and their total length, so
            // the list then holds the whole element.
            ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte)0x51);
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
        // Any exception, such as reading past the end of a truncated array, leaves the result
        // false instead of propagating.
        boolean todoOk = false;

        try{
            todoOk = decodeASN(dest);

            if(todoOk)
            {
                todoOk = comprobarNulos();
            }
        } catch(Exception ignored){
        }

        return todoOk;
    }

    private boolean decodeASN(byte[] dest)
    {
        boolean todoOk = true;
        byte tag;
        // The length is read starting at index 6, and the cursor is a one-element list so each
        // decode call can advance it in place.
        int off=6;
        ArrayList<Integer> offset = new ArrayList<>();
        offset.add(off);
        int longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);
        int i;
        // The position after the length bytes marks where content begins. For example, if the
        // length is 20 and content starts at index 8, fields are read while the cursor is below
        // 28.
        int offsetInicial = offset.get(0);
        // Integer fields decode from this boxed copy and string fields from the raw array,
        // matching the argument types each wrapper's decode is called with.
        Byte destObj[] = new Byte[dest.length];
        for(i=0; i<dest.length; i++)
        {
            destObj[i] = dest[i];
        }

        // The loop relies on every branch moving the cursor forward; each pass reads one tag byte
        // and then its field.
        while (offset.get(0) < (longitudMensaje+offsetInicial))
        {
            // Reset each pass so a skipped unknown tag counts as success.
            todoOk = true;
            tag = dest[offset.get(0)];
            offset.set(0, offset.get(0)+1);

            switch (tag)
            {
                case ID_AGENDA_TAG:{
                    todoOk = idAgenda.decode(destObj, offset);
                    break;
                }
                case FECHA_TAG:{
                    todoOk = _fecha.decode(dest, offset);
                    break;
                }
                case ID_SALA_TAG:{
                    todoOk = idSala.decode(destObj, offset);
                    break;
                }
                case ALIAS_TAG:{
                    todoOk = _alias.decode(dest, offset);
                    break;
                }
                case FOTO_TAG:{
                    todoOk = _foto.decode(dest, offset);
                    break;
                }
                case NOMBRE_TAG:{
                    todoOk = _nombre.decode(dest, offset);
                    break;
                }
                case APELLIDOS_TAG:{
                    todoOk = _apellidos.decode(dest, offset);
                    break;
                }
                case MOSTRAR_NOMBRE_TAG:{
                    todoOk = mostrarNombre.decode(destObj, offset);
                    break;
                }
                case IDS_EXPECTATIVAS_TAG:{
                    todoOk = idsExpectativas.decode(dest, offset);
                    break;
                }
                case PERFIL_VISIBLE_TAG:{
                    todoOk = _perfilVisible.decode(destObj, offset);
                    break;
                }
                default:{
                    // Unknown tags are stepped over, so extra fields in a message do not make
                    // decoding fail.
                    ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
                    break;
                }
            }

            // Stops at the first field that fails and returns false, leaving later fields
            // undecoded.
            if(!todoOk)
            {
                break;
            }
        }

        return todoOk;
    }

    private boolean comprobarNulos()
    {
        // A message that decoded cleanly but left out any of the ten tags fails here, because that
        // field keeps its unset value. A field already set on this object before decode also
        // passes this check.
        return (idAgenda.getValorEntero() != Integer.MIN_VALUE &&
                _fecha.getValorString() != null &&
                idSala.getValorEntero() != Integer.MIN_VALUE &&
                _alias.getValorString() != null &&
                _foto.getValorString() != null &&
                _nombre.getValorString() != null &&
                _apellidos.getValorString() != null &&
                mostrarNombre.getValorEntero() != Integer.MIN_VALUE &&
                _perfilVisible.getValorEntero() != Integer.MIN_VALUE &&
                idsExpectativas.getValorString() != null);
    }

}
