package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import java.util.ArrayList;

/**
 * Mensaje para enviar un mensaje a un grupo de receptores dado. 
 */
public class PdaSrvEnviarMensajeAGrupo {
	
	/**
	 * Each tag must be unique within this class, because decodeASN picks the field by its tag
	 * alone. The values must also match what the other end sends.
	 */
	private final byte ID_USUARIO_TAG = (byte)0x85;
	private final byte PASS_TAG = (byte)0x82;
	private final byte ID_GRUPO_TAG = (byte)0x87;
	private final byte TEXTO_TAG = (byte)0x86;
	private final byte ID_SALA_TAG = (byte)0x84;
	
	//Variables del ASN
	private VariableEntero idUsuario;
	private VariableString pass;
	private VariableEntero idGrupo;
	private VariableString texto;
	private VariableEntero idSala;
	//Fin variables del ASN
	
	public int getIdUsuario(){
		return idUsuario.getValorEntero();
	}
	
	public String getPass(){
		return pass.getValorString();
	}
	
	public int getIdGrupo(){
		return idGrupo.getValorEntero();
	}
	
	public String getTexto(){
		return texto.getValorString();
	}
	
	public int getIdSala(){
		return idSala.getValorEntero();
	}
		
	/**
	 * Constructoa de la clase por defecto
	 */
	public PdaSrvEnviarMensajeAGrupo(){		
		idUsuario = new VariableEntero();
		pass = new VariableString();
		idGrupo = new VariableEntero();
		texto = new VariableString();
		idSala = new VariableEntero();
	}			
	
	/**
	 * Constructora de la clase con todos la informacion
	 * @param pIdUsuario Identificador del usuario
	 * @param pPass Contraseña del usuario
	 * @param pIdGrupo Identificador del grupo receptor
	 * @param pTexto Texto a enviar
	 * @param pIdSala Id de la sala desde la que se envia
	 */
	public PdaSrvEnviarMensajeAGrupo(int pIdUsuario, String pPass, int pIdGrupo, String pTexto,
									 int pIdSala){
		
		idUsuario = new VariableEntero();
		pass = new VariableString();
		idGrupo = new VariableEntero();
		texto = new VariableString();
		idSala = new VariableEntero();
		//Almacenamos en las variables ASN los valores que nos han pasado
		idUsuario.setValorEntero(pIdUsuario);
		pass.setValorString(pPass);
		idGrupo.setValorEntero(pIdGrupo);
		texto.setValorString(pTexto);
		idSala.setValorEntero(pIdSala);
	}
	
	/**
	 * Funcion para codificar un objeto de esta clase en bytes
	 */
	public byte[] encode(){
		byte [] destCod;
		ArrayList<Byte> dest = new ArrayList<Byte>();
		//Añadimos las variables
		idUsuario.encode(dest, ID_USUARIO_TAG);
		pass.encode(dest, PASS_TAG);
		idGrupo.encode(dest, ID_GRUPO_TAG);
		texto.encode(dest, TEXTO_TAG);
		idSala.encode(dest, ID_SALA_TAG);
					
		// The result is null only when no field wrote any byte. Otherwise all fields are wrapped
		// in one outer tag and length.
		if(dest.size() == 0){
			destCod = null;
		}else{
			//Añadimos el tag y la longitud a la secuencia, y convertimos
			ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte)0x96);		
			destCod = Conversiones.convertirListaArray(dest);
			//Vaciamos la lista
			dest.clear();
		}
		
		return destCod;
	}
	
	/**
	 * The message number is added around the result of encode, and that result may be null.
	 */
	public byte[] encodeConNumeroDeMensaje(int numMensaje){
		return CabeceraMensaje.anadirNumMensajeAMensaje(encode(), numMensaje);
	}
	
	/**
	 * Funcion para decodificar a un objeto de esta clase de bytes
	 */
	public boolean decode(byte[] dest) {
		// Any exception while reading, such as from a short or null array, becomes a false result
		// instead of propagating.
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
	
	private boolean decodeASN(byte[] dest) {
		//Creamos el resultado
		boolean todoOk = true;
		//Creamos el offset y lo inicializamos tras la cabecera
		int off = 6;
		// A one-element list lets the decoders called below move the shared position forward.
		// offsetInicial is where the fields start once the length has been read, and the loop ends
		// at offsetInicial plus that length.
		ArrayList<Integer> offset = new ArrayList<Integer>();
		offset.add(off);
		int longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);
		int offsetInicial = offset.get(0);
		//Hacemos una copia con el tipo Byte
		Byte[] dest1 = new Byte[dest.length];
		for(int i = 0; i < dest.length; i++){
			dest1[i] = Byte.valueOf(dest[i]);
		}			
		//Recorremos el bucle
		while(offset.get(0) < (longitudMensaje+offsetInicial)){
			//Inicializamos todoOk
			todoOk = true;
			//Obtenemos el tag
			byte tag = dest[offset.get(0)];
			// Step past the tag byte so the field decoder starts right after it. Unknown tags are
			// skipped, so extra fields in the message do not stop decoding.
			offset.set(0, offset.get(0)+1);
			//Obtenemos la variable que corresponde con ese tag y la decodificamos.
			if(tag == ID_USUARIO_TAG){
				todoOk = idUsuario.decode(dest1, offset);
			}else if (tag == PASS_TAG){
				todoOk = pass.decode(dest, offset);
			}else if (tag == ID_GRUPO_TAG){
				todoOk = idGrupo.decode(dest1, offset);
			}else if (tag == TEXTO_TAG){
				todoOk = texto.decode(dest, offset);
			}else if (tag == ID_SALA_TAG){
				todoOk = idSala.decode(dest1, offset);
			}else{
				//Si no existe el tag, hacemos un bypass
				ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
			}
			//Si ha ocurrido algun error en el proceso, lo dejamos de hacer y salimos
			if (!todoOk) break;
		}
		// Fields are not cleared beforehand. A field absent from the message keeps whatever value
		// it already held.
		return todoOk;
	}
	
	/**
	 * Funcion para comprobar si las variables que son obligatorias tengan algun valor.
	 * @return Si todo ha ido bien
	 */
	private boolean comprobarNulos(){
		// Integer.MIN_VALUE and null mark a field that never arrived, so a real Integer.MIN_VALUE
		// is rejected too. All five fields are required.
		return ((pass.getValorString() != null) && 
				(idUsuario.getValorEntero() != Integer.MIN_VALUE) && 
				(idGrupo.getValorEntero() != Integer.MIN_VALUE) && 
				(texto.getValorString() != null) &&
				(idSala.getValorEntero() != Integer.MIN_VALUE));
	}
}
