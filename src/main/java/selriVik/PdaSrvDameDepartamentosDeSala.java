/*
 * Builds and parses one request message made of four wrapped values: idUsuario, pass, idSala and
 * idioma. Encoding appends the tagged fields in a fixed order and wraps them with an outer tag and
 * length. encodeConNumeroDeMensaje then passes those bytes to CabeceraMensaje to add a message
 * number. Decoding walks a received array after a six-byte prefix and fills each wrapper by its
 * tag. The message is accepted only if comprobarNulos then finds every field set.
 */
package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import java.util.ArrayList;

public class PdaSrvDameDepartamentosDeSala {

	/**
	 * Field tags shared by encode and decodeASN. Being private final bytes set from constant
	 * expressions, they are compile-time constants, which the switch case labels in decodeASN
	 * require.
	 */
	private final byte ID_USUARIO_TAG = (byte)0x82;
	private final byte PASS_TAG = (byte) 0x87;
	private final byte ID_SALA_TAG = (byte)0x8D;
	private final byte IDIOMA_TAG = (byte)0x8E;
	
	private VariableEntero idUsuario;
	private VariableString pass;
	private VariableEntero idSala;
	private VariableEntero idioma;
	
	public PdaSrvDameDepartamentosDeSala() {
		idUsuario = new VariableEntero();
		pass = new VariableString();
		idSala = new VariableEntero();
		idioma = new VariableEntero();
	}

	public PdaSrvDameDepartamentosDeSala(int pIdUsuario, String pPass, int pIdSala, int pIdioma ) {
		idUsuario = new VariableEntero();
		pass = new VariableString();
		idSala = new VariableEntero();
		idioma = new VariableEntero();
	
		idUsuario.setValorEntero(pIdUsuario);
		pass.setValorString(pPass);
		idSala.setValorEntero(pIdSala);
		idioma.setValorEntero(pIdioma);
		

	}

	public int getIdUsuario(){
		return idUsuario.getValorEntero();
	}
	
	public String getPassUsuario(){
		return pass.getValorString();
	}
	
	public int getIdSala(){
		return idSala.getValorEntero();
	}
	public int getIdioma(){
		return idioma.getValorEntero();
	}
	
	/**
	 * Private, so callers reach this only through encodeConNumeroDeMensaje. It returns null when
	 * no field wrote any byte.
	 */
	private byte[] encode(){
		byte[] destCod;
		ArrayList<Byte> dest = new ArrayList<Byte>();

		idUsuario.encode(dest, ID_USUARIO_TAG);
		pass.encode(dest, PASS_TAG);
		idSala.encode(dest, ID_SALA_TAG);
		idioma.encode(dest, IDIOMA_TAG);
		
		if(dest.size() == 0) destCod = null;
		else{
			ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte) 0x6D);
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
	 * An exception thrown inside decodeASN, such as an index past the end of a short array, is
	 * swallowed and leaves the result false.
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

		// The BER length is read starting at index 6. The cursor sits in a one-element list so
		// that each decoder call it is passed to can move it forward.
		int off = 1+4+1; //byte identificación del mensaje y numero de mensaje
		
		ArrayList<Integer> offset = new ArrayList<Integer>();
		offset.add(off);
		
		int longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);

		// Loop bound example: with a decoded length of 10 and the cursor at 7 afterwards, fields
		// are read while the cursor is below 17.
		int offsetInicial = offset.get(0);
		// A boxed copy is needed because VariableEntero.decode takes Byte[], while
		// VariableString.decode is given the raw byte[].
		Byte[] destBytes = new Byte[dest.length];
		for(int i=0; i< dest.length; i++){
			destBytes[i] = dest[i];
		}
		
		while((offset.get(0) < (longitudMensaje +offsetInicial)) ){
			
			todoOk = true;
			tag = dest[offset.get(0)];
			offset.set(0, offset.get(0) + 1);					

			switch(tag){
				case ID_USUARIO_TAG:
					todoOk = idUsuario.decode(destBytes, offset);
					break;
				case PASS_TAG:
					todoOk = pass.decode(dest, offset);
					break;
				case ID_SALA_TAG:
					todoOk = idSala.decode(destBytes, offset);
					break;
				case IDIOMA_TAG:
					todoOk = idioma.decode(destBytes, offset);
					break;
				// Unknown tags are skipped with bypassTag instead of failing the message.
				default:
					ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
					break;
			}

			// Decoding stops at the first field that fails and returns false.
			if(!todoOk) {
				break;
			}	
		}
		return todoOk;
	}

	/**
	 * Integer.MIN_VALUE and null count as not set, so all four fields are required.
	 */
	private boolean comprobarNulos(){
		return  idUsuario.getValorEntero() !=Integer.MIN_VALUE &&
				pass.getValorString() !=null &&
				idSala.getValorEntero() != Integer.MIN_VALUE &&
				idioma.getValorEntero() != Integer.MIN_VALUE;
	}
	
}
