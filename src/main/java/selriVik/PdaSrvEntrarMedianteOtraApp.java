package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import elbeTia.Enumerados;

import java.util.ArrayList;

/* 
  PdaSrvEntrarMedianteOtraApp ::= SEQUENCE {            -- 0x36 
		tipoOtraApp [5] EnumeradoInteger,
		idOtraApp [1] IA5String,
		tokenOtraApp [13] IA5String,
		tipoAppSpotlinker [8] EnumeradoInteger,
		versionAppSpotlinker [4] INTEGER,
		versionSO [10] IA5String
     }
*/
//El 5,1,... son el vector del tag
public class PdaSrvEntrarMedianteOtraApp {

	/**
	 * The low five bits hold the tag number from the SEQUENCE above: 0xA5 is [5], 0xAD is [13],
	 * 0xAA is [10]. These must stay final with constant initializers, because decodeASN uses them
	 * as switch case labels.
	 */
	private final byte TIPO_OTRA_APP_TAG = (byte)0xA5;
	private final byte ID_OTRA_APP_TAG = (byte)0xA1;
	private final byte TOKEN_OTRA_APP_TAG = (byte)0xAD;
	private final byte TIPO_APP_SPOTLINKER_TAG = (byte)0xA8;
	private final byte VERSION_APP_SPOTLINKER_TAG = (byte)0xA4;
	private final byte VERSION_SO_TAG = (byte)0xAA;

	private VariableEntero tipoOtraApp = new VariableEntero();
	private VariableString idOtraApp = new VariableString();
	private VariableString tokenOtraApp = new VariableString();
	private VariableEntero tipoAppSpotlinker = new VariableEntero();
	private VariableEntero versionAppSpotlinker = new VariableEntero();
	private VariableString versionSO = new VariableString();

	// =========================
	// Constructores

	public PdaSrvEntrarMedianteOtraApp() {
	}

	// para crear el mensaje
	public PdaSrvEntrarMedianteOtraApp(int pTipoOtraApp, String pIdOtraApp, String pTokenOtraApp, 
			Enumerados.TipoAppSpotlinker pTipoAppSopotlinker, int pVersionAppSpotlinker, String pVersionSO) {
		// pTipoAppSopotlinker is dereferenced for its valor, so passing null throws
		// NullPointerException. Assignment order here does not matter, because encode fixes the
		// order on the wire.
		tipoOtraApp.setValorEntero(pTipoOtraApp);  
		idOtraApp.setValorString(pIdOtraApp);  
		tipoAppSpotlinker.setValorEntero(pTipoAppSopotlinker.valor);  
		versionAppSpotlinker.setValorEntero(pVersionAppSpotlinker); 
		versionSO.setValorString(pVersionSO);  
		tokenOtraApp.setValorString(pTokenOtraApp);  
	}

	// =========================
	// Getters

	public int getTipoOtraApp() { 
		int t=Enumerados.TipoRegistro.FACEBOOK.valor;
		try {
			if (tipoAppSpotlinker.getValorEntero() != Integer.MIN_VALUE) {
				t=tipoOtraApp.getValorEntero();
			}
		} catch (Exception e) {}
		return t;
	} 
	public String getIdOtraApp() {return idOtraApp.getValorString();}
	public String getTokenOtraApp() {return tokenOtraApp.getValorString();}
	/**
	 * Falls back to SPOTLINKER when the field holds Integer.MIN_VALUE (not received) or reading it
	 * throws.
	 */
	public int getTipoAppSpotlinker() { 
		int t=Enumerados.TipoAppSpotlinker.SPOTLINKER.valor;
		try {
			if (tipoAppSpotlinker.getValorEntero() != Integer.MIN_VALUE) {
				t=tipoAppSpotlinker.getValorEntero();
			}
		} catch (Exception e) {}
		return t;
	}
	public int getVersionAppSpotlinker() { return versionAppSpotlinker.getValorEntero();}
	public String getVersionSO() {return versionSO.getValorString();}

	// =========================
	// Métodos para codificar

	public byte[] encode() {
		byte[] destCod = null;
		ArrayList<Byte> dest = new ArrayList<Byte>();
		
		// Codificar
		this.tipoOtraApp.encode(dest, this.TIPO_OTRA_APP_TAG);
		this.idOtraApp.encode(dest, this.ID_OTRA_APP_TAG);
		this.tokenOtraApp.encode(dest, this.TOKEN_OTRA_APP_TAG);
		this.tipoAppSpotlinker.encode(dest, this.TIPO_APP_SPOTLINKER_TAG);
		this.versionAppSpotlinker.encode(dest, this.VERSION_APP_SPOTLINKER_TAG);
		this.versionSO.encode(dest, this.VERSION_SO_TAG);
		
		// Null when no field wrote bytes. Otherwise the fields are wrapped with message tag 54,
		// which is the 0x36 in the definition above.
		if (dest.size() == 0) {
			return destCod;
		} else {
			// anadir el TAG y la LENGTH 
		    ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte) 54);  
			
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
		// The length is read at index 6, and offsetInicial + longitudMensaje is the first byte
		// past the structure, which ends the loop.
		longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);
        int offsetInicial = offset.get(0); // este será el offset en el que está en mensaje original terminado el tag
		
        // Integer fields decode from this boxed copy, while the three strings and skipped tags use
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
			
			// Unknown tags fall to default and are skipped. A failed field ends the loop with
			// false.
			switch (tag) {
				case TIPO_OTRA_APP_TAG:
					todoOk = tipoOtraApp.decode(dest1, offset);
					break;
				case ID_OTRA_APP_TAG:
					todoOk = idOtraApp.decode(dest, offset);
					break;
				case TOKEN_OTRA_APP_TAG:
					todoOk = tokenOtraApp.decode(dest, offset);
					break;
				case TIPO_APP_SPOTLINKER_TAG:
					todoOk = tipoAppSpotlinker.decode(dest1, offset);
					break;
				case VERSION_APP_SPOTLINKER_TAG:
					todoOk = versionAppSpotlinker.decode(dest1, offset);
					break;
				case VERSION_SO_TAG:
					todoOk = versionSO.decode(dest, offset);
					break;
				default:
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
	 * Any exception thrown by decodeASN, such as on a truncated array, becomes false.
	 */
	public boolean decode(byte[] dest) {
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
	/**
	 * All six fields are required, including the token and versionSO. Integer.MIN_VALUE counts as
	 * not received.
	 */
	private boolean comprobarNulos() {
		return (idOtraApp.getValorString() != null && 
				tipoOtraApp.getValorEntero() != Integer.MIN_VALUE &&
				tokenOtraApp.getValorString() != null && 
				tipoAppSpotlinker.getValorEntero() != Integer.MIN_VALUE &&
				versionAppSpotlinker.getValorEntero() != Integer.MIN_VALUE&&
				versionSO.getValorString() != null);
	}
	
}
