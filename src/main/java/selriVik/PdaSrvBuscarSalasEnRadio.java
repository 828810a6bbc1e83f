/*
 * Builds and parses a search for rooms within a radius of a position. The request holds user id,
 * longitude, latitude, radius and search type, all integers kept in VariableEntero fields.
 * encode() writes each field under its context tag and wraps the result under 0xC3. decode() walks
 * the tags from a shared offset, then requires the four positional fields to be set. The search
 * type is optional, and getTipoBusqueda supplies a default when it is absent.
 */
package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;

import elbeTia.Enumerados;

import java.util.ArrayList;

public class PdaSrvBuscarSalasEnRadio {

	private final byte ID_USUARIO_TAG = (byte)0x80;
	private final byte LONGITUD_TAG = (byte)0x81;
	private final byte LATITUD_TAG = (byte)0x82;
	private final byte RADIO_TAG = (byte)0x87;
	private final byte TIPO_BUSQUEDA_TAG = (byte)0x88;
	
	/*CAMPOS*/
	private VariableEntero idUsuario;
	private VariableEntero longitud;
	private VariableEntero latitud;
	private VariableEntero radio;
	private VariableEntero tipoBusqueda;
	/*FIN CAMPOS*/
	
	public PdaSrvBuscarSalasEnRadio() {

		idUsuario = new VariableEntero();
		longitud = new VariableEntero();
		latitud = new VariableEntero();
		radio = new VariableEntero();
		tipoBusqueda = new VariableEntero();
	}

	/*CONSTRUCTORA*/
	public PdaSrvBuscarSalasEnRadio(int pIdUsuario, int pLongitud, int pLatitud, int pRadio, int pTipoBusqueda) {

		idUsuario = new VariableEntero();
		longitud = new VariableEntero();
		latitud = new VariableEntero();
		radio = new VariableEntero();
		tipoBusqueda = new VariableEntero();
		
		idUsuario.setValorEntero(pIdUsuario);
		longitud.setValorEntero(pLongitud);
		latitud.setValorEntero(pLatitud);
		radio.setValorEntero(pRadio);
		tipoBusqueda.setValorEntero(pTipoBusqueda);
	}
	
	/*ACCESO A LOS CAMPOS*/
	public int getIdUsuario() {
		return idUsuario.getValorEntero();
	}
	
	public int getLongitud() {
		return longitud.getValorEntero();
	}
	
	public int getLatitud() {
		return latitud.getValorEntero();
	}
	
	public int getRadio() {
		return radio.getValorEntero();
	}
	
	public int getTipoBusqueda() {
		// Default used when no search type was set or decoded, which comprobarNulos allows.
		int t = Enumerados.BusquedaSalas.BUSQUEDA_SIN_NUM_USUARIOS.valor;
		try

		{
			// Integer.MIN_VALUE marks an unset value. For example, a frame without
			// TIPO_BUSQUEDA_TAG makes this method return BUSQUEDA_SIN_NUM_USUARIOS.valor. Any
			// exception also falls back to the default.
			if (tipoBusqueda.getValorEntero() != Integer.MIN_VALUE) {
				t = tipoBusqueda.getValorEntero();
			}
		} catch (Exception e) {
		}
		return t;

	}

	public byte[] encode() {
		
		ArrayList<Byte> dest = new ArrayList<Byte>();
		
		idUsuario.encode(dest, ID_USUARIO_TAG);
		longitud.encode(dest, LONGITUD_TAG);
		latitud.encode(dest, LATITUD_TAG);
		radio.encode(dest, RADIO_TAG);
		tipoBusqueda.encode(dest, TIPO_BUSQUEDA_TAG);
		
		byte[] destCod;
		// An empty list gives null, and encodeConNumeroDeMensaje passes that null on.
		if(dest.size()==0){
			destCod = null;
		} else {
			// The fields are wrapped using 0xC3 as the message tag, then copied into a byte array.
			ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte)0xC3);
			destCod = Conversiones.convertirListaArray(dest);
			dest.clear();
		}
		
		return destCod;
	}

	public byte[] encodeConNumeroDeMensaje(int numMensaje) {
		return CabeceraMensaje.anadirNumMensajeAMensaje(encode(), numMensaje);
	}
	
	private boolean decodeASN(byte[] dest) {

		boolean todoOk = true;
		// Parsing begins after the first six bytes. The one-element list is the mutable offset
		// that every decoder moves forward.
		int off = 6;
		ArrayList<Integer> offset = new ArrayList<Integer>();
		offset.add(off);
		int longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(dest,
				offset);
		int offsetInicial = offset.get(0);
		// Conversion de "byte[]" a "Byte[]"
		Byte[] dest1 = new Byte[dest.length];
		for (int i = 0; i < dest.length; i++) {
			dest1[i] = dest[i];
		}

		// Fields are read until the offset passes the content start plus the decoded length.
		while (offset.get(0) < longitudMensaje + offsetInicial) {
			todoOk = true;		
			byte tag = dest[offset.get(0)];
			offset.set(0, offset.get(0) + 1);

			if (tag == ID_USUARIO_TAG) {
				// Every field here is an integer, so all of them decode from the boxed Byte[]
				// copy.
				todoOk = idUsuario.decode(dest1, offset);
			} else if (tag == LONGITUD_TAG) {
				todoOk = longitud.decode(dest1, offset);
			} else if (tag == LATITUD_TAG) {
				todoOk = latitud.decode(dest1, offset);
			} else if (tag == RADIO_TAG) {
				todoOk = radio.decode(dest1, offset);
			} else if (tag == TIPO_BUSQUEDA_TAG) {
				todoOk = tipoBusqueda.decode(dest1, offset);
			}else {
				// Unknown tags are skipped rather than treated as errors.
				ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
			}
			// The first field that fails to decode ends the loop, and its false is returned.
			if (!todoOk) {
				break;
			}
		}

		return todoOk;
	}
	
	/**
	 * A parse exception, or a required field left unset, makes the method return false.
	 */
	public boolean decode(byte[] dest) {

		boolean todoOk = false;
		try {
			todoOk = decodeASN(dest);
			if (todoOk) {
				todoOk = comprobarNulos();
			}
		} catch (Exception e) {
			// Lo mismo: error en la trama o codificacion/decodificacion
		}
		return todoOk;
	}
	
	private boolean comprobarNulos() {

		// tipoBusqueda is deliberately left out of this check, so a frame may omit it.
		return (idUsuario.getValorEntero() != Integer.MIN_VALUE
				&& longitud.getValorEntero() != Integer.MIN_VALUE
				&& latitud.getValorEntero() != Integer.MIN_VALUE
				&& radio.getValorEntero() != Integer.MIN_VALUE);
	}
	
	
}
