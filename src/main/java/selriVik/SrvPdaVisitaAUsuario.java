/*
 * Holds one user's visit record (alias, photo, name, profile-visible flag, visit count and
 * last-visit time) and converts it to and from ASN/BER bytes. The constructors or modificarDatos
 * fill the wrapped variables. encodeConNumeroDeMensaje encodes each field under its own tag, wraps
 * the result in an object header, and passes it to CabeceraMensaje to add a message number. decode
 * walks a received array tag by tag, hands each field to its variable, and then requires every
 * field to hold a value.
 */
package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import java.util.ArrayList;
import java.util.Date;

public class SrvPdaVisitaAUsuario {

	// Identificadores de los campos
	private final byte ALIAS_TAG = (byte)0x88;
	/**
	 * Each tag is used both by encode and by the decodeASN switch, so the values must stay
	 * distinct or a field would be decoded into the wrong variable.
	 */
	private final byte FOTO_TAG = (byte)0x85;
	private final byte NOMBRE_TAG = (byte)0x8A;
	private final byte PERFIL_VISIBLE_TAG = (byte)0x8C;
	private final byte NUM_VISITAS_TAG = (byte)0x8D;
	private final byte FECHA_ULTIMA_VISITA_TAG = (byte)0x87;
	
	// Variables
	private VariableString alias;
	private VariableString foto;
	private VariableString nombre;
	private VariableEntero perfilVisible;
	private VariableEntero numVisitas;
	private VariableString fechaUltimaVisita;

	// Métodos constructores
	public SrvPdaVisitaAUsuario() {
		super();
		alias = new VariableString();
		foto = new VariableString();
		nombre = new VariableString();
		perfilVisible = new VariableEntero();
		numVisitas = new VariableEntero();
		fechaUltimaVisita = new VariableString();
	}

	/**
	 * The date is stored as text through Conversiones, and getFechaUltimaVisita parses it back, so
	 * both conversions must use the same format.
	 */
	public SrvPdaVisitaAUsuario(String pAlias, String pFoto, String pNombre, int pPerfilVisible, int pNumVisitas, Date pFechaUltimaVisita) {
		super();
		alias = new VariableString();
		foto = new VariableString();
		nombre = new VariableString();
		perfilVisible = new VariableEntero();
		numVisitas = new VariableEntero();
		fechaUltimaVisita = new VariableString();
		
		alias.setValorString(pAlias);
		foto.setValorString(pFoto);
		nombre.setValorString(pNombre);
		perfilVisible.setValorEntero(pPerfilVisible);
		numVisitas.setValorEntero(pNumVisitas);
		fechaUltimaVisita.setValorString(Conversiones.convertirFechaAStringConHora(pFechaUltimaVisita));
	}
	
	// Métodos set y get
	public String getAlias() {
		return alias.getValorString();
	}

	public String getFoto() {
		return foto.getValorString();
	}

	public String getNombre() {
		return nombre.getValorString();
	}

	public int getPerfilVisible() {
		return perfilVisible.getValorEntero();
	}

	public int getNumVisitas() {
		return numVisitas.getValorEntero();
	}

	public Date getFechaUltimaVisita() {
		return Conversiones.convertirStringAFechaConHora(fechaUltimaVisita.getValorString());
	}

	public void modificarDatos (String pAlias, String pFoto, String pNombre, int pPerfilVisible, int pNumVisitas, Date pFechaUltimaVisita) {
		alias.setValorString(pAlias);
		foto.setValorString(pFoto);
		nombre.setValorString(pNombre);
		perfilVisible.setValorEntero(pPerfilVisible);
		numVisitas.setValorEntero(pNumVisitas);
		fechaUltimaVisita.setValorString(Conversiones.convertirFechaAStringConHora(pFechaUltimaVisita));
	}
	
	// Método para codificar los datos del objeto
	private byte[] encode() {
		ArrayList<Byte> dest = new ArrayList<Byte>();
		byte[] destCod;
		
		// Construimos en ASN los datos
		alias.encode(dest, ALIAS_TAG);
		foto.encode(dest, FOTO_TAG);
		nombre.encode(dest, NOMBRE_TAG);
		perfilVisible.encode(dest, PERFIL_VISIBLE_TAG);
		numVisitas.encode(dest, NUM_VISITAS_TAG);
		fechaUltimaVisita.encode(dest, FECHA_ULTIMA_VISITA_TAG);
		
		// When no field wrote any bytes, null is returned instead of a header with zero length.
		if (dest.size() == 0) {
			destCod = null;
		} else {			
			// Añadimos al principio del array la cabecera del objeto
			ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte)0x56);
			
