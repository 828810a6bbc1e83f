/*
 * Holds one room's data as sixteen tagged values that it writes to and reads from a BER-style byte
 * message, plus a few plain fields that never enter the message. The constructors fill the tagged
 * values from a SalaRadio or from explicit arguments, and encode turns them into one block under
 * tag 0xB2. decode reads such a block back into this same instance and then checks that the
 * required fields arrived. Because every field lives in the instance, a value not present in an
 * incoming message keeps whatever it held before decode ran.
 */
package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import elbeTia.Enumerados;
import elbeTia.SalaRadio;

import java.util.ArrayList;
import java.util.Date;

public class SrvPdaDatosSala
{
   //Objeto para enviar los datos de una sala a un usuario (el Server manda esto a la PDA).
   
   private final byte NOMBRE_CLIENTE_TAG = (byte) 0x80, FOTO_SALA_TAG = (byte) 0x81, DESCRIPCION_TAG = (byte) 0x82, FOTO_CLIENTE_TAG = (byte) 0x83, FECHA_INI_TAG = (byte) 0x84, FECHA_FIN_TAG = (byte) 0x85,
         ESTILO_TAG = (byte) 0x86, ES_FAVORITA_TAG = (byte) 0x8A, ID_SALA_TAG = (byte) 0x93, NOMBRE_SALA_TAG = (byte) 0x9E,
         ES_DE_PAGO_TAG = (byte) 0x8B, LONGITUD_TAG = (byte) 0x9A, LATITUD_TAG = (byte) 0x91, TIEMPO_VISIBLE_TAG = (byte) 0x95, V_CONFIG_TAG = (byte) 0x98,
         DESC_LARGA_TAG = (byte) 0x99;

   /**
    * These five fields are local state only: neither encode nor decodeASN touches them, so they
    * never cross the wire.
    */
   private int distancia = 0;
   private boolean estaDisponible = false;
   private int numUsuarios = 0;
   private Enumerados.TipoCodigoQR tipoCodigoQr = Enumerados.TipoCodigoQR.SIN_QR;
   /**
    * Kept as a long beside the encoded tiempoVisible; getTiempoVisibleLong reads this value, while
    * encode sends only tiempoVisible.
    */
   private Long tiempoVisibleLong = 0L;
   
   /**
    * Each tagged field owns its value and its own encode/decode, so the class only has to pair
    * each one with its tag.
    */
   private VariableString nombreCliente;
   private VariableString fotoSala;
   private VariableString descripcion;
   private VariableString fotoCliente;
   private VariableEntero fechaIni;
   private VariableEntero fechaFin;
   private VariableEntero estilo;
   private VariableEntero esFavorita;
   private VariableEntero idSala;
   private VariableString nombreSala;
   private VariableEntero esDePago;
   private VariableEntero longitud;
   private VariableEntero latitud;
   private VariableEntero tiempoVisible;
   private VariableEntero vConfig;
   private VariableString descLarga;

   /**
    * Empty instance for decoding: all values stay at their wrappers' defaults until decode fills
    * them.
    */
   public SrvPdaDatosSala()
   {
	  
      nombreCliente = new VariableString();
      fotoSala = new VariableString();
      descripcion = new VariableString();
      fotoCliente = new VariableString();
      fechaIni = new VariableEntero();
      fechaFin = new VariableEntero();
      estilo = new VariableEntero();
      esFavorita = new VariableEntero();
      idSala = new VariableEntero();
      nombreSala = new VariableString();
      esDePago = new VariableEntero();
      longitud = new VariableEntero();
      latitud = new VariableEntero();
      tiempoVisible = new VariableEntero();
      vConfig = new VariableEntero();
      descLarga = new VariableString();
   }
   
