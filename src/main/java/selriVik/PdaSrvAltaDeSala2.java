package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import java.util.ArrayList;
import java.util.Date;

/**
 * Message with fourteen tagged fields, wrapped in the outer tag ADh when encoded. Each field has
 * its own context tag from 80h to 8Dh. The decoder picks a field only by its tag byte, so every
 * tag must stay unique within this message.
 */
public class PdaSrvAltaDeSala2 {

	/** Las etiquetas de cada campo de este mensaje*/
	private final byte ID_CLIENTE_TAG = (byte)128; //80h  Tipo id Cliente(Entero)
	private final byte NOMBRE_TAG = (byte)129; //81h   Tipo nombre (String)
	private final byte FECHA_INI_TAG = (byte)130;//82h    Tipo fecha·Inicio (entero)
	private final byte FECHA_FIN_TAG = (byte)131;//83h     Tipo fecha fin (entero)
	private final byte HORA_INI_TAG = (byte)132;//84h     Tipo Hora Inicio
	private final byte HORA_FIN_TAG = (byte)133;//85h    Tipo Hora fin
	private final byte ES_DE_PAGO_TAG = (byte)134;//86h   Tipo pago (booleano)
	private final byte FOTO_TAG =(byte) 135;//87h (String)
	private final byte DESCRIPCION_TAG = (byte) 136;//88h    Tipo descripción (String)
	private final byte DESCRIPCION_LARGA_TAG =(byte) 137;//89h    Tipo descripción larga (String)
	private final byte ESTILO_TAG = (byte) 138;//8Ah    Tipo estilo (entero)
	private final byte MAC_TAG = (byte) 139; //8Bh   MAC (String)
	private final byte LONGITUD_TAG= (byte) 140;   //8Ch (entero)
	private final byte LATITUD_TAG = (byte) 141;//8Dh (entero)

	
	/** Los campos que contiene este mensaje. */
	private VariableEntero   idCliente;          
	private VariableString    nombre;      
	private VariableEntero   fechaIni;       
	private VariableEntero   fechaFin;         
	private VariableEntero  horaIni;       
	private VariableEntero   horaFin;      
	private VariableEntero   esDePago;       
	private VariableString   foto;         
	private VariableString   descripcion;     
	private VariableString   descripcionLarga;           
	private VariableEntero   estilo;         
	private VariableString   mac;          
	private VariableEntero   longitud;        
	private VariableEntero  latitud;      
	
	/**
	 * Constructor por defecto
	 */
	public PdaSrvAltaDeSala2(){
		// Por defecto se construyen las variables con su valor a null
		idCliente = new VariableEntero();
		nombre = new VariableString();
		fechaIni = new VariableEntero();
		fechaFin = new VariableEntero();
		horaIni = new VariableEntero();
		horaFin = new VariableEntero();
		esDePago = new VariableEntero();
		foto = new VariableString();
		descripcion = new VariableString();
		descripcionLarga= new VariableString();
		estilo = new VariableEntero();
		mac = new VariableString();
		longitud = new VariableEntero();
		latitud = new VariableEntero();
				
	}// fin PdaSrvAltaDeSala2
	
	
	
