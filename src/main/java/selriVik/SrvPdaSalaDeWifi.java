/*
 * Serializes and deserializes a wifi room record with an id, a name, start and end times, a paid
 * flag, a description, a client name, a photo and a style number, using tag-length-value encoding.
 * Times and the boolean are turned into integers through Conversiones on input, and the times can
 * be read back as Date. encode writes each holder under tags 0x80–0x89 inside an outer 0xB1 tag.
 * decode steps a shared offset list past a 6-byte header, dispatches each tag to the holder that
 * owns it, and finally requires every field to be set.
 */
package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import java.util.ArrayList;
import java.util.Date;

public class SrvPdaSalaDeWifi
{

  /**
   * Tags are compared one by one in an if chain in decodeASN, not a switch. If two tags shared a
   * value this would still compile, and the earlier branch would take every occurrence.
   */
  private final byte ID_SALA_TAG = (byte) 0x80;
  private final byte NOMBRE_TAG = (byte) 0x81;
  private final byte HORA_INICIO_TAG = (byte) 0x82;
  private final byte HORA_FIN_TAG = (byte) 0x83;
  private final byte ES_DE_PAGO_TAG = (byte) 0x84;
  private final byte DESCRIPCION_TAG = (byte) 0x85;
  private final byte NOMBRE_CLIENTE_TAG = (byte) 0x86;
  private final byte FOTO_SALA_TAG = (byte) 0x87; 
  private final byte ESTILO_TAG = (byte) 0x89;

  private VariableEntero idSala;
  private VariableString nombre;
  /**
   * The times and the paid flag are stored as integers, whatever Conversiones produces from a Date
   * or a boolean, and travel in integer holders.
   */
  private VariableEntero horaInicio;
  private VariableEntero horaFin;
  private VariableEntero esDePago;
  private VariableString descripcion;
  private VariableString nombreCliente;
  private VariableString fotoSala;
  private VariableEntero estilo;

  /**
   * Constructor vacío.
   */
  public SrvPdaSalaDeWifi()
  {
    idSala = new VariableEntero();
    nombre = new VariableString();
    horaInicio = new VariableEntero();
    horaFin = new VariableEntero();
    esDePago = new VariableEntero();
    descripcion = new VariableString();
    nombreCliente = new VariableString();
    fotoSala = new VariableString();
    estilo = new VariableEntero();
  }

  public SrvPdaSalaDeWifi(int pIdSala, String pNombre, 
      Date pHoraInicio, Date pHoraFin, boolean pEsDePago,
      String pDesc, String pNombreCli, String pFotoSala, 
      int pEstilo)
  {
    idSala = new VariableEntero();
    nombre = new VariableString();
    horaInicio = new VariableEntero();
    horaFin = new VariableEntero();
    esDePago = new VariableEntero();
    descripcion = new VariableString();
    nombreCliente = new VariableString();
    fotoSala = new VariableString();
    estilo = new VariableEntero();
    
    idSala.setValorEntero(pIdSala);
    nombre.setValorString(pNombre);
    // Start and end are stored as the integers returned by convertirHoraAEntero. getHoraInicio
    // returns that integer, while getHoraInicioDateTime converts it back to a Date.
    horaInicio.setValorEntero(Conversiones.convertirHoraAEntero(pHoraInicio));
    horaFin.setValorEntero(Conversiones.convertirHoraAEntero(pHoraFin));
    esDePago.setValorEntero(Conversiones.convertirBoolAEntero(pEsDePago));
    descripcion.setValorString(pDesc);
    nombreCliente.setValorString(pNombreCli);
    fotoSala.setValorString(pFotoSala);
    estilo.setValorEntero(pEstilo);
  }

  public int getIdSala()
  {
    return idSala.getValorEntero();
  }

  public String getNombre()
  {
    return nombre.getValorString();
  }

  public int getHoraInicio()
  {
    return horaInicio.getValorEntero();
  }