   /**
    * Builds the outgoing record from a SalaRadio; fechaIni, fechaFin, estilo and tiempoVisible are
    * not set here and encode with their defaults, while the visible time goes only to
    * tiempoVisibleLong.
    */
   public SrvPdaDatosSala(SalaRadio sala)
   {
       nombreCliente = new VariableString();
       fotoSala = new VariableString();
       descripcion = new VariableString();
       fotoCliente = new VariableString();
       fechaIni = new VariableEntero();
       fechaFin = new VariableEntero();
       estilo = new VariableEntero();
       esFavorita = new VariableEntero();
       idSala = new VariableEntero();
       nombreSala = new VariableString();
       esDePago = new VariableEntero();
       longitud = new VariableEntero();
       latitud = new VariableEntero();
       tiempoVisible = new VariableEntero();
       vConfig = new VariableEntero();
       descLarga = new VariableString();

	   descripcion.setValorString(sala.getDescripcion());
	   nombreCliente.setValorString(sala.getNombreCliente());
       fotoSala.setValorString(sala.getFotoSala());
       // The client photo is not taken from the room; it is always the fixed text "S/F".
       fotoCliente.setValorString("S/F");

       if (sala.isEsFavorita())
           esFavorita.setValorEntero(1);
       else
           esFavorita.setValorEntero(0);
       // The room id is narrowed to int through intValue before it is stored.
       idSala.setValorEntero(sala.getIdSala().intValue());
       nombreSala.setValorString(sala.getNombre());
       esDePago.setValorEntero((sala.isEsDePago()) ? 1 : 0);
       longitud.setValorEntero(sala.getLongitud());
       latitud.setValorEntero(sala.getLatitud());
       tiempoVisibleLong = sala.getTiempoVisible();
       vConfig.setValorEntero(sala.getVersionConfig());
       // The long description is filled from the same getDescripcion value as the short one, so
       // both tags carry the same text.
       descLarga.setValorString(sala.getDescripcion());
       
       // Copied into the local-only fields; the PDA never receives these from encode.
       distancia = sala.getDistancia();
       estaDisponible = sala.isEstaDisponible();
       numUsuarios = sala.getNumUsuarios();
   }
   
   /**
    * Sets all sixteen tagged values from arguments; tipoCodigoQr stays SIN_QR and
    * tiempoVisibleLong stays 0.
    */
   public SrvPdaDatosSala(String pNombreCliente, String pFotoSala, String pDescripcion, String pFotoCliente, Date pFechaIni, Date pFechaFin,
		   int pEstilo, boolean pEsFavorita, int pIdSala, String pNombreSala, boolean pEsDePago, int pLongitud, int pLatitud, int pTiempoVisible,
		   int pVConfig, String pDescLarga)
   {
      nombreCliente = new VariableString();
      fotoSala = new VariableString();
      descripcion = new VariableString();
      fotoCliente = new VariableString();
      fechaIni = new VariableEntero();
      fechaFin = new VariableEntero();
      estilo = new VariableEntero();
      esFavorita = new VariableEntero();
      idSala = new VariableEntero();
      nombreSala = new VariableString();
      esDePago = new VariableEntero();
      longitud = new VariableEntero();
      latitud = new VariableEntero();
      tiempoVisible = new VariableEntero();
      vConfig = new VariableEntero();
      descLarga = new VariableString();

      nombreCliente.setValorString(pNombreCliente);
      fotoSala.setValorString(pFotoSala);
      descripcion.setValorString(pDescripcion);
      fotoCliente.setValorString(pFotoCliente);
      // If a date conversion throws, the exception is swallowed and that date, and fechaFin if
      // fechaIni failed first, keep their defaults; comprobarNulos on the receiving side then
      // rejects the message if those defaults are Integer.MIN_VALUE.
      try
      {
         fechaIni.setValorEntero(Conversiones.convertirFechaANumeroSinHora(pFechaIni));
         fechaFin.setValorEntero(Conversiones.convertirFechaANumeroSinHora(pFechaFin));
      }
      catch(Exception e){}
      estilo.setValorEntero(pEstilo);

      if (pEsFavorita)
          esFavorita.setValorEntero(1);
      else
          esFavorita.setValorEntero(0);
      idSala.setValorEntero(pIdSala);
      nombreSala.setValorString(pNombreSala);
      esDePago.setValorEntero(pEsDePago ? 1 : 0);
      longitud.setValorEntero(pLongitud);
      latitud.setValorEntero(pLatitud);
      tiempoVisible.setValorEntero(pTiempoVisible);
      vConfig.setValorEntero(pVConfig);
      descLarga.setValorString(pDescLarga);
   }

