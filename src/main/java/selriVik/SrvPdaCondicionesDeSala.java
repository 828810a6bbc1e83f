/*
 * Holds a room's conditions record (two integers, three strings and a flag) and converts it to and
 * from a tagged byte message. Each value sits in a VariableEntero or VariableString holder that
 * the constructors fill, the getters read, encode writes under its own tag byte, and decodeASN
 * fills from a received buffer. decode accepts fields in any order, skips unknown tags, then
 * rejects the message unless all six fields were filled.
 */
package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import java.util.ArrayList;

public class SrvPdaCondicionesDeSala {
	/**
	 * Tag byte per field, written by encode and matched by decodeASN, so changing one changes the
	 * wire format both ways and two fields must not share a value.
	 */
	private final byte ID_SALA_TAG = (byte)0x80;
	private final byte ID_CONDICIONES_TAG = (byte)0x87;
	private final byte TEXTO_TAG = (byte)0x81;
	private final byte TEXTO_CORTO_TAG = (byte)0x8B;
	private final byte URL_TAG = (byte)0x8F;
	private final byte DEJAR_ENTRAR_TAG = (byte)0x84;
		
	private VariableEntero idSala;
	private VariableEntero idCondiciones;
	private VariableString texto;
	private VariableString textoCorto;
	private VariableString url;
	private VariableEntero dejarEntrar;
	
	public SrvPdaCondicionesDeSala() {
		this.idSala = new VariableEntero();
		this.idCondiciones = new VariableEntero();
		this.texto = new VariableString();
		this.textoCorto = new VariableString();
		this.url = new VariableString();
		this.dejarEntrar = new VariableEntero();
	}
	
	public SrvPdaCondicionesDeSala(int pIdSala, int pIdCondiciones, String pTexto, String pTextoCorto, String pUrl, boolean pDejarEntrar) {
		this.idSala = new VariableEntero();
		this.idCondiciones = new VariableEntero();
		this.texto = new VariableString();
		this.textoCorto = new VariableString();
		this.url = new VariableString();
		this.dejarEntrar = new VariableEntero();
		
		this.idSala.setValorEntero(pIdSala);
		this.idCondiciones.setValorEntero(pIdCondiciones);
		this.texto.setValorString(pTexto);
		this.textoCorto.setValorString(pTextoCorto);
		this.url.setValorString(pUrl);
		// The flag travels as an integer, true as 1 and false as 0, and getDejarEntrar reads back
		// only 1 as true.
		if(pDejarEntrar)
			this.dejarEntrar.setValorEntero(1);
		else
			this.dejarEntrar.setValorEntero(0);
	}
	
	public int getIdSala() {
		return this.idSala.getValorEntero();
	}
	
	public int getIdCondiciones() {
		return this.idCondiciones.getValorEntero();
	}
	
	public String getTexto() {
		return this.texto.getValorString();
	}
	
	public String getTextoCorto() {
		return this.textoCorto.getValorString();
	}
	
	public String getUrl() {
		return this.url.getValorString();
	}
	
	public boolean getDejarEntrar() {
		return (this.dejarEntrar.getValorEntero() == 1);
	}
	
	//PUBLIC METHOD
	public byte[] encode() {
		byte[] destCod = null;
		ArrayList<Byte> dest = new ArrayList<Byte>();

		this.idSala.encode(dest, ID_SALA_TAG);
		this.idCondiciones.encode(dest, ID_CONDICIONES_TAG);
		this.texto.encode(dest, TEXTO_TAG);
		this.textoCorto.encode(dest, TEXTO_CORTO_TAG);
		this.url.encode(dest, URL_TAG);
		this.dejarEntrar.encode(dest, DEJAR_ENTRAR_TAG);

		// With nothing encoded the method returns null instead of an empty wrapper, so callers
		// must handle null.
		if (dest.size() == 0) {
			destCod = null;
		} else {
			// Se antepone el tag del mensaje y su longitud
			ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte) 0x31);
			destCod = Conversiones.convertirListaArray(dest);
			dest.clear();
		}

		return (destCod);
	}

	public byte[] encodeConNumeroDeMensaje(int numMensaje) {
		return CabeceraMensaje.anadirNumMensajeAMensaje(this.encode(), numMensaje);
	}
	
	//DECODE
	private boolean decodeASN(byte[] dest) {
		boolean todoOk = true;
		// Decoding begins at index 6, where the length of the field block is read.
		int of = 6;
		// Single-element list used as a mutable cursor; decodeBERLenght and the field decoders
		// receive it so they can move element 0 forward.
		ArrayList<Integer> offset = new ArrayList<Integer>();

		offset.add(of);

		// Descodificamos la longitud de los campos del mensaje
		int longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);
		int offsetInicial = offset.get(0);

		// Convertimos el array de bytes en un array de objetos Byte
		Byte[] destBoxed = new Byte[dest.length];
		for (int i = 0; i < dest.length; i++) {
			destBoxed[i] = dest[i];
		}

		// Decodificamos el resto de mensaje
		while (offset.get(0) < longitudMensaje + offsetInicial) {
			todoOk = true;
			byte tag = dest[offset.get(0)];
			offset.set(0, offset.get(0) + 1);
			
			if (tag == ID_SALA_TAG) {
				todoOk = this.idSala.decode(destBoxed, offset);
			} else if (tag == ID_CONDICIONES_TAG) {
				todoOk = this.idCondiciones.decode(destBoxed, offset);
			} else if (tag == TEXTO_TAG) {
				todoOk = this.texto.decode(dest, offset);
			} else if (tag == TEXTO_CORTO_TAG) {
				todoOk = this.textoCorto.decode(dest, offset);
			} else if (tag == URL_TAG) {
				todoOk = this.url.decode(dest, offset);
			} else if (tag == DEJAR_ENTRAR_TAG) {
				todoOk = this.dejarEntrar.decode(destBoxed, offset);
			} else {
				ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
			}

			if (!todoOk)
				break;
		}
		return (todoOk);
	}
	
	public boolean decode(byte[] dest) {
		boolean todoOk = false;
		// Any exception, such as reading past a truncated buffer, is swallowed and reported as
		// false.
		try {
			todoOk = this.decodeASN(dest);
			if (todoOk) {
				todoOk = this.comprobarNulos();
			}
		} catch (Exception e) {
		}
		return (todoOk);
	}
	
	/**
	 * An integer equal to Integer.MIN_VALUE or a null string counts as missing, so a message
	 * lacking any of the six fields, or carrying MIN_VALUE itself, is rejected.
	 */
	private boolean comprobarNulos() {
		return  (this.idSala.getValorEntero() != Integer.MIN_VALUE) &&
				(this.idCondiciones.getValorEntero() != Integer.MIN_VALUE) &&
				(this.texto.getValorString() != null) &&
				(this.textoCorto.getValorString() != null) &&
				(this.url.getValorString() != null) &&
				(this.dejarEntrar.getValorEntero() != Integer.MIN_VALUE);
	}
}
