/*
 * Encodes and decodes a two-field request holding idUsuario and pass. encode writes both tagged
 * fields, wraps them with the outer tag 0x22 and a length, and encodeConNumeroDeMensaje adds a
 * message number through CabeceraMensaje. decode skips a six-byte prefix, fills the fields by tag,
 * then requires both to be set.
 */
package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import java.util.ArrayList;

public class PdaSrvDameGruposBloqueados {

	
	/**
	 * In this message PASS_TAG is 0x80, unlike the neighbouring messages, and both constants must
	 * match on the encoding and decoding sides.
	 */
	private final byte ID_USUARIO_TAG = (byte)0x84;
	private final byte PASS_TAG = (byte) 0x80;
	
	private VariableEntero idUsuario;
	private VariableString pass;
	
	public PdaSrvDameGruposBloqueados() {
		idUsuario = new VariableEntero();
		pass = new VariableString();
	}

	public PdaSrvDameGruposBloqueados(int pIdUsuario, String pPass) {
		idUsuario = new VariableEntero();
		pass = new VariableString();
	
		idUsuario.setValorEntero(pIdUsuario);
		pass.setValorString(pPass);

	}

	public int getIdUsuario(){
		return idUsuario.getValorEntero();
	}
	
	public String getPass(){
		return pass.getValorString();
	}

	public byte[] encode(){
		byte[] destCod;
		ArrayList<Byte> dest = new ArrayList<Byte>();

		idUsuario.encode(dest, ID_USUARIO_TAG);
		pass.encode(dest, PASS_TAG);
		
		// Returns null only if neither field wrote a byte. Otherwise the outer tag and length are
		// added before converting to an array.
		if(dest.size() == 0) destCod = null;
		else{
			ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte) 0x22);
			destCod = Conversiones.convertirListaArray(dest);
			dest.clear();
		}
		return destCod;
	}
	
	public byte[] encodeConNumeroDeMensaje(int numMensaje){
		byte[] destCod = encode();
		destCod = CabeceraMensaje.anadirNumMensajeAMensaje(destCod, numMensaje);
		return destCod;
	}
	
	/**
	 * Any exception from decodeASN is swallowed, so malformed input yields false.
	 */
	public boolean decode(byte[] dest ){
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

	private boolean decodeASN(byte[] dest){
		boolean todoOk = true;
		byte tag;

		int off = 1+4+1; //byte identificación del mensaje y numero de mensaje
		
		ArrayList<Integer> offset = new ArrayList<Integer>();
		offset.add(off);
		
		// The BER length is read from index 6 onward, and the list-held cursor ends up at the
		// first field.
		int longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);

		int offsetInicial = offset.get(0);
		// The boxed copy is used because VariableEntero.decode takes Byte[].
		Byte[] destBytes = new Byte[dest.length];
		for(int i=0; i< dest.length; i++){
			destBytes[i] = dest[i];
		}
		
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
			else{
				// Unknown tags are stepped over so they do not fail the message.
				ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
			}

			if(!todoOk) {
				break;
			}	
		}
		return todoOk;
	}

	/**
	 * Both fields are required, with null or Integer.MIN_VALUE meaning unset.
	 */
	private boolean comprobarNulos(){
		return  pass.getValorString() !=null &&
				idUsuario.getValorEntero() != Integer.MIN_VALUE;
	}
	
}