    /**
     * Same as the previous constructor but also records the QR type; an int visible time lands in
     * the encoded tiempoVisible field.
     */
    public SrvPdaDatosSala(String pNombreCliente, String pFotoSala, String pDescripcion, String pFotoCliente, Date pFechaIni, Date pFechaFin,
		   int pEstilo, boolean pEsFavorita, int pIdSala, String pNombreSala, boolean pEsDePago, int pLongitud, int pLatitud, int pTiempoVisible,
		   int pVConfig, String pDescLarga, Enumerados.TipoCodigoQR codigoQr)
   {
      nombreCliente = new VariableString();
      fotoSala = new VariableString();
      descripcion = new VariableString();
      fotoCliente = new VariableString();
      fechaIni = new VariableEntero();
      fechaFin = new VariableEntero();
      estilo = new VariableEntero();
      esFavorita = new VariableEntero();
      idSala = new VariableEntero();
      nombreSala = new VariableString();
      esDePago = new VariableEntero();
      longitud = new VariableEntero();
      latitud = new VariableEntero();
      tiempoVisible = new VariableEntero();
      vConfig = new VariableEntero();
      descLarga = new VariableString();

      nombreCliente.setValorString(pNombreCliente);
      fotoSala.setValorString(pFotoSala);
      descripcion.setValorString(pDescripcion);
      fotoCliente.setValorString(pFotoCliente);
      try
      {
         fechaIni.setValorEntero(Conversiones.convertirFechaANumeroSinHora(pFechaIni));
         fechaFin.setValorEntero(Conversiones.convertirFechaANumeroSinHora(pFechaFin));
      }
      catch(Exception e){}
      estilo.setValorEntero(pEstilo);

      if (pEsFavorita)
          esFavorita.setValorEntero(1);
      else
          esFavorita.setValorEntero(0);
      idSala.setValorEntero(pIdSala);
      nombreSala.setValorString(pNombreSala);
      esDePago.setValorEntero(pEsDePago ? 1 : 0);
      longitud.setValorEntero(pLongitud);
      latitud.setValorEntero(pLatitud);
      tiempoVisible.setValorEntero(pTiempoVisible);
      vConfig.setValorEntero(pVConfig);
      descLarga.setValorString(pDescLarga);

      tipoCodigoQr = codigoQr;
   }
    
    /**
     * Differs from the previous overload only by a long pTiempoVisible, which Java picks only when
     * a long argument is passed; that value goes to tiempoVisibleLong, so the encoded
     * tiempoVisible keeps its default.
     */
    public SrvPdaDatosSala(String pNombreCliente, String pFotoSala, String pDescripcion, String pFotoCliente, Date pFechaIni, Date pFechaFin,
    int pEstilo, boolean pEsFavorita, int pIdSala, String pNombreSala, boolean pEsDePago, int pLongitud, int pLatitud, long pTiempoVisible,
    int pVConfig, String pDescLarga, Enumerados.TipoCodigoQR codigoQr)
	{
	    nombreCliente = new VariableString();
	    fotoSala = new VariableString();
	    descripcion = new VariableString();
	    fotoCliente = new VariableString();
	    fechaIni = new VariableEntero();
	    fechaFin = new VariableEntero();
	    estilo = new VariableEntero();
	    esFavorita = new VariableEntero();
	    idSala = new VariableEntero();
	    nombreSala = new VariableString();
	    esDePago = new VariableEntero();
	    longitud = new VariableEntero();
	    latitud = new VariableEntero();
	    tiempoVisible = new VariableEntero();
	    vConfig = new VariableEntero();
	    descLarga = new VariableString();
	
	    nombreCliente.setValorString(pNombreCliente);
	    fotoSala.setValorString(pFotoSala);
	    descripcion.setValorString(pDescripcion);
	    fotoCliente.setValorString(pFotoCliente);
	    try
	    {
	       fechaIni.setValorEntero(Conversiones.convertirFechaANumeroSinHora(pFechaIni));
	       fechaFin.setValorEntero(Conversiones.convertirFechaANumeroSinHora(pFechaFin));
	    }
	    catch(Exception e){}
	    estilo.setValorEntero(pEstilo);
	
	    if (pEsFavorita)
	        esFavorita.setValorEntero(1);
	    else
	        esFavorita.setValorEntero(0);
	    idSala.setValorEntero(pIdSala);
	    nombreSala.setValorString(pNombreSala);
	    esDePago.setValorEntero(pEsDePago ? 1 : 0);
	    longitud.setValorEntero(pLongitud);
	    latitud.setValorEntero(pLatitud);
	    tiempoVisibleLong = pTiempoVisible;
	    vConfig.setValorEntero(pVConfig);
	    descLarga.setValorString(pDescLarga);
	
	    tipoCodigoQr = codigoQr;
	}

