/*
 * Holds nine values, five strings and four integers, plus a codError that never travels, and
 * converts them to and from a tagged message. The full constructor fills every holder, the error
 * constructor fills only five with placeholders, and encode appends each holder under its own
 * context tag before wrapping the lot in an outer 0xB6 tag and length. decode reads tags from byte
 * 6 onward into the holders of an instance built with the no-argument constructor, and fails if
 * any of the nine values is missing. Boolean values travel as 1 or 0 and the getters compare them
 * with 1.
 */
package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import elbeTia.Enumerados;

import java.util.ArrayList;

public class SrvPdaDatosUsuario {
    /**
     * Context tags matched by decodeASN; the values are not contiguous and encode writes them in
     * an order that differs from their numeric order, which is fine because decoding dispatches by
     * tag.
     */
    private final byte ALIAS_TAG = (byte)0x80;
    private final byte FOTO_TAG = (byte)0x81;
    private final byte NOMBRE_TAG = (byte)0x82;
    private final byte APELLIDOS_TAG = (byte)0x83;
    private final byte MOSTRAR_NOMBRE_TAG = (byte)0x85;
    private final byte TIPO_PERFIL_VISIBLE_TAG = (byte)0x89;
    private final byte ACTIVADO_TAG = (byte)0x87;
    private final byte TIEMPO_REST_SIN_ACTIV_TAG = (byte)0x8C;
    private final byte EMAIL_TAG = (byte)0x8E;
    
    private VariableString alias;
    private VariableString foto;
    private VariableString nombre;
    private VariableString apellidos;
    private VariableEntero  mostrarNombre;
    private VariableEntero  tipoPerfilVisible;
    private VariableEntero  activado;
    private VariableEntero  tiempoRestEnMin;
    private VariableString email;
    
    /**
     * Public error code set only by the error constructor; encode and decode never read or write
     * it, so it does not appear in the message.
     */
    public long codError;
    
    /**
     * Leaves all holders unset for decode to fill.
     */
    public SrvPdaDatosUsuario()
    {
        alias = new VariableString();
        foto = new VariableString();
        nombre = new VariableString();
        apellidos = new VariableString();
        mostrarNombre = new VariableEntero();
        tipoPerfilVisible = new VariableEntero();
        activado = new VariableEntero();
        tiempoRestEnMin = new VariableEntero();
        email = new VariableString();
    }
    
    /**
     * Builds a placeholder carrying an error code: alias, nombre and apellidos are empty, foto is
     * the literal S/F and mostrarNombre is 0, while tipoPerfilVisible, activado, tiempoRestEnMin
     * and email are not assigned here.
     */
    public SrvPdaDatosUsuario(long error)
    {
        codError = error;
        alias = new VariableString();
        foto = new VariableString();
        nombre = new VariableString();
        apellidos = new VariableString();
        mostrarNombre = new VariableEntero();
        tipoPerfilVisible = new VariableEntero();
        activado = new VariableEntero();
        tiempoRestEnMin = new VariableEntero();
        email = new VariableString();
        
        alias.setValorString("");
        foto.setValorString("S/F");
        nombre.setValorString("");
        apellidos.setValorString("");
        mostrarNombre.setValorEntero(0);
    }
    
    public SrvPdaDatosUsuario(String pAlias,
                           String pFoto,
                           String pNombre,
                           String pApellidos,
                     boolean pMostrarNombre,
                           int pTipoPerfilVisible,
                     boolean pActivado,
                           int pTiempoRestEnMin,
                           String pEmail)
    {
        alias = new VariableString();
        foto = new VariableString();
        nombre = new VariableString();
        apellidos = new VariableString();
        mostrarNombre = new VariableEntero();
        tipoPerfilVisible = new VariableEntero();
        activado = new VariableEntero();
        tiempoRestEnMin = new VariableEntero();
        email = new VariableString();
        
        alias.setValorString(pAlias);
        foto.setValorString(pFoto);
        nombre.setValorString(pNombre);
        apellidos.setValorString(pApellidos);
        // Booleans are stored as 1 or 0, and getMostrarNombre and getActivado turn them back by
        // comparing with 1.
        if (pMostrarNombre)
            mostrarNombre.setValorEntero(1);
        else
            mostrarNombre.setValorEntero(0);
        
        tipoPerfilVisible.setValorEntero(pTipoPerfilVisible);
        if (pActivado)
            activado.setValorEntero(1);
        else
            activado.setValorEntero(0);
        
        tiempoRestEnMin.setValorEntero(pTiempoRestEnMin);
        email.setValorString(pEmail);
    }
    
    public String getAlias()
    { return alias.getValorString();}
    
    public String getFoto()
    { return foto.getValorString();}
    
    public String getNombre()
    { return nombre.getValorString();}
    
    public String getApellidos()
    { return apellidos.getValorString();}
    
    /**
     * True only for exactly 1, so 0 or any other stored number reads as false.
     */
    public boolean getMostrarNombre()
    { return mostrarNombre.getValorEntero() == 1;}
    
    /**
     * Falls back to the SIN_PERFIL value only when reading the holder throws; any stored number,
     * in range or not, is returned unchecked.
     */
    public int getTipoPerfilVisible()
    { int tipo = Enumerados.TipoPerfil.SIN_PERFIL.valor;
        try {
        tipo = tipoPerfilVisible.getValorEntero();} catch (Exception e) {}
        return tipo;
    }
        
