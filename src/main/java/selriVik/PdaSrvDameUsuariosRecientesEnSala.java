package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;

import java.util.ArrayList;

/**
 * Request with a room id and a user id. Both must be present for decode to return true.
 */
public class PdaSrvDameUsuariosRecientesEnSala {

	/**
	 * 0x83 is context tag [3] and 0x88 is tag [8]. decodeASN matches fields on these exact bytes.
	 */
	private static final byte ID_SALA_TAG = (byte)0x83;
	private static final byte ID_USUARIO_TAG = (byte)0x88; 

	private VariableEntero idSala;
	private VariableEntero idUsuario;

	// =====
	// Getters

	public int getIdSala() {return idSala.getValorEntero();}
	public int getIdUsuario() {return idUsuario.getValorEntero();}

	// =====
	// Constructores
	
	public PdaSrvDameUsuariosRecientesEnSala() {
		idSala = new VariableEntero();
		idUsuario = new VariableEntero();
	}
	
	public PdaSrvDameUsuariosRecientesEnSala(int pIdSala, int pIdUsuario) {
		idSala = new VariableEntero();
		idUsuario = new VariableEntero();
		idSala.setValorEntero(pIdSala);
		idUsuario.setValorEntero(pIdUsuario);
	}

	// =====
	// Métodos para codificar

	public byte[] encode(){

		byte[] destCod = null; // array final
		ArrayList<Byte> dest = new ArrayList<Byte>();
		
		// Codificar

		this.idSala.encode(dest, ID_SALA_TAG);
		this.idUsuario.encode(dest, ID_USUARIO_TAG);

		
		
		// Null when nothing was written. Otherwise the fields are wrapped with message tag -109,
		// which as a Java byte is 0x93.
		if (dest.size() == 0) {
			return destCod;
		} else {
			// anadir el TAG y la LENGTH
		    ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte) -109);  

			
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

	// =====
	// Métodos para decodificar

	public boolean decode(byte[] dest)  {
		// Any exception during parsing, such as a truncated array, ends up as false.
		boolean todoOk = false;
		
		// Decodificar
		try {
			todoOk = decodeASN(dest);
			if (todoOk) {
				todoOk = comprobarNulos();  // comprobar campos obligatorios (si se recibieron las variables)
			}
		} catch (Exception e) {
		}			

		return todoOk;
	}
	private boolean decodeASN(byte[] dest) {

		boolean todoOk = true;
		int off = 6; // posición en la que estamos en el array
		int longitudMensaje;

		// preparar el off para que apunte al inicio de la estructura (saltando el TAG y la longitud)
		ArrayList<Integer> offset = new ArrayList<Integer>();
		offset.add(off);
		// The BER length read at index 6 bounds the loop: parsing stops at offsetInicial +
		// longitudMensaje.
		longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);
        int offsetInicial = offset.get(0); // este será el offset en el que está en mensaje original terminado el tag
		
        // Integers decode from this boxed copy and everything else from dest, sharing one offset.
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
			
			// Unknown tags are skipped with bypassTag. The first field that fails stops the loop
			// and makes decode return false.
			if (tag == ID_SALA_TAG) {
				todoOk = idSala.decode(dest1, offset);
			} else if (tag == ID_USUARIO_TAG) {
				todoOk = idUsuario.decode(dest1, offset);
			} else {
				ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
			}

			// comprobar si hubo errores al decodificar
			if (!todoOk) {
				break; // "break" = salir del bloque "while", si se encuentra un error se tiene que salir del bucle
			}
		}

		return todoOk;
	}
	/**
	 * Integer.MIN_VALUE stands for not received, so either field holding it fails the message.
	 */
	private boolean comprobarNulos() {
		return (idSala.getValorEntero() != Integer.MIN_VALUE 
				&& idUsuario.getValorEntero() != Integer.MIN_VALUE);
	}

}