   public String getNombreUsuario(){return nombreCliente.getValorString();}
   public String getFotoSala(){return fotoSala.getValorString();}
   public String getDescripcion(){return descripcion.getValorString();}
   public String getFotoCliente(){return fotoCliente.getValorString();}
   /**
    * Dates travel as integers without a time part, so the Date returned here carries no time of
    * day.
    */
   public Date getFechaIni(){return Conversiones.convertirNumeroAFechaSinHora(fechaIni.getValorEntero());}
   public Date getFechaFin(){return Conversiones.convertirNumeroAFechaSinHora(fechaFin.getValorEntero());}
   public int getEstilo(){return estilo.getValorEntero();}
   /**
    * Only an exact 1 means true; a decoded 2 or the unset default both read as false.
    */
   public boolean  getEsFavorita(){return (esFavorita.getValorEntero() == 1);}
   public int getIdSala(){return idSala.getValorEntero();}
   public String getNombreSala(){return nombreSala.getValorString();}
   public boolean getEsDePago(){return  (esDePago.getValorEntero() == 1);}
   public int getLongitud(){return longitud.getValorEntero();}
   public int getLatitud(){return latitud.getValorEntero();}
   /**
    * Returns the encoded int value, not the one from tiempoVisibleLong; the SalaRadio constructor
    * and the long overload set only the latter.
    */
   public int getTiempoVisible(){return tiempoVisible.getValorEntero();}
   public int getVConfig(){return vConfig.getValorEntero();}
   public String getDescLarga(){return descLarga.getValorString();}
   
   /**
    * These getters expose the local-only fields, which hold 0/false on an instance built by
    * decoding.
    */
   public int getDistancia(){return distancia;}
   public boolean isEstaDisponible(){return estaDisponible;}
   public int getNumUsuarios(){return numUsuarios;}
   
   /**
    * Stores the flag as 1 or 0, the same form encode sends and getEsFavorita tests.
    */
   public void setEsFavorita(boolean favorita)
   {
      int i = (favorita==true)?1:0;
      esFavorita.setValorEntero(i);
      
   }
   public void setLatitud(int lat) {latitud.setValorEntero(lat);}
   public void setLongitud(int lo) {longitud.setValorEntero(lo);}
   public void setFotoSala(String foto){fotoSala.setValorString(foto);}
   public void setDistancia(int lo){distancia = lo;}
   public void setEstaDisponible(boolean disp){estaDisponible = disp;}
   
   public void setIdSala(int id){idSala.setValorEntero(id);}

   /**
    * SIN_QR unless one of the constructors that take a codigoQr was used.
    */
   public Enumerados.TipoCodigoQR getTipoCodQr()
   {
       return tipoCodigoQr;
   }

   public long getTiempoVisibleLong()
   {
       return tiempoVisibleLong;
   }
   
   /**
    * Writes the fields in a fixed order, each as tag plus length plus value, into one growing
    * list, then wraps the whole list under the outer tag.
    */
   public byte[] encode()
   {
      ArrayList<Byte> dest = new ArrayList<Byte>();
      byte[] destCod;
      
      // The order here sets the byte order of the message; decodeASN dispatches on tags, so it
      // does not depend on this order.
      nombreCliente.encode(dest, NOMBRE_CLIENTE_TAG);
      fotoSala.encode(dest, FOTO_SALA_TAG);
      descripcion.encode(dest, DESCRIPCION_TAG);
      fotoCliente.encode(dest, FOTO_CLIENTE_TAG);
      fechaIni.encode(dest, FECHA_INI_TAG);
      fechaFin.encode(dest, FECHA_FIN_TAG);
      estilo.encode(dest, ESTILO_TAG);
      esFavorita.encode(dest, ES_FAVORITA_TAG);
      idSala.encode(dest, ID_SALA_TAG);
      nombreSala.encode(dest, NOMBRE_SALA_TAG);
      esDePago.encode(dest, ES_DE_PAGO_TAG);
      longitud.encode(dest, LONGITUD_TAG);
      latitud.encode(dest, LATITUD_TAG);
      tiempoVisible.encode(dest, TIEMPO_VISIBLE_TAG);
      vConfig.encode(dest, V_CONFIG_TAG);
      descLarga.encode(dest, DESC_LARGA_TAG);
      // Returns null when the fields added no bytes at all.
      if(dest.size() == 0)
         destCod = null;
      else
      {
         // Adds the outer 0xB2 tag and the total length so a reader can find the end of the field
         // block.
         ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte) 0xB2);