    public boolean getActivado()
    { return activado.getValorEntero() == 1;}
    
    public int getTiempoRestSinActivEnMin()
    { return tiempoRestEnMin.getValorEntero();}
    
    public String getEmail()
    { return email.getValorString();}
    
    public byte[] encode()
    {byte[] destCod;
        // Fields go out in this fixed order, which decodeASN does not depend on since it matches
        // tags.
        ArrayList<Byte> dest = new ArrayList<Byte>();
        
        alias.encode(dest, ALIAS_TAG);
        foto.encode(dest, FOTO_TAG);
        nombre.encode(dest, NOMBRE_TAG);
        apellidos.encode(dest, APELLIDOS_TAG);
        mostrarNombre.encode(dest, MOSTRAR_NOMBRE_TAG);
        tipoPerfilVisible.encode(dest, TIPO_PERFIL_VISIBLE_TAG);
        activado.encode(dest, ACTIVADO_TAG);
        tiempoRestEnMin.encode(dest, TIEMPO_REST_SIN_ACTIV_TAG);
        email.encode(dest, EMAIL_TAG);

        // With nothing appended the result is null rather than an empty framed message.
        if (dest.size() == 0)
            destCod = null;
        else {
            // Tag del mensaje
            ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte)0xB6);
            destCod = Conversiones.convertirListaArray(dest);
            dest.clear();
        }
        return destCod;
    }
    
    /**
     * Adds the message number through CabeceraMensaje to whatever encode returns, null included.
     */
    public byte[] encodeConNumeroDeMensaje(int numMensaje)
    {
        return CabeceraMensaje.anadirNumMensajeAMensaje(encode(),
                                                          numMensaje);
    }
    
    /**
     * Walks the fields that follow the length starting at byte 6, advancing a shared one-element
     * cursor list; each holder's decode moves that cursor past its own field.
     */
    private boolean decodeASN (byte[] dest)
    {boolean todoOk = true;
        int off = 6;

        // La longitud se lee a partir del byte 6
        ArrayList<Integer> offset = new ArrayList<Integer>();
        offset.add(off);

        int longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);
        // Fields are read while the cursor is below this position plus the decoded length; for
        // instance a cursor of 7 after the length and a length of 30 stop reading at 37.
        int offsetInicial = offset.get(0);
        // Integer holders read from this boxed copy, and string holders, email included, from the
        // primitive array.
        Byte[] datosBoxed = new Byte[dest.length];
        for (int i=0; i<dest.length; i++)
                  datosBoxed[i] = dest[i];      

        while (offset.get(0) < longitudMensaje + offsetInicial)
        {
            // The status is reset for every field, and the first holder that reports failure ends
            // the loop with false.
            todoOk = true;
            byte tag = dest[offset.get(0)];
            offset.set(0, offset.get(0) + 1);

            if (tag == ALIAS_TAG)
                todoOk = alias.decode(dest, offset);
            else if (tag == FOTO_TAG)
                todoOk = foto.decode(dest, offset);
            else if (tag == NOMBRE_TAG)
                todoOk = nombre.decode(dest, offset);
            else if (tag == APELLIDOS_TAG)
                todoOk = apellidos.decode(dest, offset);
            else if (tag == MOSTRAR_NOMBRE_TAG)
                todoOk = mostrarNombre.decode(datosBoxed, offset);
            else if (tag == TIPO_PERFIL_VISIBLE_TAG)
                todoOk = tipoPerfilVisible.decode(datosBoxed, offset);
            else if (tag == ACTIVADO_TAG)
                todoOk = activado.decode(datosBoxed, offset);
            else if (tag == TIEMPO_REST_SIN_ACTIV_TAG)
                 todoOk = tiempoRestEnMin.decode(datosBoxed, offset);
            else if (tag == EMAIL_TAG)
                 todoOk = email.decode(dest, offset);
            else {
                // Unknown tags are skipped, so a message with extra fields still decodes.
                ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
            }
            if (todoOk == false)
                break;
        }
        return todoOk;
    }
    
    /**
     * Exceptions such as reading past the end of a truncated buffer are swallowed and reported as
     * false; holders filled before the failure keep their new values.
     */
    public boolean decode (byte[] dest) {
        boolean todoOk = false;
        try {
            todoOk = decodeASN(dest);
            if (todoOk)
                todoOk = comprobarNulos();
        } catch (Exception e) {}
        return todoOk;
    }
    
    /**
     * Fails when any string is still null or any integer still equals Integer.MIN_VALUE, so all
     * nine values, email included, must have been present in the message or set earlier on this
     * instance.
     */
    private boolean comprobarNulos()
    {
        if (alias.getValorString() == null ||
            foto.getValorString() == null ||
            nombre.getValorString() == null ||
            apellidos.getValorString() == null ||
            mostrarNombre.getValorEntero() == Integer.MIN_VALUE ||
            tipoPerfilVisible.getValorEntero() == Integer.MIN_VALUE ||
            activado.getValorEntero() == Integer.MIN_VALUE ||
            tiempoRestEnMin.getValorEntero() == Integer.MIN_VALUE ||
            email.getValorString() == null)
            return false;
        else return true;
    }
}
