/*
 * Encodes and decodes a request carrying idUsuario, pass and idUltimoMensajeRecibido. encode
 * appends the three tagged fields in order, wraps them with the outer tag 0x98 and a length, and
 * encodeConNumeroDeMensaje adds a message number via CabeceraMensaje. decode reads from a six-byte
 * offset, fills the wrappers by tag and succeeds only when all three are set.
 */
package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import java.util.ArrayList;

public class PdaSrvDameGruposDeUsuario {

	
	/**
	 * These tag bytes identify fields only within this message. Here ID_USUARIO_TAG is 0x87, a
	 * value other messages use for PASS_TAG.
	 */
	private final byte ID_USUARIO_TAG = (byte)0x87;
	private final byte PASS_TAG = (byte) 0x81;
	private final byte ID_ULTIMO_MENSAJE_RECIBIDO_TAG = (byte)0x84;

	
	private VariableEntero idUsuario;
	private VariableString pass;
	private VariableEntero idUltimoMensajeRecibido;
	
	public PdaSrvDameGruposDeUsuario() {
		idUsuario = new VariableEntero();
		pass = new VariableString();
		idUltimoMensajeRecibido = new VariableEntero();
	}

	public PdaSrvDameGruposDeUsuario(int pIdUsuario, String pPass, int pIdUltimoMensajeRecibido) {
		idUsuario = new VariableEntero();
		pass = new VariableString();
		idUltimoMensajeRecibido = new VariableEntero();
	
		idUsuario.setValorEntero(pIdUsuario);
		pass.setValorString(pPass);
		idUltimoMensajeRecibido.setValorEntero(pIdUltimoMensajeRecibido);

	}

	public int getIdUsuario(){
		return idUsuario.getValorEntero();
	}
	
	public String getPass(){
		return pass.getValorString();
	}
	
	public int getIdUltimoMensajeRecibido(){
		return idUltimoMensajeRecibido.getValorEntero();
	}


	public byte[] encode(){
		byte[] destCod;
		ArrayList<Byte> dest = new ArrayList<Byte>();

		idUsuario.encode(dest, ID_USUARIO_TAG);
		pass.encode(dest, PASS_TAG);
		idUltimoMensajeRecibido.encode(dest, ID_ULTIMO_MENSAJE_RECIBIDO_TAG);
		
		
		// When no field produced bytes, null is returned and no outer tag is added.
		if(dest.size() == 0) destCod = null;
		else{
			ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte) 0x98);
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
	 * Exceptions thrown during parsing leave the result false instead of propagating.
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
		
		// Reading starts at index 6 for the BER length. The single-element list carries the cursor
		// through every decoder call.
		int longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);

		// Loop bound example: a length of 15 with the cursor at 8 means fields are read while the
		// cursor is below 23.
		int offsetInicial = offset.get(0);
		// VariableEntero.decode needs this boxed Byte[] copy, while VariableString.decode gets the
		// raw array.
		Byte[] destBytes = new Byte[dest.length];
		for(int i=0; i< dest.length; i++){
			destBytes[i] = dest[i];
		}
		
		while((offset.get(0) < (longitudMensaje +offsetInicial)) ){
			
			// The flag is reset for each field, so a skipped unknown tag never counts as a
			// failure.
			todoOk = true;
			tag = dest[offset.get(0)];
			offset.set(0, offset.get(0) + 1);					

			if(tag == ID_USUARIO_TAG){
				todoOk = idUsuario.decode(destBytes, offset);
			}
			else if(tag == PASS_TAG){				
				todoOk = pass.decode(dest, offset);
			}
			else if(tag == ID_ULTIMO_MENSAJE_RECIBIDO_TAG){				
				todoOk = idUltimoMensajeRecibido.decode(destBytes, offset);
			}
		
			else{
				// Unrecognised tags are skipped with bypassTag.
				ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
			}

			// Decoding ends at the first field that fails, returning false.
			if(!todoOk) {
				break;
			}	
		}
		return todoOk;
	}

	/**
	 * All three fields are required, with null and Integer.MIN_VALUE marking unset values.
	 */
	private boolean comprobarNulos(){
		return  pass.getValorString() !=null &&
				idUsuario.getValorEntero() != Integer.MIN_VALUE &&
				idUltimoMensajeRecibido.getValorEntero() != Integer.MIN_VALUE;
	}
	
}
