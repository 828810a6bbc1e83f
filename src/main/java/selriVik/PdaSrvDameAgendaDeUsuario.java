package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import java.util.ArrayList;

/**
 * Clase con getters, encoder y decoder para el mensaje PdaSrvDameAgendaDeUsuario
 *
 */
public class PdaSrvDameAgendaDeUsuario {
	
	// Etiquetas ASN.1:
	private final byte ID_USUARIO_TAG = -120;
	/**
	 * Each tag must differ from the others, since decodeASN picks the decoder by this single byte
	 * alone.
	 */
	private final byte PASS_TAG = -127;
	private final byte ID_ULTIMO_CONTACTO_RECIBIDO_TAG = -117;
	
	// Variables ASN1. Tienen conocimiento del codigo y el decodigo de un parametro
	// ASN.1 en concreto:
	private VariableEntero idUsuario;
	private VariableString pass;
	private VariableEntero idUltimoContactoRecibido;
	
	/**
	 * Leaves every variable unset, ready to be filled by decode.
	 */
	public PdaSrvDameAgendaDeUsuario(){
		idUsuario = new VariableEntero();
		pass = new VariableString();
		idUltimoContactoRecibido = new VariableEntero();
	}
	
	public PdaSrvDameAgendaDeUsuario(int pIdUsuario, String pPass,
								int pIdUltimoContactoRecibido){
		
		idUsuario = new VariableEntero();
		pass = new VariableString();
		idUltimoContactoRecibido = new VariableEntero();
		
		// A value equal to Integer.MIN_VALUE in either integer is treated as missing by
		// comprobarNulos after a decode.
		idUsuario.setValorEntero(pIdUsuario);
		pass.setValorString(pPass);
		idUltimoContactoRecibido.setValorEntero(pIdUltimoContactoRecibido);
	}
	
	// Getters:

	public int getIdUsuario(){
		return idUsuario.getValorEntero();
	}

	public String getPass(){
		return pass.getValorString();
	}
	
	public int getIdUltimoContactoRecibido(){
		return idUltimoContactoRecibido.getValorEntero();
	}
	
	// Métodos de codificación ASN.1 y decodificación ASN.1:

