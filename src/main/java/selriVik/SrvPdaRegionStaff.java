/*
 * Serializes and deserializes a room record made of three integer identity and position fields, an
 * integer radius and four text fields, using tag-length-value encoding. Each value sits in a
 * VariableEntero or VariableString holder that writes itself under a per-field tag, and encode
 * wraps all of them under the outer tag 0x76. decode moves a one-element offset list through the
 * bytes after a 6-byte header and hands each tag to the holder that owns it. It then rejects the
 * message if any field is still unset.
 */
package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import java.util.ArrayList;

public class SrvPdaRegionStaff
{

  /**
   * These tag bytes are written by encode and matched by decodeASN. Because they are final fields
   * with constant initializers, they are constant expressions and can serve as switch case labels,
   * so two tags with the same value would not compile.
   */
  private final byte ID_SALA_TAG = (byte) 0x82;
  private final byte NOMBRE_TAG = (byte) 0x8A;
  private final byte FOTO_SALA_TAG = (byte) 0x8C;
  private final byte FOTO_FONDO_TAG = (byte) 0x81;
  private final byte DESCRIPCION_TAG = (byte) 0x87;

  private final byte LONGITUD_TAG = (byte) 0x8D;
  private final byte LATITUD_TAG = (byte) 0x84;
  private final byte RADIO_TAG = (byte) 0x88;

  /**
   * Every value lives in a holder object that is created once and then overwritten, never
   * replaced, by modificarDatos and decode.
   */
  private VariableEntero idSala;
  private VariableString _nombre;
  private VariableString _fotoSala;
  private VariableString _fotoFondo;
  private VariableString _descripcion;

  private VariableEntero longitud;
  private VariableEntero latitud;
  private VariableEntero radio;

  /**
   * Constructor vacío.
   */
  public SrvPdaRegionStaff()
  {
    idSala = new VariableEntero();
    _nombre = new VariableString();
    _fotoSala = new VariableString();
    _fotoFondo = new VariableString();
    _descripcion = new VariableString();
    longitud = new VariableEntero();
    latitud = new VariableEntero();
    radio = new VariableEntero();
  }

  public SrvPdaRegionStaff(int pIdSala, String pNombreSala,
      String pFotoSala, String pFotoFondo, String pDescripcion,
      int pLongitud, int pLatitud, int pRadio)
  {
    idSala = new VariableEntero();
    _nombre = new VariableString();
    _fotoSala = new VariableString();
    _fotoFondo = new VariableString();
    _descripcion = new VariableString();
    longitud = new VariableEntero();
    latitud = new VariableEntero();
    radio = new VariableEntero();

    // Sets values on the holders that were just created, so the object can be encoded right away.
    idSala.setValorEntero(pIdSala);
    _nombre.setValorString(pNombreSala);
    _fotoSala.setValorString(pFotoSala);
    _fotoFondo.setValorString(pFotoFondo);
    _descripcion.setValorString(pDescripcion);
    longitud.setValorEntero(pLongitud);
    latitud.setValorEntero(pLatitud);
    radio.setValorEntero(pRadio);
  }

  public int getIdSala()
  {
    return idSala.getValorEntero();
  }

  public String getNombre()
  {
    return _nombre.getValorString();
  }

  public String getFotoSala()
  {
    return _fotoSala.getValorString();
  }

  public String getFotoFondo()
  {
    return _fotoFondo.getValorString();
  }

  public String getDescripcion()
  {
    return _descripcion.getValorString();
  }

  public int getLongitud()
  {
    return longitud.getValorEntero();
  }

  public int getLatitud()
  {
    return latitud.getValorEntero();
  }

  public int getRadio()
  {
    return radio.getValorEntero();
  }

  /**
   * Modifica los datos.
   * 
   */
  public void modificarDatos(int pIdSala, String pNombreSala,
      String pFotoSala, String pFotoFondo, String pDescripcion,
      int pLongitud, int pLatitud, int pRadio)
  {
    // Overwrites every holder in place, so a later encode reflects only these values.
    idSala.setValorEntero(pIdSala);
    _nombre.setValorString(pNombreSala);
    _fotoSala.setValorString(pFotoSala);
    _fotoFondo.setValorString(pFotoFondo);
    _descripcion.setValorString(pDescripcion);
    longitud.setValorEntero(pLongitud);
    latitud.setValorEntero(pLatitud);
    radio.setValorEntero(pRadio);
  }

  /**
   * Appends the fields in a fixed order: id, coordinates, radius, then strings. decodeASN
   * dispatches on each tag, so it does not depend on this order.
   */
  private byte[] encode()
  {
    ArrayList<Byte> dest = new ArrayList<Byte>();

    // Codificar.
    idSala.encode(dest, ID_SALA_TAG);
    longitud.encode(dest, LONGITUD_TAG);
    latitud.encode(dest, LATITUD_TAG);
    radio.encode(dest, RADIO_TAG);
    _nombre.encode(dest, NOMBRE_TAG);
    _fotoSala.encode(dest, FOTO_SALA_TAG);
    _fotoFondo.encode(dest, FOTO_FONDO_TAG);
    _descripcion.encode(dest, DESCRIPCION_TAG);
    
    byte[] destCod = null;

    // The outer tag 0x76 and the total length are added only if some field produced bytes;
    // otherwise encode returns null.
    if(dest.size()!=0)
    {
      // Codificamos el mensaje completo
      ASNPrimitivesTypesDecoder.addTagAndLength(
           dest,
          (byte) 0x76);
   
      // A partir de aqui convertir a un Byte[] y devolverlo en el metodo
      destCod = Conversiones.convertirListaArray(dest);
      dest.clear();
    }
    return destCod;
  }
  
