package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import elbeTia.Enumerados;

import java.util.ArrayList;

/**
 * Request with user id, password and query type. All three must be present for decode to return
 * true.
 */
public class PdaSrvDameVisitasAUsuario {

	/**
	 * 0x88 is context tag [8], 0x83 is [3] and 0x8D is [13]. The password tag here differs from
	 * the one in other messages.
	 */
	private final byte ID_USUARIO_TAG = (byte)0x88;
	private final byte PASS_TAG = (byte)0x83; 
	private final byte TIPO_CONSULTA_TAG = (byte)0x8D;
	
	private VariableEntero idUsuario =  new VariableEntero();
	private VariableString pass =  new VariableString();
	private VariableEntero tipoConsulta =  new VariableEntero();

	// =========================
	// Constructores

	public PdaSrvDameVisitasAUsuario() {
	}

	// para crear el mensaje
	public PdaSrvDameVisitasAUsuario(int pIdUsuario, 
			String pPass, int pTipoConsulta) {
		idUsuario.setValorEntero(pIdUsuario);
		pass.setValorString(pPass);
		tipoConsulta.setValorEntero(pTipoConsulta);
	}

	// =========================
	// Getters

	public int getIdUsuario() {		return idUsuario.getValorEntero();	}
	public String getPass() {return pass.getValorString();}
	/**
	 * SIN_DEFINIR is returned only if reading the value throws. An unset value is returned as it
	 * is.
	 */
	public int getTipoConsulta() { 
		int t=Enumerados.TipoConsultaVisitas.SIN_DEFINIR.valor;
		try {
			t=tipoConsulta.getValorEntero();
		} catch (Exception e) {}
		return t; 
	}

	// =========================
	// Métodos para codificar

	private byte[] encode() {
		byte[] destCod = null;
		ArrayList<Byte> dest = new ArrayList<Byte>();
		
		// Codificar
		this.idUsuario.encode(dest, this.ID_USUARIO_TAG);
		this.pass.encode(dest, this.PASS_TAG);
		this.tipoConsulta.encode(dest, this.TIPO_CONSULTA_TAG);
		
		// Null when no field wrote bytes. Otherwise the fields are wrapped with message tag 85
		// (0x55).
		if (dest.size() == 0) {
			return destCod;
		} else {
			// anadir el TAG y la LENGTH 
		    ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte) 85);  
		    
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
		// Any exception while parsing is swallowed and reported as false.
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
		int off = 6; // posición en la que estamos en el array
		int longitudMensaje;

		// preparar el off para que apunte al inicio de la estructura (saltando el TAG y la longitud)
		ArrayList<Integer> offset = new ArrayList<Integer>();
		offset.add(off);
		longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);
        int offsetInicial = offset.get(0); // este será el offset en el que está en mensaje original terminado el tag
		
        // Integers and tipoConsulta decode from this boxed copy, while the password and skipped
        // tags read the raw array.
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
			
			if (tag == this.ID_USUARIO_TAG) {
				todoOk = idUsuario.decode(dest1, offset);
			} else if (tag == this.PASS_TAG) {
				todoOk = pass.decode(dest, offset);
			} else if (tag == this.TIPO_CONSULTA_TAG) {
				todoOk = tipoConsulta.decode(dest1, offset);
			} else {
				// An unknown tag is skipped instead of failing the message.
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
	 * Integer.MIN_VALUE means not received, so a real MIN_VALUE in any integer field is rejected.
	 */
	private boolean comprobarNulos() {
		return (idUsuario.getValorEntero() != Integer.MIN_VALUE
				&& pass.getValorString() != null && tipoConsulta.getValorEntero() != Integer.MIN_VALUE);
	}
	
}
