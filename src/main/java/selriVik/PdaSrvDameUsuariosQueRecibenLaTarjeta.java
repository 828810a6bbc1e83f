package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import java.util.ArrayList;

/**
 * Request with user id, password, card id and the index of the last user received. All four must
 * be present for decode to return true.
 */
public class PdaSrvDameUsuariosQueRecibenLaTarjeta {

	/**
	 * Each tag is a context-specific tag: 0x80 plus the tag number, so 0x82 is [2] and 0x80 is
	 * [0]. decodeASN picks the field by this byte alone, so no two tags may be equal.
	 */
	private final byte ID_USUARIO_TAG = (byte)0x82; 
	private final byte PASS_TAG = (byte)0x89; 
	private final byte ID_TARJETA_TAG = (byte)0x86; 
	private final byte IDX_ULTIMO_USUARIO_RECIBIDO_TAG = (byte)0x80;
	
	private VariableEntero idUsuario = new VariableEntero();
	private VariableString  pass = new VariableString();
	private VariableEntero idTarjeta = new VariableEntero();
	private VariableEntero idxUltimoUsuarioRecibido = new VariableEntero();
	
	// =========================
	// Getters
	
	public int getIdUsuario() {		return idUsuario.getValorEntero();	}
	public String getPass() {		return pass.getValorString();	}
	public int getIdTarjeta() {	return idTarjeta.getValorEntero();}
	public int getIdxUltimoUsuarioRecibido() { return idxUltimoUsuarioRecibido.getValorEntero();  }

	// =========================
	// Constructores

	public PdaSrvDameUsuariosQueRecibenLaTarjeta() {
	}

	public PdaSrvDameUsuariosQueRecibenLaTarjeta(
			int pIdUsuario, String pPass, int pIdTarjeta, int pIdxUltimoUsuarioRecibido) 
	{
		idUsuario.setValorEntero(pIdUsuario);
		pass.setValorString(pPass);
		idTarjeta.setValorEntero(pIdTarjeta);
		idxUltimoUsuarioRecibido.setValorEntero(pIdxUltimoUsuarioRecibido);
	}

	// =========================
	// Métodos para codificar

	public byte[] encode() {
		byte[] destCod = null;
		ArrayList<Byte> dest = new ArrayList<Byte>();
		
		// Codificar
		this.idUsuario.encode(dest, this.ID_USUARIO_TAG);
		this.pass.encode(dest, this.PASS_TAG);
		this.idTarjeta.encode(dest, this.ID_TARJETA_TAG);
		this.idxUltimoUsuarioRecibido.encode(dest, this.IDX_ULTIMO_USUARIO_RECIBIDO_TAG);
		
		// Returns null, not an empty array, when no field wrote any bytes. Otherwise the fields
		// are wrapped with message tag 25 (0x19) and their total length.
		if (dest.size() == 0) {
			return destCod;
		} else {
			// anadir el TAG y la LENGTH 
		    ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte) 25);  
		    
			// Convertir el ArrayList a una matriz
			destCod = Conversiones.convertirListaArray(dest);
			
			// Liberar memoria
			dest.clear();
			
			return destCod;
		}	
	}
	
	// añade al mensaje el numero de mensaje indicado
	public byte[] encodeConNumeroDeMensaje(int numMensaje) {
		return CabeceraMensaje.anadirNumMensajeAMensaje(this.encode(), numMensaje);
	}

	// =========================
	// Métodos para decodificar
	
	public boolean decode(byte[] dest) {
		// Any exception while parsing, such as reading past the end of a truncated array, is
		// swallowed and reported as false.
		boolean todoOk = false;
		
		// Decodificar
		try {
			todoOk = decodeASN(dest);
			if (todoOk) {
				// Decodificamos OK
				todoOk = comprobarNulos();  // comprobar campos obligatorios
			}
		} catch (Exception e) {
		}			
				
		return todoOk;
	}
	private boolean decodeASN(byte[] dest) {

		boolean todoOk = true;
		// Parsing starts at index 6, and bytes before it are not read here.
		int off = 6; // posición en la que estamos en el array
		int longitudMensaje;

		// preparar el off para que apunte al inicio de la estructura (saltando el TAG y la longitud)
		ArrayList<Integer> offset = new ArrayList<Integer>();
		offset.add(off);
		longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);
        int offsetInicial = offset.get(0); // este será el offset en el que está en mensaje original terminado el tag
		
        // Integer fields decode from this boxed copy, while strings and skipped tags use the raw
        // array. Both read through the same shared offset.
        Byte[] dest1 = new Byte[dest.length];
		for (int i = 0;i < dest.length;i++) {
			dest1[i] = dest[i];
		}

		// Extraemos Tags con este offset inicial
		while (offset.get(0) < longitudMensaje + offsetInicial) {
			// resetear el flag de decodificacion de tag 
			todoOk = true;

			// extraer el Tag y decodificarlo
			byte tag = dest[offset.get(0)]; 
			offset.set(0, offset.get(0) + 1);
			
			if(tag == this.ID_USUARIO_TAG) {
				todoOk = idUsuario.decode(dest1, offset);
			} else if(tag == this.PASS_TAG) {
				todoOk = pass.decode(dest, offset);
			} else if(tag == this.ID_TARJETA_TAG) {
				todoOk = idTarjeta.decode(dest1, offset);
			} else if(tag == this.IDX_ULTIMO_USUARIO_RECIBIDO_TAG) {
				todoOk = idxUltimoUsuarioRecibido.decode(dest1, offset);
			} else {
				// An unknown tag is skipped rather than failing the whole message.
				ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
			}

			// comprobar si hubo errores al decodificar
			if (!todoOk) {
				break; // "break" = salir del bloque "while"
			}
		}

		return todoOk;
	}
	/**
	 * Integer.MIN_VALUE marks an integer field as not received, so a genuine MIN_VALUE is rejected
	 * as well.
	 */
	private boolean comprobarNulos() {
		return (pass.getValorString() != null && idUsuario.getValorEntero() != Integer.MIN_VALUE 
				&& idTarjeta.getValorEntero() != Integer.MIN_VALUE && idxUltimoUsuarioRecibido.getValorEntero() != Integer.MIN_VALUE);
	}
	
}
