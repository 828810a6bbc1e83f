/*
 * Carries eight values, four strings and four integers, and turns them into a tagged message and
 * back. The sending side fills the values through the full constructor and calls encode or
 * encodeConNumeroDeMensaje, which append each value under its own context tag and wrap the result
 * in an outer 0xFC tag and length. The receiving side builds an empty instance and calls decode,
 * which reads tags from byte 6 onward into the matching holders and then rejects the message if
 * any value was never set. Dates and the favourite flag are stored as integers and turned back by
 * the getters.
 */
package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import java.util.ArrayList;
import java.util.Date;

public class SrvPdaDatosSalaConHtml {
    /**
     * Context tags for each field; decodeASN dispatches on these values and not on field order, so
     * each must stay distinct within the class.
     */
    private final byte NOMBRE_CLIENTE_TAG = (byte)0x81;
    private final byte FOTO_SALA_TAG = (byte)0x83;
    private final byte PAGINA_HTML_TAG = (byte)0x85;
    private final byte FOTO_CLIENTE_TAG = (byte)0x80;
    private final byte FECHA_INI_TAG = (byte)0x86;
    private final byte FECHA_FIN_TAG = (byte)0x82;
    private final byte ESTILO_TAG = (byte)0x84;
    private final byte ES_FAVORITA_TAG = (byte)0x8A;
    
    private VariableString nombreCliente;
    private VariableString fotoSala;
    private VariableString paginaHtml;
    private VariableString fotoCliente;
    private VariableEntero fechaIni;
    private VariableEntero fechaFin;
    private VariableEntero estilo;
    private VariableEntero esFavorita;
    
    /**
     * Leaves every holder unset, ready for decode, which then fails in comprobarNulos unless all
     * eight values arrive in the message.
     */
    public SrvPdaDatosSalaConHtml()
    {
        nombreCliente = new VariableString();
        fotoSala = new VariableString();
        paginaHtml = new VariableString();
        fotoCliente = new VariableString();
        fechaIni = new VariableEntero();
        fechaFin = new VariableEntero();
        estilo = new VariableEntero();
        esFavorita = new VariableEntero();
    }
    
    public SrvPdaDatosSalaConHtml(String pNombreCliente,
                                    String pFotoSala,
                                    String pPaginaHtml,
                                    String pFotoCliente,
                                  Date pFechaIni,
                                  Date pFechaFin,
                                   int pEstilo,
                                  boolean pEsFavorita)
    {
        nombreCliente = new VariableString();
        fotoSala = new VariableString();
        paginaHtml = new VariableString();
        fotoCliente = new VariableString();
        fechaIni = new VariableEntero();
        fechaFin = new VariableEntero();
        estilo = new VariableEntero();
        esFavorita = new VariableEntero();
        
        nombreCliente.setValorString(pNombreCliente);
        fotoSala.setValorString(pFotoSala);
        paginaHtml.setValorString(pPaginaHtml);
        fotoCliente.setValorString(pFotoCliente);
        // Dates are kept as integers produced by Conversiones, and getFechaIni and getFechaFin
        // rebuild a Date with the matching inverse call.
        fechaIni.setValorEntero(Conversiones.convertirFechaANumeroSinHora(pFechaIni));
        fechaFin.setValorEntero(Conversiones.convertirFechaANumeroSinHora(pFechaFin));
        estilo.setValorEntero(pEstilo);
        // The flag is stored as 1 or 0 so it can travel as an integer field.
        if (pEsFavorita)
            esFavorita.setValorEntero(1);
        else
            esFavorita.setValorEntero(0);
    }
    
    /**
     * Returns the nombreCliente value, the field encoded under NOMBRE_CLIENTE_TAG.
     */
    public String getNombreUsuario()
    {return nombreCliente.getValorString();}
    
    public String getFotoSala()
    {return fotoSala.getValorString();}
    
    public String getPaginaHtml()
    {return paginaHtml.getValorString();}
    
    public String getFotoCliente()
    {return fotoCliente.getValorString();}
    
    public Date getFechaIni()
    {return Conversiones.convertirNumeroAFechaSinHora(fechaIni.getValorEntero());}
    
    public Date getFechaFin()
    {return Conversiones.convertirNumeroAFechaSinHora(fechaFin.getValorEntero());}
    
    public int getEstilo()
    {return estilo.getValorEntero();}
        
