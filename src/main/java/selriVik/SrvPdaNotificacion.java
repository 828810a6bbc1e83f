/*
 * Holds one notification record of eleven fields and converts it to and from a tag-length-value
 * byte form using quaroLin's VariableEntero and VariableString. The constructor and modificarDatos
 * set every field, turning the Date into text. The getters turn the type and profile codes back
 * into Enumerados values and the date text back into a Date. The private encode runs only through
 * encodeConNumeroDeMensaje, which hands the tagged block to CabeceraMensaje. decode reads the
 * fields after a fixed header and succeeds only if all eleven ended up set.
 */
package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import elbeTia.Enumerados;

import java.util.ArrayList;
import java.util.Date;

public class SrvPdaNotificacion  {
    /**
     * Tags are static final compile-time constants, which decodeASN's switch requires for its case
     * labels. Each tag must stay distinct, since it alone selects the field.
     */
    private static final byte ALIAS_TAG = (byte) 0x84;
    private static final byte APELLIDOS_TAG = (byte) 0x8D;
    private static final byte FECHA_TAG = (byte) 0x8C;
    private static final byte FOTO_TAG = (byte) 0x86;
    private static final byte ID_NOTIF_TAG = (byte) 0x89;
    private static final byte ID_SALA_DESDE_TAG = (byte) 0x8E;
    private static final byte MAS_DATOS_TAG = (byte) 0x85;
    private static final byte MENSAJE_TAG = (byte) 0x83;
    private static final byte NOMBRE_TAG = (byte) 0x8A;
    private static final byte PERFIL_VISIBLE_TAG = (byte) 0x80;
    private static final byte TIPO_NOTIF_TAG = (byte) 0x88;
    /**
     * Integer fields. comprobarNulos treats Integer.MIN_VALUE in any of them as unset, and null in
     * any string field below as unset.
     */
    private VariableEntero _idNotif = new VariableEntero();
    private VariableEntero _tipoNotif = new VariableEntero();
    private VariableString _mensaje = new VariableString();
    private VariableString _fecha = new VariableString();
    private VariableString _masDatos = new VariableString();
    private VariableString _alias = new VariableString();
    private VariableString _foto = new VariableString();
    private VariableString _nombre = new VariableString();
    private VariableString _apellidos = new VariableString();
    private VariableEntero _perfilVisible = new VariableEntero();
    private VariableEntero _idSalaDesde = new VariableEntero();

    public int getIdNotif() {
        return _idNotif.getValorEntero();
    }

    /**
     * Maps the stored code through Enumerados.TipoPush.get. If that lookup throws, NO_VALIDO is
     * returned instead of the exception propagating.
     */
    public Enumerados.TipoPush getTipoNotif() {
        Enumerados.TipoPush t = Enumerados.TipoPush.NO_VALIDO;

        try {
            t = Enumerados.TipoPush.get(_tipoNotif.getValorEntero());
        }

        catch (Exception e) {

        }

        return t;
    }

    /**
     * Uses the same lookup and the same NO_VALIDO fallback as getTipoNotif.
     */
    public Enumerados.TipoPush getTipoNotif2() {
        Enumerados.TipoPush t = Enumerados.TipoPush.NO_VALIDO;

        try {
            t = Enumerados.TipoPush.get(_tipoNotif.getValorEntero());
        }

        catch (Exception e) {

        }

        return t;
    }

    public String getMensaje() {
        return _mensaje.getValorString();
    }

    /**
     * The date is kept as text and parsed back through a Conversiones helper, so the Date is
     * rebuilt from the stored text on every call.
     */
    public Date getFecha() {
        return Conversiones.convertirStringAFechaConHoraDesdeVictor(_fecha.getValorString());
    }

