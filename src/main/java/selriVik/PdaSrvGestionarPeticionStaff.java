package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import elbeTia.Enumerados;

import java.util.ArrayList;

/**
 * Mensaje que envian las PDAs para realizar una modificacion
 * en el estado de una peticion para el personal.
 */
public class PdaSrvGestionarPeticionStaff {
	
	/**
	 * These fields are constant variables, which the switch in decodeASN needs as case labels.
	 * Removing final or the constant initializer stops it compiling. Duplicate tag values would
	 * not compile either.
	 */
	private final byte ID_USUARIO_TAG = (byte)0x85;
	private final byte PASS_USUARIO_TAG = (byte)0x84;
	private final byte ID_PETICION_TAG = (byte)0x81;
	private final byte RESPUESTA_RAPIDA_TAG = (byte)0x87;
	private final byte ESTADO_TAG = (byte)0x89;
	private final byte FORZAR_ACTUALIZACION_TAG = (byte)0x8B;
	
	//Variables de la clase
	private VariableEntero idUsuario;
	private VariableString passUsuario;
	private VariableEntero idPeticion;
	private VariableString respuestaRapida;
	private VariableEntero estado;
	private VariableEntero forzarActualizacion;
	
	/**
	 * Getter para el id del usuario.
	 * @return idUsuario.
	 */
	public int getIdUsuario(){
		return idUsuario.getValorEntero();
	}
	
	/**
	 * Funcion para obtener la contraseña del usuario.
	 * @return Contraseña.
	 */
	public String getPassUsuario(){
		return passUsuario.getValorString();
	}
	
	/**
	 * Obtiene el id de peticion enviado.
	 * @return IdPeticion
	 */
	public int getIdPeticion(){
		return idPeticion.getValorEntero();
	}
	
	/**
	 * Obtiene la respuesta rapida.
	 * @return respuestaRapida
	 */
	public String getRespuestaRapida(){
		return respuestaRapida.getValorString();
	}
	
	/**
	 * Obtiene el estado de la peticion.
	 * @return Estado
	 */
	public int getEstadoPeticion(){
		// The value falls back to ABIERTO only when reading it throws. A missing field returns
		// whatever getValorEntero gives.
		int t = Enumerados.EstadoPeticion.ABIERTO.valor;
		try{ 
			t = estado.getValorEntero();
		} catch(Exception e){}
		return t;
	}
	
	/**
	 * Obtiene el estado de la variable forzarActualizacion.
	 * @return True si se fuerza la actializacion, false en caso contrario.
	 */
	public boolean getForzarActualizacion(){
		// Only 1 is true. A value of 0, any other number or a missing field all give false.
		return (forzarActualizacion.getValorEntero() == 1) ? true : false;
	}
	
	/**
	 * Constructora de la clase por defecto
	 */
	public PdaSrvGestionarPeticionStaff(){
		idUsuario = new VariableEntero();
		passUsuario = new VariableString();
		idPeticion = new VariableEntero();
		respuestaRapida= new VariableString();
		estado = new VariableEntero();
		forzarActualizacion = new VariableEntero();
	}
	
	/**
	 * Constructora de la clase con todos los campos a rellenas.
	 * @param pIdUsuario Id del usuario.
	 * @param pPassUsuario Password del usuario.
	 * @param pIdPeticion Id de la peticion.
	 * @param pRespuestaRapida Respuesta rapida.
	 * @param pEstadoPeticion Estado de la peticion.
	 * @param pForzarActualizacion Si se fuerza la actualizacion.
	 */
	public PdaSrvGestionarPeticionStaff(int pIdUsuario, String pPassUsuario, int pIdPeticion, 
			String pRespuestaRapida, int pEstadoPeticion, boolean pForzarActualizacion){
		idUsuario = new VariableEntero();
		passUsuario = new VariableString();
		idPeticion = new VariableEntero();
		respuestaRapida = new VariableString();
		estado = new VariableEntero();
		forzarActualizacion = new VariableEntero();
		//Inicializamos las variables.
		idUsuario.setValorEntero(pIdUsuario);
		passUsuario.setValorString(pPassUsuario);
		idPeticion.setValorEntero(pIdPeticion);
		respuestaRapida.setValorString(pRespuestaRapida);
		estado.setValorEntero(pEstadoPeticion);
		// The boolean is sent as the integer 1 or 0, matching the check in getForzarActualizacion.
		forzarActualizacion.setValorEntero((pForzarActualizacion) ? 1 : 0);
	}
	
	/**
     * Metodo para decodificar el mensaje.
     * @param dest Bytes a decodificar.
     * @return Si todo ha ido bien.
     */
	public boolean decode(byte[] dest) {
		// Exceptions from short or null input are swallowed and reported as false.
		boolean todoOk = false;		
		try{
			//Decodificamos el mensaje
			todoOk = decodeASN(dest);
			if (todoOk){
				todoOk = comprobarNulos();
			}
		}catch (Exception e) {
		}
		return todoOk;
	}
	