	public byte[] encode(){
		
		ArrayList<Byte> dest = new ArrayList<Byte>();


		idUsuario.encode(dest, ID_USUARIO_TAG);
		pass.encode(dest, PASS_TAG);
		idUltimoContactoRecibido.encode(dest, ID_ULTIMO_CONTACTO_RECIBIDO_TAG);
		
		byte[] destCod;
		
		// Null, not an empty wrapper, when no variable appended anything; encodeConNumeroDeMensaje
		// passes that null on unchanged.
		if (dest.size() == 0){
			destCod = null;
		}
		else{
			// Wraps the three fields under one outer tag plus their total length, which decodeASN
			// reads to know where the fields end.
			ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte) 42);			
			destCod = Conversiones.convertirListaArray(dest);
			dest.clear();
		}
		
		return destCod;
	}
	
	
	/**
	 * Devuelve un array de bytes correspondientes al mensaje
	 * PDA_SRV_DAME_AGENDA_DE_USUARIO codificada en ASN.1, con el
	 * número de mensaje añadido a la cabecera.
	 * 
	 * @param numMensaje - número de mensaje identificativo a añadir
	 * a la cabecera del propio mensaje concatenado.
	 * @return - byte[] - mensaje codificado en ASN.1 precedido de la
	 * cabecera con el número de mensaje.
	 */
	public byte[] encodeConNumeroDeMensaje(int numMensaje){
		byte[] destCod;
		byte[] middleCod = encode();
		destCod = CabeceraMensaje.anadirNumMensajeAMensaje(middleCod, numMensaje);

		return destCod;
	}
	
	/**
	 * Método que decodifica el buffer pasado como parámetro a su correspondiente
	 * objeto de la Clase PdaSrvDameAgendaDeUsuario.
	 * 
	 * @param dest Buffer de bytes que debe ser decodificado
	 * @return <i>true</i> si el mensaje se ha decodificado correctamente,
	 * con todos sus campos, <i>false</i> en otro caso.
	 * Las asignaciones se hacen a los objetos, con lo cual
	 * se puede consultar su estado en cualquier caso 
	 */
	public boolean decode(byte[] dest){
		boolean todoOk = false;
		
		try{
			// Any exception, such as indexing past the end when the declared length exceeds the
			// buffer, yields false. Variables decoded before it keep their new values.
			todoOk = decodeASN(dest);
			
			if (todoOk == true){
				todoOk = comprobarNulos();
			}
			
		} catch (Exception e){
			// En el caso de que se produzca cualquier error por un mensaje malformado,
			// se devuelve false
		}
		
		return todoOk;
		
	}

	/**
	 * Método privado que realiza el decodificado de los bytes a los
	 * campos que correspondan, en función de la etiqueta a la que
	 * correspondan. 
	 * Se debe enviar el paquete completamente:
	 * “Cabecera del mensaje + valores ASN.1”
	 *
	 * @param dest - Cadena de bytes sin decodificar. Contendrá todo el mensaje.
	 * @return true si se ha decodificado correctamente, false si ha ocurrido algún error.
	 */
	private boolean decodeASN(byte[] dest){
		boolean todoOk = true;
		// Se salta la cabecera del mensaje
		int off = 6;
		// Ya que se pasa por referencia y hay que controlar el offset desde
		// la llamada externa, se pasa el ArrayList y se devuelve el offeset
		ArrayList<Integer> offset = new ArrayList<Integer>();
		// Single mutable slot shared with every decoder below, each advancing it past what it
		// consumed. It starts at 6 to skip the message header.
		offset.add(off);
		
		// Longitud real de los campos ASN.1 del mensaje
		int longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);
		// The loop stops at offsetInicial + longitudMensaje. For example, length 15 with offset
		// left at 8 means bytes from 23 on are ignored.
		int offsetInicial = offset.get(0);
		
		byte tag;	// Almacena el tag decodificado

		// Los decodificadores de enteros reciben el mensaje como Byte[]
		Byte[] dest1 = new Byte[dest.length];
		// Both integers decode from this boxed copy and the string from dest, so both must hold
		// the same bytes.
		for (int i = 0; i < dest.length; i++){
			dest1[i] = dest[i];
		}
		
		// Solo se procesan los bytes que pertenecen al submensaje codificado
		while (offset.get(0) < longitudMensaje + offsetInicial){
			todoOk = true;
			
			// Se captura el tag:
			tag = dest[offset.get(0)];
			offset.set(0, offset.get(0) + 1);
			
			// Selección del decoder adecuado a este etiqueta en concreto
			if (tag == ID_USUARIO_TAG){
				todoOk = idUsuario.decode(dest1, offset);
			}
			else if (tag == PASS_TAG){
				todoOk = pass.decode(dest, offset);
			}
			else if (tag == ID_ULTIMO_CONTACTO_RECIBIDO_TAG){
				todoOk = idUltimoContactoRecibido.decode(dest1, offset);
			}
			else{
				// Las etiquetas desconocidas se saltan sin rechazar el mensaje
				ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
			}
			
			if (todoOk == false){
				break;
			}
		}
		
		return todoOk;
	}
	
	
	/**
	 * Método que comprueba si todos los campos que debe tener el mensaje,
	 * correspondiente a la circunstancia/mensaje que se está realizando
	 * han sido informados (no son nulos después del decode) 
	 * @return false si se encuentra algún error,true si se decodificó bien todo
	 */
	private boolean comprobarNulos(){
		// Only tags present in the buffer overwrite a variable, so one missing from it keeps any
		// earlier value. Integer.MIN_VALUE counts as absent for both integers.
		if (pass.getValorString() != null &&
				idUsuario.getValorEntero() != Integer.MIN_VALUE &&
				idUltimoContactoRecibido.getValorEntero() != Integer.MIN_VALUE){
			return true;
		}
		else{
			return false;
		}
	}	

}
