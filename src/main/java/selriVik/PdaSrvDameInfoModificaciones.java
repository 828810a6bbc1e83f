package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import java.util.ArrayList;

/**
 * @brief clase Property que se usa para codificar y decodificar los mensajes de tipo PdaSrvDameInfoModificaciones
 * 
 * Utilizada para confeccionar solicitudes de información de modificaciones.
 *
 */

public class PdaSrvDameInfoModificaciones {

	private final static byte IMEI_TAG = (byte)0x8B;
	private final byte ID_USUARIO_TAG = (byte)0x85;
	private final byte PASS_TAG = (byte)0x81;
	private final byte TIPO_INFO_TAG = (byte)0x88;
	private final byte NUM_ULTIMA_MODIFICACION_TAG = (byte)0x8C;
	
	
	/**
	 * Values for tipoInfo. getTipoInfo falls back to SIN_DEFINIR when reading the value throws.
	 */
	public static final int SIN_DEFINIR = 0;
	public static final int MODIFICACIONES_GRUPOS = 1;
	
	private VariableEntero idUsuario;
	private VariableString pass;
	private VariableEntero tipoInfo;
	private VariableEntero numUltimaModif;
	private VariableString imei;
	
	/**
	 * @brief Constructor por defecto
	 * 
	 * Lo único que hace es construir los objetos que contienen todos las propiedades
	 */
	public PdaSrvDameInfoModificaciones() {
		idUsuario = new VariableEntero();
		pass = new VariableString();
		tipoInfo = new VariableEntero();
		numUltimaModif = new VariableEntero();
		imei = new VariableString();
	}

	
	/**
	 * @brief Constructor que establece todas las propiedades
	 * 
	 */
	public PdaSrvDameInfoModificaciones(int pIdUsuario, String pPass, int pTipoInfo, int pNumUltimaModificacion, String pImei) {
		idUsuario = new VariableEntero();
		pass = new VariableString();
		tipoInfo = new VariableEntero();
		numUltimaModif = new VariableEntero();
		imei = new VariableString();
	
		idUsuario.setValorEntero(pIdUsuario);
		pass.setValorString(pPass);
		tipoInfo.setValorEntero(pTipoInfo);
		numUltimaModif.setValorEntero(pNumUltimaModificacion);		
		imei.setValorString(pImei);
	}

	/**
	 * @brief Gets
	 */
	public int getIdUsuario(){
		return idUsuario.getValorEntero();
	}
	
	public String getPass(){
		return pass.getValorString();
	}
	
	public int getTipoInfo(){
		int resultado = SIN_DEFINIR;
		try{
			resultado = tipoInfo.getValorEntero();
		}
		catch(Exception e){
			
		}
		return resultado;
	}

	public int getNumUltimaModificacion(){
		return numUltimaModif.getValorEntero();
	}

	public String getImei(){
		return imei.getValorString();
	}
	
	
	/**
	 * @brief Codifica un objeto de este tipo
	 * 
	 * @return byte[] resultado de codificar el objeto
	 */
	public byte[] encode(){
		byte[] destCod;
		ArrayList<Byte> dest = new ArrayList<Byte>();

		idUsuario.encode(dest, ID_USUARIO_TAG);
		pass.encode(dest, PASS_TAG);
		tipoInfo.encode(dest, TIPO_INFO_TAG);
		numUltimaModif.encode(dest, NUM_ULTIMA_MODIFICACION_TAG);
		imei.encode(dest, IMEI_TAG);
		
		// Returns null when no field produced bytes. Otherwise all five fields are wrapped in
		// outer tag 0x24 with their length.
		if(dest.size() == 0) destCod = null;
		else{
			ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte) 0x24);
			destCod = Conversiones.convertirListaArray(dest);
			dest.clear();
		}
		return destCod;
	}
	
		
	/**
	 * @brief Codifica un objeto de este tipo y le antepone un numero de mensaje
	 * 
	 * @param int numMensaje
	 * @return byte[] resultado de codificar el objeto
	 */
	public byte[] encodeConNumeroDeMensaje(int numMensaje){
		byte[] destCod = encode();
		destCod = CabeceraMensaje.anadirNumMensajeAMensaje(destCod, numMensaje);
		return destCod;
	}
	
	
	/**
	 * @brief Decodifica un objeto de este tipo
	 * 
	 * @param byte[] dest que contiene un string con el mensaje, incluyendo numero de mensaje inicial y el resto
	 * en una estructura ASN
	 * @return boolean que indica si se ha realizado todo correctamente
	 */
	public boolean decode(byte[] dest ){
		// Any exception, such as running past the end of a short array, is swallowed and gives
		// false.
		boolean todoOk = false;
		try{
			todoOk = decodeASN(dest);
			if(todoOk){
				todoOk = comprobarNulos();
			}
		}
		catch(Exception e){

		}
		return todoOk;
	}

	
	/**
	 * @brief Decodifica los tag-type 
	 * 
	 * @param byte[] dest
	 * @return boolean que indica si se ha realizado todo correctamente
	 */
	private boolean decodeASN(byte[] dest){
		boolean todoOk = true;
		byte tag;

		int off = 1+4+1; //byte identificación del mensaje y numero de mensaje
		
		ArrayList<Integer> offset = new ArrayList<Integer>();
		offset.add(off);
		
		// The BER length sits at index 6, after 1+4+1 bytes. Reading it moves offset to the start
		// of the body.
		int longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);

		int offsetInicial = offset.get(0);
		// Integer fields decode from this boxed copy, while pass and imei read the raw array.
		// Every decoder advances the same offset.
		Byte[] destBytes = new Byte[dest.length];
		for(int i=0; i< dest.length; i++){
			destBytes[i] = dest[i];
		}
		
		// Runs until body start plus declared length. For example, length 10 read at index 6 means
		// bytes 7 to 16.
		while((offset.get(0) < (longitudMensaje +offsetInicial)) ){
			
			todoOk = true;
			tag = dest[offset.get(0)];
			offset.set(0, offset.get(0) + 1);					

			if(tag == ID_USUARIO_TAG){
				todoOk = idUsuario.decode(destBytes, offset);
			}
			else if(tag == PASS_TAG){				
				todoOk = pass.decode(dest, offset);
			}
			else if(tag == TIPO_INFO_TAG){				
				todoOk = tipoInfo.decode(destBytes, offset);
			}
			else if(tag == NUM_ULTIMA_MODIFICACION_TAG){				
				todoOk = numUltimaModif.decode(destBytes, offset);
			}
			else if(tag == IMEI_TAG){				
				// Like pass, imei is a string field and is decoded from the raw byte[].
				todoOk = imei.decode(dest, offset);
			}
			else{
				// An unknown tag is skipped, so extra fields do not stop decoding.
				ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
			}

			if(!todoOk) {
				break;
			}	
		}
		return todoOk;
	}

	
	/**
	 * @brief Comprueba que los campos obligatorios estan establecidos
	 * 
	 * @return boolean que indica si los campos obligatorios estan establecidos
	 */
	private boolean comprobarNulos(){
		// imei is also mandatory, so a request without it fails decode. Integer.MIN_VALUE marks an
		// absent integer.
		return  pass.getValorString() !=null &&
				idUsuario.getValorEntero() !=Integer.MIN_VALUE &&
				tipoInfo.getValorEntero() != Integer.MIN_VALUE &&
				numUltimaModif.getValorEntero() != Integer.MIN_VALUE && 
				imei.getValorString() !=null;
	}
}