         // The list is cleared after copying, so the returned array is the only copy of the
         // encoded bytes.
         destCod = Conversiones.convertirListaArray(dest);
         dest.clear();
      }

      return destCod;
   }
   
    /**
     * Adds the message number through CabeceraMensaje to the encoded block; a null from encode is
     * passed through to that call unchanged.
     */
    public byte[] encodeConNumeroDeMensaje(int numMensaje)
    {
    	byte[] destCod = encode();
        return CabeceraMensaje.anadirNumMensajeAMensaje(destCod, numMensaje);
    }
    
   /**
    * Walks the field block with a one-element list used as a shared cursor, which every decode
    * call moves past what it consumes.
    */
   private boolean decodeASN(byte[] dest)
   {
      // The cursor starts at byte 6 of the input; the length read there bounds the loop.
      int off = 6;
      ArrayList<Integer> offset = new ArrayList<Integer>();

      offset.add(off);
      // decodeBERLenght reads the block length and moves the cursor past it, so offsetInicial is
      // where the first field tag sits.
      int longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset); //Ignoramos el tag y la longitud inicial
      int offsetInicial = offset.get(0);
      byte tag;
      // Integer fields decode from a boxed Byte copy while string fields read the primitive array;
      // both share the same cursor, so positions stay in step.
      Byte[] dest1 = new Byte[dest.length];
      for(int i=0; i<dest.length;i++)
         dest1[i] = dest[i];
      boolean todoOk = true;
      // Stops at the end of the declared block, not of the array: with length 20 and offsetInicial
      // 8 the loop runs while the cursor is below 28, and any trailing bytes are ignored.
      while(offset.get(0) < longitudMensaje + offsetInicial)
      {
         todoOk = true;
         // One tag byte is read and skipped before dispatch, so each field decoder starts at its
         // length.
         tag = dest[offset.get(0)];
         offset.set(0, offset.get(0) + 1);

         switch(tag)
         {
            // A repeated tag simply overwrites the earlier value of that field.
            case NOMBRE_CLIENTE_TAG:
               todoOk = nombreCliente.decode(dest, offset);
               break;
            case FOTO_SALA_TAG:
               todoOk = fotoSala.decode(dest, offset);
               break;
            case DESCRIPCION_TAG:
               todoOk = descripcion.decode(dest, offset);
               break;
            case FOTO_CLIENTE_TAG:
               todoOk = fotoCliente.decode(dest, offset);
               break;
            case FECHA_INI_TAG:
               todoOk = fechaIni.decode(dest1, offset);
               break;
            case FECHA_FIN_TAG:
               todoOk = fechaFin.decode(dest1, offset);
               break;
            case ESTILO_TAG:
               todoOk = estilo.decode(dest1, offset);
               break;
            case ES_FAVORITA_TAG:
               todoOk = esFavorita.decode(dest1, offset);
               break;
            case ID_SALA_TAG:
               todoOk = idSala.decode(dest1, offset);
               break;
            case NOMBRE_SALA_TAG:
               todoOk = nombreSala.decode(dest, offset);
               break;
            case ES_DE_PAGO_TAG:
               todoOk = esDePago.decode(dest1, offset);
               break;
            case LONGITUD_TAG:
               todoOk = longitud.decode(dest1, offset);
               break;
            case LATITUD_TAG:
               todoOk = latitud.decode(dest1, offset);
               break;
            case TIEMPO_VISIBLE_TAG:
               todoOk = tiempoVisible.decode(dest1, offset);
               break;
            case V_CONFIG_TAG:
               todoOk = vConfig.decode(dest1, offset);
               break;
            case DESC_LARGA_TAG:
               todoOk = descLarga.decode(dest, offset);
               break;
            // Tags this class does not know are skipped, so newer senders can add fields without
            // breaking this reader.
            default:
               ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
         }
         // The first failing field ends the loop, leaving later fields with their earlier values.
         if (!todoOk)
            break;
      }
      // An empty block never enters the loop and returns true, leaving the required-field check to
      // decide.
      return todoOk;
   }
   /**
    * Any exception while parsing, such as a read past the array end on truncated input, is caught
    * and reported as false.
    */
   public boolean decode(byte[] dest)
   {
      boolean todoOk = false;
      try
      {
         todoOk = decodeASN(dest);
         if(todoOk)
            todoOk = comprobarNulos();
      }
      catch(Exception e){}
      return todoOk;
   }

   /**
    * Only the first eight fields are required; id, name, price flag, position, times, config and
    * long description may be missing.
    */
   private boolean comprobarNulos()
   {
      // A string counts as missing when null and an integer when it equals Integer.MIN_VALUE, so a
      // sender must not use that value for a real date, style or favourite flag.
      return ((nombreCliente.getValorString() != null) && (fotoSala.getValorString() != null) && (descripcion.getValorString() != null)
         && (fotoCliente.getValorString() != null) && (fechaIni.getValorEntero() != Integer.MIN_VALUE) && (fechaFin.getValorEntero() != Integer.MIN_VALUE)
         && (estilo.getValorEntero() != Integer.MIN_VALUE) && (esFavorita.getValorEntero() != Integer.MIN_VALUE));
   }

}