	/**
	 * Constructor con el cual se puede inicializar el mensaje que
	 * se quiera enviar.
	 */
	public PdaSrvAltaDeSala2(
	int pIdCliente
	,String pNombre
	,Date pFechaIni
	,Date pFechaFin
	,Date pHoraIni
	,Date pHoraFin
	,boolean pEsDePago
	,String pFoto
	,String pDescripcion
	,String pDescLarga
	,int pEstilo
	,String pMac
	,int pLongitud
	,int pLatitud
	){
		
		// Por defecto se construyen las variables con su valor a null
		idCliente = new VariableEntero();
		nombre = new VariableString();
		fechaIni = new VariableEntero();
		fechaFin = new VariableEntero();
		horaIni = new VariableEntero();
		horaFin = new VariableEntero();
		esDePago = new VariableEntero();
		foto = new VariableString();
		descripcion = new VariableString();
		descripcionLarga= new VariableString();
		estilo = new VariableEntero();
		mac = new VariableString();
		longitud = new VariableEntero();
		latitud = new VariableEntero();
		
		//...Y se añaden los valores que se pasa al constructor.
		idCliente.setValorEntero(pIdCliente);
		nombre.setValorString(pNombre);
		// Dates and hours are stored as integers built by Conversiones. The getters apply the
		// reverse conversions, so each pair of calls must stay in step.
		fechaIni.setValorEntero(Conversiones.convertirFechaANumeroSinHora(pFechaIni));
		fechaFin.setValorEntero(Conversiones.convertirFechaANumeroSinHora(pFechaFin));
		horaIni.setValorEntero(Conversiones.convertirHoraAEntero(pHoraIni));
		horaFin.setValorEntero(Conversiones.convertirHoraAEntero(pHoraFin));
		// esDePago travels as an integer, 1 for true and 0 for false. getEsDePago reads only 1 as
		// true.
		if(pEsDePago)
			esDePago.setValorEntero(1);
		else
			esDePago.setValorEntero(0);
		foto.setValorString(pFoto);
		descripcion.setValorString(pDescripcion);
		descripcionLarga.setValorString(pDescLarga);
		estilo.setValorEntero(pEstilo);
		mac.setValorString(pMac);
		longitud.setValorEntero(pLongitud);
		latitud.setValorEntero(pLatitud);
		
	}
	
	
	// GETTERS
	
	public int getIdCliente() {
		return idCliente.getValorEntero();
	}

	public String getNombre() {
		return nombre.getValorString();
	}

	public Date getFechaIni() {
		return Conversiones.convertirNumeroAFechaSinHora(fechaIni.getValorEntero());
	}

	public Date getFechaFin() {
		return Conversiones.convertirNumeroAFechaSinHora(fechaFin.getValorEntero());
	}

	public Date getHoraIni() {
		return Conversiones.convertirEnteroAHora(horaIni.getValorEntero());
	}

	public Date getHoraFin() {
		return Conversiones.convertirEnteroAHora(horaFin.getValorEntero());
	}

	/**
	 * Only the value 1 gives true. Zero, any other number and the unset value all give false.
	 */
	public boolean getEsDePago() {
		if(esDePago.getValorEntero() == 1)
			return true;
		else
			return false;
	}

	public String getFoto() {
		return foto.getValorString();
	}

	public String getDescripcion() {
		return descripcion.getValorString();
	}

	public String getDescripcionLarga() {
		return descripcionLarga.getValorString();
	}

	public int getEstilo() {
		return estilo.getValorEntero();
	}

	public String getMac() {
		return mac.getValorString();
	}

	public int getLongitud() {
		return longitud.getValorEntero();
	}