  /**
   * The result of encode, which can be null, goes straight to CabeceraMensaje together with the
   * message number.
   */
  public byte[] encodeConNumeroDeMensaje(int numMensaje){
	  byte[] dest = encode();
	  return CabeceraMensaje.anadirNumMensajeAMensaje(dest, numMensaje);
  }

  /**
   * Método que decodifica el mensaje.
   * 
   * @param dest
   * @return true si el mensaje se decodificó y no le falta ningún dato
   */
  public boolean decode(byte[] dest)
  {
    // Starts as false, so an exception anywhere in decoding, such as an index read past the end of
    // a short array, is swallowed and reported as false.
    boolean todoOk = false;
    
    try
    {
      todoOk = decodeASN(dest);
      
      if(todoOk)
      {
        todoOk = comprobarNulos();
      }
    }
    catch (Exception ex){}
    
    return todoOk;
  }
  
  /**
   * Realiza la decodificación ASN de los campos del mensaje.
   * 
   * @param dest
   * @return false si algún campo no se pudo decodificar
   */
  private boolean decodeASN(byte[] dest)
  {
    boolean todoOk = true;
    int off = 6; // Se salta la 'cabecera' de la longitud real del mensaje
    // This one-element list works as a mutable cursor that is shared with decodeBERLenght and
    // every holder's decode. Each of them moves offset.get(0) past the bytes it consumed.
    ArrayList<Integer> offset = new ArrayList<Integer>();

    offset.add(off);

    // Obtener el tamaño del mensaje
    int longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(dest,
        offset);
    // Obtener el offset con el que hay que trabajar
    int offsetInicial = offset.get(0);

    // Copia en Byte[] para decodificar los enteros
    Byte[] dest1 = new Byte[dest.length];
    // Integer holders decode from a boxed Byte[] and string holders from byte[]. Both arrays hold
    // the same bytes at the same indexes, so the cursor is valid for either.
    for (int i = 0; i < dest.length; i++)
    {
      dest1[i] = dest[i];
    }

    // Reads until the cursor reaches the end of the body. For example, if offsetInicial is 8 and
    // the length is 30, the loop stops once the cursor is 38 or more.
    while (offset.get(0) < longitudMensaje + offsetInicial)
    {
      // Reset on each pass, so a skipped unknown tag, which sets no flag, leaves the result true.
      todoOk = true;
      byte tag = dest[offset.get(0)];
      // Moves the cursor past the tag byte so that the holder's decode starts at the length.
      offset.set(0, offset.get(0) + 1);

      switch (tag)
      {     
        case FOTO_SALA_TAG:
          todoOk = _fotoSala.decode(dest, offset);
          break;
        case FOTO_FONDO_TAG:
          todoOk = _fotoFondo.decode(dest, offset);
          break;
        case NOMBRE_TAG:
          todoOk = _nombre.decode(dest, offset);
          break;
        case DESCRIPCION_TAG:
          todoOk = _descripcion.decode(dest, offset);
          break;
        case ID_SALA_TAG:
          todoOk = idSala.decode(dest1, offset);
          break;
        case LONGITUD_TAG:
          todoOk = longitud.decode(dest1, offset);
          break;
        case LATITUD_TAG:
          todoOk = latitud.decode(dest1, offset);
          break;
        case RADIO_TAG:
          todoOk = radio.decode(dest1, offset);
          break;
        default:
          // An unknown tag is skipped. A field that never appears keeps whatever value its holder
          // already had.
          ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
      }

      // Stops at the first field that fails, and decodeASN returns false.
      if (!todoOk)
      {
        break;
      }
    }

    return todoOk;
  }

  /**
   * Comprueba si alguna de las variables es null, lo que indicaría
   * una deficiencia
   * 
   * @return
   */
  private boolean comprobarNulos()
  {
    // Integer.MIN_VALUE marks an unset integer and null marks an unset string. decodeASN does not
    // reset the holders, so on a reused object a field missing from the message can pass this
    // check with an earlier value.
    return (idSala.getValorEntero() != Integer.MIN_VALUE
        && _nombre.getValorString() != null
        && _fotoSala.getValorString() != null
        && _fotoFondo.getValorString() != null
        && _descripcion.getValorString() != null
        && latitud.getValorEntero() != Integer.MIN_VALUE
        && longitud.getValorEntero() != Integer.MIN_VALUE
        && radio.getValorEntero() != Integer.MIN_VALUE);
  }
  
}