  public int getHoraFin()
  {
    return horaFin.getValorEntero();
  }

  /**
   * Returns the integer form of the paid flag as produced by convertirBoolAEntero, not a boolean.
   */
  public int getEsDePago()
  {
    return esDePago.getValorEntero();
  }

  public String getDescripcion()
  {
    return descripcion.getValorString();
  }

  public String getNombreCliente()
  {
    return nombreCliente.getValorString();
  }
  
  public String getFotoSala()
  {
    return fotoSala.getValorString();
  }
  
  public Date getHoraInicioDateTime()
  {
    // Converts the stored integer back through Conversiones. If decode failed or never ran, the
    // value passed here may be the unset marker.
    return Conversiones.convertirEnteroAHora(horaInicio.getValorEntero());
  }

  public Date getHoraFinDateTime()
  {
    return Conversiones.convertirEnteroAHora(horaFin.getValorEntero());
  }
  
  public int getEstilo()
  {
    return estilo.getValorEntero();
  }
  
  /**
   * Método que inicializa todos los datos.
   * 
   * @param pIdSala
   * @param pNombre
   * @param pHoraInicio
   * @param pHoraFin
   * @param pEsDePago
   * @param pDesc
   * @param pNombreCli
   * @param pFotoSala
   * @param pEstilo
   */
  public void inicializar(int pIdSala, String pNombre,
      Date pHoraInicio, Date pHoraFin, boolean pEsDePago,
      String pDesc, String pNombreCli, String pFotoSala,
      int pEstilo)
  {
    // Overwrites every existing holder with the same conversions the full constructor uses.
    idSala.setValorEntero(pIdSala);
    nombre.setValorString(pNombre);
    horaInicio.setValorEntero(Conversiones.convertirHoraAEntero(pHoraInicio));
    horaFin.setValorEntero(Conversiones.convertirHoraAEntero(pHoraFin));
    esDePago.setValorEntero(Conversiones.convertirBoolAEntero(pEsDePago));
    descripcion.setValorString(pDesc);
    nombreCliente.setValorString(pNombreCli);
    fotoSala.setValorString(pFotoSala);
    estilo.setValorEntero(pEstilo);
  }
  
  /**
   * Codifica el mensaje con todos sus datos.
   * 
   * @return Mensaje codificado, o null si no hay nada que codificar
   */
  public byte[] encode()
  {
    ArrayList<Byte> dest = new ArrayList<Byte>();
    byte[] destCod = null;

    // Fields are appended in tag order, 0x80 to 0x87 and then 0x89. decodeASN dispatches on each
    // tag, so it does not rely on this order.
    idSala.encode(dest, ID_SALA_TAG);
    nombre.encode(dest, NOMBRE_TAG);
    horaInicio.encode(dest, HORA_INICIO_TAG);
    horaFin.encode(dest, HORA_FIN_TAG);
    esDePago.encode(dest, ES_DE_PAGO_TAG);
    descripcion.encode(dest, DESCRIPCION_TAG);
    nombreCliente.encode(dest, NOMBRE_CLIENTE_TAG);
    fotoSala.encode(dest, FOTO_SALA_TAG);
    estilo.encode(dest, ESTILO_TAG);
    
    if(dest.size()!=0)
    {
      // Wraps the fields under the outer tag 0xB1 and their total length, but only when some bytes
      // were written; otherwise null is returned.
      ASNPrimitivesTypesDecoder.addTagAndLength(
          dest,
        (byte) 0xB1);
      
      destCod = Conversiones.convertirListaArray(dest);
      dest.clear();
    }
    
    return destCod;
  }
  