    public String getMasDatos() {
        return _masDatos.getValorString();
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
     * Falls back to SIN_PERFIL when Enumerados.TipoPerfil.get throws for the stored code.
     */
    public Enumerados.TipoPerfil getPerfilVisible() {
        Enumerados.TipoPerfil t = Enumerados.TipoPerfil.SIN_PERFIL;

        try {
            t = Enumerados.TipoPerfil.get(_perfilVisible.getValorEntero());
        }

        catch (Exception e) {

        }

        return t;
    }

    public int getIdSalaDesde() {
        return _idSalaDesde.getValorEntero();
    }

    /*
            Constructores
    */
    public SrvPdaNotificacion() {
    }

    /**
     * Type and profile are taken as raw ints and mapped to enums only by the getters. The Date is
     * stored as the text produced by Conversiones.convertirFechaAStringConHora.
     */
    public SrvPdaNotificacion(int pIdNotif, int pTipoNotif, String pMensaje, Date pFecha, String pMasDatos, String pAlias, String pFoto, String pNombre, String pApellidos, int pPerfilVisible, int pIdSalaDesde) {
        _idNotif.setValorEntero(pIdNotif);
        _tipoNotif.setValorEntero(pTipoNotif);
        _mensaje.setValorString(pMensaje);
        _fecha.setValorString(Conversiones.convertirFechaAStringConHora(pFecha));
        _masDatos.setValorString(pMasDatos);
        _alias.setValorString(pAlias);
        _foto.setValorString(pFoto);
        _nombre.setValorString(pNombre);
        _apellidos.setValorString(pApellidos);
        _perfilVisible.setValorEntero(pPerfilVisible);
        _idSalaDesde.setValorEntero(pIdSalaDesde);
    }

    /**
     * Overwrites all eleven fields in the same way the full constructor sets them.
     */
    public void modificarDatos(int pIdNotif, int pTipoNotif, String pMensaje, Date pFecha, String pMasDatos, String pAlias, String pFoto, String pNombre, String pApellidos, int pPerfilVisible, int pIdSalaDesde) {
        _idNotif.setValorEntero(pIdNotif);
        _tipoNotif.setValorEntero(pTipoNotif);
        _mensaje.setValorString(pMensaje);
        _fecha.setValorString(Conversiones.convertirFechaAStringConHora(pFecha));
        _masDatos.setValorString(pMasDatos);
        _alias.setValorString(pAlias);
        _foto.setValorString(pFoto);
        _nombre.setValorString(pNombre);
        _apellidos.setValorString(pApellidos);
        _perfilVisible.setValorEntero(pPerfilVisible);
        _idSalaDesde.setValorEntero(pIdSalaDesde);
    }

    /**
     * Private, so callers get this block only with the header added by encodeConNumeroDeMensaje.
     * Returns null when no field appended bytes; otherwise it wraps the fields in one outer tag
     * and length.
     */
    private byte[] encode() {
        byte destCod[] = null;
        ArrayList<Byte> dest = new ArrayList<Byte>();
        _idNotif.encode(dest, ID_NOTIF_TAG);
        _tipoNotif.encode(dest, TIPO_NOTIF_TAG);
        _mensaje.encode(dest, MENSAJE_TAG);
        _fecha.encode(dest, FECHA_TAG);
        _masDatos.encode(dest, MAS_DATOS_TAG);
        _alias.encode(dest, ALIAS_TAG);
        _foto.encode(dest, FOTO_TAG);
        _nombre.encode(dest, NOMBRE_TAG);
        _apellidos.encode(dest, APELLIDOS_TAG);
        _perfilVisible.encode(dest, PERFIL_VISIBLE_TAG);
        _idSalaDesde.encode(dest, ID_SALA_DESDE_TAG);

        if (dest.size() == 0)
            return null;
        else {
            ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte) 0x59);
            destCod = Conversiones.convertirListaArray(dest);
            dest.clear();
        }

