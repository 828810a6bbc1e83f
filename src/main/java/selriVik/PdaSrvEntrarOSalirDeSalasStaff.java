package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import java.util.ArrayList;

/*
PdaSrvEntrarOSalirDeSalasStaff ::= SEQUENCE { 		-- 0x6C 
		idUsuario [9] INTEGER,
		passUsuario [5] IA5String,
		idsSalas [12] IA5String,
		entrar [2] INTEGER,
		tipoEntradaASala [7] EnumeradoInteger
}
*/
//El 9,5,... son el vector del tag
public class PdaSrvEntrarOSalirDeSalasStaff {

	/**
	 * Tag numbers match the SEQUENCE above: 0x89 is [9], 0x85 is [5], 0x8C is [12], 0x82 is [2],
	 * 0x87 is [7]. They must stay compile-time constants, because they serve as switch case
	 * labels.
	 */
	private final byte ID_USUARIO_TAG = (byte)0x89; 
	private final byte PASS_USUARIO_TAG = (byte)0x85;
	private final byte IDS_SALAS_TAG = (byte)0x8C;
	private final byte ENTRAR_TAG = (byte)0x82;
	private final byte TIPO_ENTRADA_A_SALA_TAG = (byte)0x87;

	private VariableEntero idUsuario = new VariableEntero();
	private VariableString passUsuario = new VariableString();
	private VariableString idsSalas = new VariableString();
	private VariableEntero entrar = new VariableEntero();
	private VariableEntero tipoEntradaASala = new VariableEntero();

	// =========================
	// Constructores

	public PdaSrvEntrarOSalirDeSalasStaff() {
	}

	// para crear el mensaje
	public PdaSrvEntrarOSalirDeSalasStaff(
			int pIdUsuario, String pPassUsuario, String pIdsSalas, boolean pEntrar, int ptipoEntradaASala) {
		idUsuario.setValorEntero(pIdUsuario);
		passUsuario.setValorString(pPassUsuario);
		idsSalas.setValorString(pIdsSalas);
		// The boolean travels as the integer 1 or 0. getEntrar treats only 1 as true, so any other
		// received value reads as false.
		entrar.setValorEntero(pEntrar ? 1 : 0);
		tipoEntradaASala.setValorEntero(ptipoEntradaASala);
	}

	// =========================
	// Getters
	
	public int getIdUsuario() {return Integer.valueOf(idUsuario.getValorEntero());}
	public String getPassUsuario() {return passUsuario.getValorString();}
	public String getIdsSalas() {return idsSalas.getValorString();}
	public boolean getEntrar() {return (entrar.getValorEntero() == 1);} // si el valor es 1 entrar est'a a true
	public int getTipoEntradaASala() {return tipoEntradaASala.getValorEntero();} // devuelve el integer correspondiente

	// =========================
	// Métodos para codificar

	private byte[] encode() {
		byte[] destCod = null;
		ArrayList<Byte> dest = new ArrayList<Byte>();
		
		// Codificar
		this.idUsuario.encode(dest, this.ID_USUARIO_TAG);
		this.passUsuario.encode(dest, this.PASS_USUARIO_TAG);
		this.idsSalas.encode(dest, this.IDS_SALAS_TAG);
		this.entrar.encode(dest, this.ENTRAR_TAG);
		this.tipoEntradaASala.encode(dest, this.TIPO_ENTRADA_A_SALA_TAG); // puede ir vacio
		
		// Null when no field wrote bytes. Otherwise the fields are wrapped with message tag 108,
		// the 0x6C in the definition.
		if (dest.size() == 0) {
			return destCod;
		} else {
			// anadir el TAG y la LENGTH
		    ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte) 108);  
			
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

	private boolean decodeASN(byte[] dest) {
		boolean todoOk = true;
		int off = 6; // posición en la que estamos en el array
		int longitudMensaje;

		// preparar el off para que apunte al inicio de la estructura (saltando el TAG y la longitud)
		ArrayList<Integer> offset = new ArrayList<Integer>();
		offset.add(off);
		longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);
        int offsetInicial = offset.get(0); // este será el offset en el que está en mensaje original terminado el tag
		
        // Integers decode from this boxed copy, while the password, room ids and skipped tags use
        // the raw array. All of them share one offset.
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
			
			switch (tag) {
				case ID_USUARIO_TAG:
					todoOk = idUsuario.decode(dest1, offset);
					break;
				case PASS_USUARIO_TAG:
					todoOk = passUsuario.decode(dest, offset);
					break;
				case IDS_SALAS_TAG:
					todoOk = idsSalas.decode(dest, offset);
					break;
				case ENTRAR_TAG:
					todoOk = entrar.decode(dest1, offset);
					break;
				case TIPO_ENTRADA_A_SALA_TAG:
					todoOk = tipoEntradaASala.decode(dest1, offset);
					break;
				default:
					// An unknown tag is skipped and the loop carries on with the next field.
					ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
					break;
			}

			// comprobar si hubo errores al decodificar
			if (!todoOk) {
				break; // "break" = salir del bloque "while", si se encuentra un error se tiene que salir del bucle
			}
		}

		return todoOk;
	}

	// si devuelve TRUE el mensaje está correctamente rellenado con valores (para el caso de que sean obligatorios los campos)
	public boolean decode(byte[] dest) {
		// Any exception during parsing, such as reading past a truncated array, is swallowed and
		// returns false.
		boolean todoOk = false;
		
		// Decodificar
		try {
			todoOk = decodeASN(dest);
			if (todoOk) {
				// Decodificamos OK
				todoOk = comprobarNulos();  // comprobar campos obligatorios (si se recibieron las variables)
			}
		} catch (Exception e) {
		}			
				
		return todoOk;
	}
	/**
	 * tipoEntradaASala is not checked, so a message without it still decodes. In that case
	 * getTipoEntradaASala returns whatever the unset field holds.
	 */
	private boolean comprobarNulos() {
		return (idUsuario.getValorEntero() != Integer.MIN_VALUE && passUsuario.getValorString() != null && idsSalas.getValorString() != null && entrar.getValorEntero() != Integer.MIN_VALUE );
	}
	
}