			// Convertimos el array de Bytes en un array de bytes simples
			destCod = Conversiones.convertirListaArray(dest);
			dest.clear();
		}
		
		return destCod;
	}

	// Método para codificar a ASN y añadir el número del mensaje
	public byte[] encodeConNumeroDeMensaje(int numMensaje) {
		return CabeceraMensaje.anadirNumMensajeAMensaje(this.encode(), numMensaje);
	}

	// Método para decodificar el objeto
	public boolean decode(byte[] datos) {
		boolean todoOk = false;
		
		// Any exception while parsing, such as reading past the end of a truncated array, is
		// swallowed and reported as false.
		try {
			todoOk = decodeASN(datos);
			
			if (todoOk) {
				todoOk = comprobarNulos();
			}
		}
		catch(Exception e) {
		}
							
		return todoOk;
	}

	// Método para decodificar el objeto en formato ASN
	private boolean decodeASN(byte[] datos) {
		boolean todoOk = true;
		byte tag;
		// Bytes before index 6 are not read. The object's length is read at index 6, and offset[0]
		// moves past it, so offsetInicial points at the first field tag.
		int off = 6;
		// The offset is a one-element list so that every decoder call can advance the same shared
		// cursor.
		ArrayList<Integer> offset = new ArrayList<Integer>();
		int longitudMensaje, offsetInicial;
		Byte[] datosObjeto;
		
		// Leemos la longitud del mensaje y copiamos los datos en un array de Byte
		offset.add(off);
		longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(datos, offset);
		offsetInicial = offset.get(0);
		// This boxed copy is used only by the integer fields, whose decode takes Byte[]; the
		// string fields read the original array.
		datosObjeto = new Byte[datos.length];
		for (int i=0; i< datos.length; i++) {
			datosObjeto[i] = datos[i];
		}
			
		// Vamos decodificando el mensaje
		while (offset.get(0) < longitudMensaje + offsetInicial) {
			tag = datos[offset.get(0)];
			offset.set(0, offset.get(0)+1);					
			switch(tag) {
				// Caso ALIAS_TAG
				case ALIAS_TAG:
					todoOk = alias.decode(datos, offset);
					break;
				// Caso FOTO_TAG
				case FOTO_TAG:
					todoOk = foto.decode(datos, offset);
					break;
				// Caso NOMBRE_TAG
				case NOMBRE_TAG:
					todoOk = nombre.decode(datos, offset);
					break;
				// Caso PERFIL_VISIBLE_TAG
				case PERFIL_VISIBLE_TAG:
					todoOk = perfilVisible.decode(datosObjeto, offset);
					break;
				// Caso NUM_VISITAS_TAG
				case NUM_VISITAS_TAG:
					todoOk = numVisitas.decode(datosObjeto, offset);
					break;
				// Caso FECHA_ULTIMA_VISITA_TAG
				case FECHA_ULTIMA_VISITA_TAG:
					todoOk = fechaUltimaVisita.decode(datos, offset);
					break;
				// Unrecognised tags are skipped whole rather than failing the decode.
				default:	// TAG no reconocido: lo saltamos
					ASNPrimitivesTypesDecoder.bypassTag(datos, offset);
					break;
			}
			
			// The first field that fails stops the loop and makes the result false.
			if (!todoOk) break;
		}

		// Devolvemos todoOk
		return todoOk;		
	}
	
	/**
	 * A null string or an integer equal to Integer.MIN_VALUE counts as an absent field, so decode
	 * returns false if any field still holds such a value after parsing.
	 */
	private boolean comprobarNulos() {
		return alias.getValorString() != null && foto.getValorString() != null && nombre.getValorString() != null && 
				perfilVisible.getValorEntero() != Integer.MIN_VALUE && numVisitas.getValorEntero() != Integer.MIN_VALUE &&
				fechaUltimaVisita.getValorString() != null;
	}
}
