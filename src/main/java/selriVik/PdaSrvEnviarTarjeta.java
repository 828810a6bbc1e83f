package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import java.util.ArrayList;

/**
 * Request to send a tarjeta to the user named by an alias. It is encoded as tagged fields inside
 * one outer tag and length, and decoded by tag after a 6-byte offset.
 */
public class PdaSrvEnviarTarjeta {
	//Tags de los parametros
	private final byte ID_USUARIO_TAG = (byte)0x84;
	/**
	 * These tag values belong to this message only. The user id here is 0x84, while
	 * PdaSrvEnviarMensajeAGrupo uses 0x85, so tags cannot be copied between classes. They must
	 * also stay unique here.
	 */
	private final byte PASS_TAG = (byte)0x81;
	private final byte ALIAS_USUARIO_RECEPTOR_TAG = (byte)0x85;
	private final byte ID_TARJETA_TAG = (byte)0x87;
	private final byte ID_SALA_DESDE_LA_QUE_SE_ENVIA_TAG = (byte)0x89;
	//Fin de Tags de los parametros
	
	//Variables del ASN
	private VariableEntero idUsuario;
	private VariableString pass;
	private VariableString aliasUsuarioReceptor;
	private VariableEntero idTarjeta;
	private VariableEntero idSalaDesdeLaQueSeEnvia;
	//Fin Variables del ASN
	
	/**
	 * Funcion que devuelve el id del usuario
	 * @return IdUsuario
	 */
	public int getIdUsuario(){
		return idUsuario.getValorEntero();
	}
	
	/**
	 * Funcion que devuelve la contraseña
	 * @return Pass
	 */
	public String getPass(){
		return pass.getValorString();
	}
	
	/**
	 * Funcion que devuelve el alias del usuario al que se le quiere enviar la tarjeta
	 * @return AliasUsuarioReceptor
	 */
	public String getAliasUsuarioReceptor(){
		return aliasUsuarioReceptor.getValorString();
	}
	
	/**
	 * Funcion que devuelve el id de la tarjeta
	 * @return IdTarjeta
	 */
	public int getIdTarjeta(){
		return idTarjeta.getValorEntero();
	}
	
	public int getIdSalaDesdeLaQueSeEnvia(){
		return idSalaDesdeLaQueSeEnvia.getValorEntero();
	}
	
	/**
	 * Constructoa de la clase por defecto
	 */
	public PdaSrvEnviarTarjeta(){		
		idUsuario = new VariableEntero();
		pass = new VariableString();
		aliasUsuarioReceptor = new VariableString();
		idTarjeta = new VariableEntero();
		idSalaDesdeLaQueSeEnvia = new VariableEntero();
	}
	
	/**
	 * Constructora de la clase con todos la informacion
	 * @param pIdUsuario Identificador del usuario que envia
	 * @param pPass Contraseña del usuario
	 * @param pAliasUsuarioReceptor Alias Usuario que recibe la tarjeta
	 * @param pIdTarjeta Id de la tarjeta
	 * @param pIdSalaDesdeLaQueSeEnvia Id de la sala desde la que se envia
	 */
	public PdaSrvEnviarTarjeta(int pIdUsuario, String pPass, String pAliasUsuarioReceptor, int pIdTarjeta,
			int pIdSalaDesdeLaQueSeEnvia){			
		idUsuario = new VariableEntero();
		pass = new VariableString();
		aliasUsuarioReceptor = new VariableString();
		idTarjeta = new VariableEntero();
		idSalaDesdeLaQueSeEnvia = new VariableEntero();
		//Almacenamos en las variables ASN los valores que nos han pasado
		idUsuario.setValorEntero(pIdUsuario);
		pass.setValorString(pPass);
		aliasUsuarioReceptor.setValorString(pAliasUsuarioReceptor);
		idTarjeta.setValorEntero(pIdTarjeta);	
		idSalaDesdeLaQueSeEnvia.setValorEntero(pIdSalaDesdeLaQueSeEnvia);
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
		aliasUsuarioReceptor.encode(dest, ALIAS_USUARIO_RECEPTOR_TAG);
		idTarjeta.encode(dest, ID_TARJETA_TAG);
		idSalaDesdeLaQueSeEnvia.encode(dest, ID_SALA_DESDE_LA_QUE_SE_ENVIA_TAG);
					
		// The result is null only when no field produced any byte. Otherwise the outer tag and
		// length are placed around the fields.
		if(dest.size() == 0){
			destCod = null;
		}else{
			//Añadimos el tag y la longitud a la secuencia, y convertimos
			ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte)0x9F);
			destCod = Conversiones.convertirListaArray(dest);
			//Vaciamos la lista
			dest.clear();
		}
		
		return destCod;
	}
	
	public byte[] encodeConNumeroDeMensaje(int numMensaje){
		// encode may return null, and that value is passed on unchanged to add the message number.
		return CabeceraMensaje.anadirNumMensajeAMensaje(encode(), numMensaje);
	}
	
	/**
	 * Funcion para decodificar a un objeto de esta clase de bytes
	 */
	public boolean decode(byte[] dest) {
		// A short array, a null array or any decoder exception gives false rather than an
		// exception to the caller.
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
		// The list holds one position that the called decoders advance. The length is read
		// starting at byte 6, and the fields end at offsetInicial plus that length.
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
			// Move past the tag byte before the field is decoded. Tags not listed below are
			// skipped, not treated as errors.
			offset.set(0, offset.get(0)+1);
			//Obtenemos la variable que corresponde con ese tag y la decodificamos.
			if(tag == ID_USUARIO_TAG){
				todoOk = idUsuario.decode(dest1, offset);
			}else if (tag == PASS_TAG){
				todoOk = pass.decode(dest, offset);
			}else if (tag == ALIAS_USUARIO_RECEPTOR_TAG){
				todoOk = aliasUsuarioReceptor.decode(dest, offset);
			}else if (tag == ID_TARJETA_TAG){
				todoOk = idTarjeta.decode(dest1, offset);
			}else if (tag == ID_SALA_DESDE_LA_QUE_SE_ENVIA_TAG){
				todoOk = idSalaDesdeLaQueSeEnvia.decode(dest1, offset);
			}else{
				//Si no existe el tag, hacemos un bypass
				ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
			}
			//Si ha ocurrido algun error en el proceso, lo dejamos de hacer y salimos
			if (!todoOk) break;
		}
		// The first field that fails stops the loop, and its result is returned. Fields not
		// present keep their earlier values.
		return todoOk;
	}
	
	/**
	 * Funcion para comprobar si las variables que son obligatorias tengan algun valor.
	 * @return Si todo ha ido bien
	 */
	private boolean comprobarNulos(){
		// All five fields are required. An integer equal to Integer.MIN_VALUE counts as missing,
		// even if it was really sent.
		return ((pass.getValorString() != null) && 
				(idUsuario.getValorEntero() != Integer.MIN_VALUE) && 
				(aliasUsuarioReceptor.getValorString() != null) && 
				(idTarjeta.getValorEntero() != Integer.MIN_VALUE) &&
				(idSalaDesdeLaQueSeEnvia.getValorEntero() != Integer.MIN_VALUE));
	}		
}