    /**
     * True only when the stored integer is exactly 1; 0, any other number or a null holder gives
     * false.
     */
    public boolean getEsFavorita()
    { boolean favorita = true;
        if (esFavorita != null)
        {if (esFavorita.getValorEntero() != 1)
            favorita = false;}
        else
            favorita = false;
        
        return favorita;
    }
 
    public byte[] encode()
    {byte[] destCod;
        // Values are appended in this fixed order, which decodeASN does not rely on because it
        // matches by tag.
        ArrayList<Byte> dest = new ArrayList<Byte>();
        
        nombreCliente.encode(dest, NOMBRE_CLIENTE_TAG);
        fotoSala.encode(dest, FOTO_SALA_TAG);
        paginaHtml.encode(dest, PAGINA_HTML_TAG);
        fotoCliente.encode(dest, FOTO_CLIENTE_TAG);
        fechaIni.encode(dest, FECHA_INI_TAG);
        fechaFin.encode(dest, FECHA_FIN_TAG);
        estilo.encode(dest, ESTILO_TAG);
        esFavorita.encode(dest, ES_FAVORITA_TAG);
        
        // An empty list yields null instead of a framed message, so callers of encode must handle
        // null.
        if (dest.size() == 0)
            destCod = null;
        else {
            // Tag del mensaje
            ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte)0xFC);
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
     * Parses the tagged fields of dest using a one-element list as a shared cursor that each
     * holder's decode call advances past its own field.
     */
    private boolean decodeASN (byte[] dest)
    {boolean todoOk = true;
        int off = 6;

        // La longitud se lee a partir del byte 6
        ArrayList<Integer> offset = new ArrayList<Integer>();
        offset.add(off);

        int longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);
        // Fields are read while the cursor is below this position plus the decoded length; for
        // example a cursor of 7 after the length and a length of 40 stop reading at 47.
        int offsetInicial = offset.get(0);
        // Integer holders decode from this boxed copy, while string holders take the primitive
        // array; both move the same cursor.
        Byte[] datosBoxed = new Byte[dest.length];
        for (int i=0; i<dest.length; i++)
                  datosBoxed[i] = dest[i];      

        while (offset.get(0) < longitudMensaje + offsetInicial)
        {
            // The status is reset for each field and the loop stops at the first holder that
            // reports failure, returning false.
            todoOk = true;
            byte tag = dest[offset.get(0)];
            offset.set(0, offset.get(0) + 1);

            if (tag == NOMBRE_CLIENTE_TAG)
                todoOk = nombreCliente.decode(dest, offset);
            else if (tag == FOTO_SALA_TAG)
                todoOk = fotoSala.decode(dest, offset);
            else if (tag == PAGINA_HTML_TAG)
                todoOk = paginaHtml.decode(dest, offset);
            else if (tag == FOTO_CLIENTE_TAG)
                todoOk = fotoCliente.decode(dest, offset);
            else if (tag == FECHA_INI_TAG)
                 todoOk = fechaIni.decode(datosBoxed, offset);
            else if (tag == FECHA_FIN_TAG)
                 todoOk = fechaFin.decode(datosBoxed, offset);
            else if (tag == ESTILO_TAG)
                 todoOk = estilo.decode(datosBoxed, offset);
            else if (tag == ES_FAVORITA_TAG)
                 todoOk = esFavorita.decode(datosBoxed, offset);
            else {
                // Unknown tags are skipped rather than rejected, so extra fields in the message do
                // not stop the parse.
                ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
            }
            if (todoOk == false)
                break;
        }
        return todoOk;
    }
    
    /**
     * Any exception, such as an index past the end of a short buffer, is swallowed and reported as
     * false; holders decoded before the failure keep their new values.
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
     * Fails when any string is still null or any integer still equals Integer.MIN_VALUE, so every
     * field must have come in the message or been set earlier on this instance; a message with
     * length 0 passes decodeASN and is decided here.
     */
    private boolean comprobarNulos()
    {
        if (nombreCliente.getValorString() == null || fotoSala.getValorString() == null ||
            paginaHtml.getValorString() == null || fotoCliente.getValorString() == null ||
            fechaIni.getValorEntero() == Integer.MIN_VALUE || fechaFin.getValorEntero() == Integer.MIN_VALUE ||
            estilo.getValorEntero() == Integer.MIN_VALUE ||
            esFavorita.getValorEntero() == Integer.MIN_VALUE)
            return false;
        else return true;
    }
}