	/**
	 * Funcion para codificar un objeto de esta clase en bytes
	 * @return secuencia de bytes que corresponde al codigo correspondiente al objeto seguro
	 */
	private byte[] encode(){
		byte [] destCod;
		ArrayList<Byte> dest = new ArrayList<Byte>();
		
		//Añadimos las variables
		idUsuario.encode(dest, ID_USUARIO_TAG);
		passUsuario.encode(dest, PASS_USUARIO_TAG);
		idPeticion.encode(dest, ID_PETICION_TAG);
		respuestaRapida.encode(dest, RESPUESTA_RAPIDA_TAG);
		estado.encode(dest, ESTADO_TAG);
		forzarActualizacion.encode(dest, FORZAR_ACTUALIZACION_TAG);
		
		// The result is null only when no field wrote any byte. Otherwise the fields are wrapped
		// in one outer tag and length.
		if(dest.size() == 0){
			destCod = null;
		}else{			
			//Añadimos el tag y la longitud a la secuencia, y convertimos
			ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte)0x71);
			destCod = Conversiones.convertirListaArray(dest);
			//Vaciamos la lista
			dest.clear();
		}
		return destCod;
	}
	
	/**
	 * encode is private, so this is the only way to get the bytes of this message, and they always
	 * carry a message number.
	 */
	public byte[] encodeConNumeroDeMensaje(int numMensaje){
		return CabeceraMensaje.anadirNumMensajeAMensaje(encode(), numMensaje);
	}
	
	
	private boolean decodeASN(byte[] dest) {
		//Creamos el resultado
		boolean todoOk = true;
		//Creamos el offset y lo inicializamos tras la cabecera
		int off = 6;
		// The single-element list acts as a shared position that the field decoders advance.
		// Decoding starts at byte 6, where the length is read, and stops once offsetInicial plus
		// that length is reached.
		ArrayList<Integer> offset = new ArrayList<Integer>();
		offset.add(off);
		int longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);
		int offsetInicial = offset.get(0);
		//Hacemos una copia con el tipo Byte
		Byte[] dest1 = new Byte[dest.length];
		// Integer fields decode from this Byte copy, while string fields use dest directly.
		for(int i = 0; i < dest.length; i++){
			dest1[i] = Byte.valueOf(dest[i]);
		}			
		//Recorremos el bucle
		while(offset.get(0) < (longitudMensaje+offsetInicial)){
			//Inicializamos todoOk
			todoOk = true;
			//Obtenemos el tag
			byte tag = dest[offset.get(0)];
			// Step past the tag byte so the field decoder starts right after it.
			offset.set(0, offset.get(0)+1);
			//Obtenemos la variable que corresponde con ese tag y la decodificamos.
			switch(tag){
				case ID_USUARIO_TAG:todoOk = idUsuario.decode(dest1, offset);
			    break;
			    case PASS_USUARIO_TAG:todoOk = passUsuario.decode(dest, offset);
			    break;
			    case ID_PETICION_TAG:todoOk = idPeticion.decode(dest1, offset);
			    break;
			    case RESPUESTA_RAPIDA_TAG:todoOk = respuestaRapida.decode(dest, offset);
			    break;
			    case ESTADO_TAG:todoOk = estado.decode(dest1, offset);
			    break;
			    case FORZAR_ACTUALIZACION_TAG:todoOk = forzarActualizacion.decode(dest1, offset);
			    break;
			    // Unknown tags are skipped so that extra fields do not cause a failure. Only a
			    // field decoder returning false stops the loop.
			    default:ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
			}
			//Si ha ocurrido algun error en el proceso, lo dejamos de hacer y salimos
			if (!todoOk) break;
		}
		return todoOk;
	}
	
	/**
	 * Funcion para comprobar si las variables que son obligatorias tengan algun valor.
	 * Al ser el forzarActualizacion un campo opcional, no se incluye a la hora de comprobar.
	 * @return Si todo ha ido bien.
	 */
	private boolean comprobarNulos(){
		// Integer.MIN_VALUE and null mark a missing field, so a real Integer.MIN_VALUE is
		// rejected. Because forzarActualizacion is not checked, a message without it still
		// decodes.
		return ((idUsuario.getValorEntero() != Integer.MIN_VALUE) && (passUsuario.getValorString() != null) &&
				(idPeticion.getValorEntero() != Integer.MIN_VALUE) && (respuestaRapida.getValorString() != null) &&
				(estado.getValorEntero() != Integer.MIN_VALUE));
	}
}