	public int getLatitud() {
		return latitud.getValorEntero();
	}
	
	
	
	
	/**
	 * Codifica este mensaje para poder ser enviado por red.
	 * @return El mensaje codificado para poder enviarse.
	 */
	public byte[] encode(){
		
		// Fields are written in tag order. decodeASN accepts them in any order because it
		// dispatches on each tag.
		byte[] destCod;
		/* En este momento se aloja todo el mensaje codificado en formato TAG-TAG_LENGTH-VALUE*/
		ArrayList<Byte> dest = new ArrayList<Byte>();
		// Se codifican todos los campos
			
		idCliente.encode(dest, ID_CLIENTE_TAG);
		nombre.encode(dest, NOMBRE_TAG);
		fechaIni.encode(dest, FECHA_INI_TAG);
		fechaFin.encode(dest, FECHA_FIN_TAG);
		horaIni.encode(dest, HORA_INI_TAG);
		horaFin.encode(dest, HORA_FIN_TAG);
		esDePago.encode(dest, ES_DE_PAGO_TAG);
		foto.encode(dest, FOTO_TAG);
		descripcion.encode(dest, DESCRIPCION_TAG);
		descripcionLarga.encode(dest, DESCRIPCION_LARGA_TAG);
		estilo.encode(dest, ESTILO_TAG);
		mac.encode(dest, MAC_TAG);
		longitud.encode(dest, LONGITUD_TAG);
		latitud.encode(dest, LATITUD_TAG);
	
		// Null is returned only when no field wrote any bytes, and encodeConNumeroDeMensaje passes
		// that null on. The outer tag and length go on last because the length must cover every
		// field byte already in dest.
		if(dest.size() ==0){//Entonces hay nulo algún campo
			destCod = null;
		}
		else{//Todo ha ido okey. 
			// Por último se añade la etiqueta del mensaje (ADh) y su longitud.
			ASNPrimitivesTypesDecoder.addTagAndLength(dest,(byte)173);
			destCod = Conversiones.convertirListaArray(dest);
			
			dest.clear();
		}
		return destCod;
		
	}// Fin encode
	
	
	
	
	/**
	 * Codifica este mensaje para poder ser enviado por red.
	 * Se codifica con número de mensaje.
	 * @return El mensaje codificado para poder enviarse.
	 */
	public byte[] encodeConNumeroDeMensaje(int numMensaje){
		
		// Se codifica el mensaje y se le añade el número.
		return CabeceraMensaje.anadirNumMensajeAMensaje(encode(), numMensaje);
		
	}// Fin encodeConNumeroDeMensaje
	
	
	/**
	 * Decodifica el tamaño y el vector de contenidos del mensaje recibido
	 * desde el servidor.
	 * @param destCod El array de bytes del mensaje recibido.
	 * @return todoOk En true si todo ha ido bien, en false si
	 * no se ha podido decodificar.
	 */
	private boolean decodeASN(byte[] destCod){
		
		// The content length is read as BER starting at byte 6; the bytes before it are not read
		// here. decodeBERLenght moves the offset past the length, so offsetInicial is where the
		// first field tag sits. For example, a one-byte length of 40 at position 6 leaves
		// offsetInicial at 7, and the loop runs while the position is below 47.
		int off;
		boolean todoOk = true;
		
		// La longitud del mensaje se lee a partir de la posición 6.
		off = 6;
		
		// ahora el offset es el que toca.
		ArrayList<Integer> offset = new ArrayList<Integer>();
		// The position is kept in a one-element list so that each decode call can advance it and
		// the loop sees the new value.
		offset.add(off);
		
		// Conseguimos la longitud del mensaje.
		int longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(destCod, offset);
		// Y lo guardamos.
		int offsetInicial = offset.get(0);
		
		// Copia del mensaje como Byte[] para los decodificadores de enteros.
		Byte[] dest = new Byte[destCod.length];
		// Integer fields decode from this boxed copy and string fields from the raw array. Both
		// hold the same bytes at the same positions, so the shared offset is valid for either.
		for(int i =0; i< destCod.length; i++){
			dest[i] = destCod[i];
		}
		
		// Each pass reads one tag byte and then lets the matching field consume its length and
		// value. A repeated tag is decoded again into the same field. An unknown tag is skipped
		// and does not stop the loop.
		byte tag;
		// Iteramos hasta que el offset ( posición actual) supere
		// la posición del último elemento.
		while(offset.get(0) < longitudMensaje + offsetInicial){
			
			// Todo ha ido bien... por el momento.
			todoOk = true;
			
			// Obtenemos el tag.
			tag = destCod[offset.get(0)];
			
			// y el offset se actualiza para la siguiente.
			offset.set(0, offset.get(0)+1);
			
			// Y en dependencia de cuál sea, decodificamos.
			if (tag == (byte)ID_CLIENTE_TAG){
						
				todoOk = idCliente.decode(dest, offset);
			}
			else if(tag == (byte) NOMBRE_TAG){
				
				todoOk = nombre.decode(destCod, offset);
			}
			else if(tag == (byte)FECHA_INI_TAG){
				
				todoOk = fechaIni.decode(dest, offset);
			}
			else if(tag ==(byte)FECHA_FIN_TAG){
				
				todoOk = fechaFin.decode(dest, offset);			
			}
			else if(tag == (byte)HORA_INI_TAG){
				
				todoOk = horaIni.decode(dest, offset);
			}
			else if(tag ==(byte)HORA_FIN_TAG){
				
				todoOk = horaFin.decode(dest, offset);
			}
			else if(tag == (byte)ES_DE_PAGO_TAG){
				
				todoOk = esDePago.decode(dest, offset);		
			}
			else if(tag ==(byte)FOTO_TAG){
				
				todoOk = foto.decode(destCod, offset);
			}
			else if(tag ==(byte)DESCRIPCION_TAG){
				
				todoOk = descripcion.decode(destCod, offset);
			}
			else if(tag ==(byte)DESCRIPCION_LARGA_TAG){
				
				todoOk = descripcionLarga.decode(destCod, offset);
			}
			else if(tag ==(byte)ESTILO_TAG){
				
				todoOk = estilo.decode(dest, offset);
			}
			else if(tag ==(byte)MAC_TAG){
				
				todoOk = mac.decode(destCod, offset);
			}
			else if(tag ==(byte)LONGITUD_TAG){
				
				todoOk = longitud.decode(dest, offset);
			}
			else if(tag ==(byte)LATITUD_TAG){
				
				todoOk = latitud.decode(dest, offset);
			}
			else{// En caso de recibir un tag erróneo.
				// Pasamos el tag erróneo sin leer información.
				ASNPrimitivesTypesDecoder.bypassTag(destCod,offset);			
			}
			
			// The first field that fails ends the loop and its false is returned, leaving the rest
			// unread. With an empty content the loop never runs and true is returned, so the check
			// is left to comprobarNulos.
			if(!todoOk){
				break;
			}
				
		}// fin while
		return todoOk;
		
	}// Fin decodeASN
	
	
	/**
	 * Decodifica el mensaje recibido.
	 * Se decodifica el tamaño del mensaje y el vector de bytes con la información.
	 * @return true si el mensaje se ha decodificado bien y no le falta ningún campo.
	 */
	public boolean decode(byte[] destCod){
		
		boolean todoOk = false;
		try{
			// Se obtienen los campos codificados.
			todoOk = decodeASN(destCod);
			
			// Fields absent from the input keep what this object held before. On a reused object,
			// comprobarNulos can therefore pass on values left from an earlier message. Integer
			// fields count as missing when they hold Integer.MIN_VALUE, so that value can never
			// pass as real data. descripcionLarga is not checked, so a message without it still
			// decodes as valid.
			if(todoOk){
				// Si todo ha salido bien se comprueba que ninguno de sus campos es nulo
				todoOk = comprobarNulos();
			}
			
		}
		catch(Exception e){
			// En caso de fallo en la decodificación (por ejemplo, si se lee más allá del
			// tamaño del vector destCod) se devuelve el valor que tenga todoOk.
		}
		
		return todoOk;
		
	}//Fin método decode.
	
	
	/**
	 * Comprueba que el mensaje esté bien formado. (Sus campos constituyentes)
	 * @return true si ninguno de los campos comprobados es nulo.
	 */
	private boolean comprobarNulos(){
		
		// En este caso la comprobación de null se hace
		// por cada uno de los campos que tiene y
		// en dependencia de su tipo.
		
		return (idCliente.getValorEntero() != Integer.MIN_VALUE
			&& nombre.getValorString() != null
			&& fechaIni.getValorEntero() != Integer.MIN_VALUE
			&& fechaFin.getValorEntero() != Integer.MIN_VALUE
			&& horaIni.getValorEntero() != Integer.MIN_VALUE
			&& horaFin.getValorEntero() != Integer.MIN_VALUE
			&& esDePago.getValorEntero() != Integer.MIN_VALUE
			&& foto.getValorString() != null
			&& descripcion.getValorString() != null
			&& estilo.getValorEntero() != Integer.MIN_VALUE
			&& mac.getValorString() != null
			&& longitud.getValorEntero() != Integer.MIN_VALUE
			&& latitud.getValorEntero() != Integer.MIN_VALUE
			);
		
	}// fin comprobarNulos
	

}