        return destCod;
    }

    /**
     * A null from encode is handed to CabeceraMensaje as is.
     */
    public byte[] encodeConNumeroDeMensaje(int numMensaje) {
        return CabeceraMensaje.anadirNumMensajeAMensaje(encode(), numMensaje);
    }

    /**
     * Any exception, such as an index past the end of a truncated array, is swallowed and gives
     * false. Fields whose tags are absent keep their earlier values, and those values still count
     * in comprobarNulos.
     */
    public boolean decode(byte[] dest) {
        boolean todoOk = false;

        try {
            todoOk = this.decodeASN(dest);

            //Si sigo siendo true, compruebo todos los nulos
            if (todoOk == true)
                todoOk = comprobarNulos();
        } catch (Exception e) {
        }

        return todoOk;
    }

    private boolean decodeASN(byte[] dest) {
        boolean todoOk = true;
        int off = 6;// SALTO LA CABECERA DEL MENSAJE
        int longitudMensaje;
        int offsetInicial;
        // A one-element list used as a shared cursor. Each field decoder and bypassTag advances
        // index 0, and the loop reads it back after each call.
        ArrayList<Integer> offset = new ArrayList<>();
        offset.add(off);
        // Boxed copy of the input. Integer fields decode from it, and string fields decode from
        // the original array.
        Byte dest1[] = new Byte[dest.length];
        for (int i = 0; i < dest.length; i++)
            dest1[i] = dest[i];

        longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);
        // The loop stops once the cursor reaches offsetInicial plus the decoded length, so the
        // fields fill exactly that many bytes after the length.
        offsetInicial = offset.get(0).intValue();

        while (offset.get(0).intValue() < longitudMensaje + offsetInicial) {
            todoOk = true;
            // This read throws ArrayIndexOutOfBoundsException if the declared length runs past the
            // array, and decode turns that into false.
            byte tag = dest[offset.get(0).intValue()];

            // Advance past the tag so the field decoder starts just after it.
            offset.set(0, offset.get(0).intValue() + 1);

            // Fields may arrive in any order, and a field is decoded each time its tag appears.
            switch (tag) {
                case ID_NOTIF_TAG:
                    todoOk = _idNotif.decode(dest1, offset);
                    break;
                case TIPO_NOTIF_TAG:
                    todoOk = _tipoNotif.decode(dest1, offset);
                    break;
                case MENSAJE_TAG:
                    todoOk = _mensaje.decode(dest, offset);
                    break;
                case FECHA_TAG:
                    todoOk = _fecha.decode(dest, offset);
                    break;
                case MAS_DATOS_TAG:
                    todoOk = _masDatos.decode(dest, offset);
                    break;
                case ALIAS_TAG:
                    todoOk = _alias.decode(dest, offset);
                    break;
                case FOTO_TAG:
                    todoOk = _foto.decode(dest, offset);
                    break;
                case NOMBRE_TAG:
                    todoOk = _nombre.decode(dest, offset);
                    break;
                case APELLIDOS_TAG:
                    todoOk = _apellidos.decode(dest, offset);
                    break;
                case PERFIL_VISIBLE_TAG:
                    todoOk = _perfilVisible.decode(dest1, offset);
                    break;
                case ID_SALA_DESDE_TAG:
                    todoOk = _idSalaDesde.decode(dest1, offset);
                    break;
                default:
                    ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
                    break;
            }

            // Stop at the first field that fails to decode. Fields decoded before it keep their
            // new values.
            if (!todoOk)
                break;
        }

        return todoOk;
    }

    private boolean comprobarNulos() {
        // Requires all eleven fields to be set: no integer may be Integer.MIN_VALUE and no string
        // may be null.
        if (_idNotif.getValorEntero() != Integer.MIN_VALUE && _tipoNotif.getValorEntero() != Integer.MIN_VALUE && _mensaje.getValorString() != null && _fecha.getValorString() != null && _masDatos.getValorString() != null && _alias.getValorString() != null && _foto.getValorString() != null && _nombre.getValorString() != null && _apellidos.getValorString() != null && _perfilVisible.getValorEntero() != Integer.MIN_VALUE && _idSalaDesde.getValorEntero() != Integer.MIN_VALUE)
            return true;
        else
            return false;
    }
}