  /**
   * Hands the possibly null result of encode to CabeceraMensaje together with the message number.
   */
  public byte[] encodeConNumeroDeMensaje(int numMensaje){
	  byte[] dest = encode();
	  return CabeceraMensaje.anadirNumMensajeAMensaje(dest, numMensaje);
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
    // The body begins after a 6-byte header, and its BER length is read starting at index 6.
    int off = 6; // Se salta la 'cabecera' de la longitud real del mensaje
    // This one-element list serves as a mutable cursor that is shared with every holder's decode,
    // each of which moves it past what it read.
    ArrayList<Integer> offset = new ArrayList<Integer>();

    offset.add(off);

    // Obtener el tamaño del mensaje
    int longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(dest,
        offset);
    // Obtener el offset con el que hay que trabajar
    int offsetInicial = offset.get(0);

    // Copia en Byte[] para decodificar los enteros
    Byte[] dest1 = new Byte[dest.length];
    // Integer holders take a boxed Byte[] and string holders take byte[]. Both copies keep the
    // same indexes, so one cursor serves both.
    for (int i = 0; i < dest.length; i++)
    {
      dest1[i] = dest[i];
    }

    // The loop ends once the cursor passes the body's end, offsetInicial plus longitudMensaje. For
    // example, with 9 and 40 it stops when the cursor reaches 49.
    while (offset.get(0) < longitudMensaje + offsetInicial)
    {
      // Reset on each pass so that a skipped unknown tag does not carry a stale false forward.
      todoOk = true;
      byte tag = dest[offset.get(0)];
      // The tag byte is consumed here, so each holder's decode starts at the length byte.
      offset.set(0, offset.get(0) + 1);

      if (tag == ID_SALA_TAG)
      {
        todoOk = idSala.decode(dest1, offset);
      }
      else if (tag == NOMBRE_TAG)
      {
        todoOk = nombre.decode(dest, offset);
      }
      else if (tag == HORA_INICIO_TAG)
      {
        todoOk = horaInicio.decode(dest1, offset);
      }
      else if (tag == HORA_FIN_TAG)
      {
        todoOk = horaFin.decode(dest1, offset);
      }
      else if (tag == ES_DE_PAGO_TAG)
      {
        todoOk = esDePago.decode(dest1, offset);
      }
      else if (tag == DESCRIPCION_TAG)
      {
        todoOk = descripcion.decode(dest, offset);
      }
      else if (tag == NOMBRE_CLIENTE_TAG)
      {
        todoOk = nombreCliente.decode(dest, offset);
      }
      else if (tag == FOTO_SALA_TAG)
      {
        todoOk = fotoSala.decode(dest, offset);
      }
      else if (tag == ESTILO_TAG)
      {
        todoOk = estilo.decode(dest1, offset);
      }
      else
      {
        // Unrecognised tags are skipped whole, and fields that do not appear keep their previous
        // values.
        ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
      }

      // Decoding stops at the first holder that reports failure.
      if (!todoOk)
      {
        break;
      }
    }

    return todoOk;
  }
  
  /**
   * Método que decodifica el mensaje.
   * 
   * @param dest
   * @return true si el mensaje se decodificó y no le falta ningún dato
   */
  public boolean decode(byte[] dest)
  {
    // Starts as false, so any exception thrown while decoding, for example on a truncated array,
    // is swallowed and returned as false.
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
   * Comprueba si alguna de las variables es null, lo que indicaría
   * una deficiencia
   * 
   * @return
   */
  private boolean comprobarNulos()
  {
    // Integer.MIN_VALUE marks an unset integer and null marks an unset string, so decode succeeds
    // only if all nine fields hold values. Because holders are not cleared before decoding, a
    // reused object can pass with values from an earlier call.
    return (idSala.getValorEntero() != Integer.MIN_VALUE
            && nombre.getValorString() != null 
            && horaInicio.getValorEntero() != Integer.MIN_VALUE
            && horaFin.getValorEntero() != Integer.MIN_VALUE
            && esDePago.getValorEntero() != Integer.MIN_VALUE
            && descripcion.getValorString() != null
            && nombreCliente.getValorString() != null
            && fotoSala.getValorString() != null
            && estilo.getValorEntero() != Integer.MIN_VALUE);
  }
  
}
