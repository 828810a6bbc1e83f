/*
 * Holds one staff-side request record as sixteen typed value holders and converts it to and from a
 * tagged, length-prefixed byte message. The constructors and modificarDatos fill every holder,
 * turning dates into text and booleans into 1 or 0, and the getters turn them back.
 * encodeConNumeroDeMensaje builds the body with encode and then adds the message-number header.
 * decode reverses this in two steps: decodeASN walks the tagged fields after the header, then
 * comprobarNulos rejects the record unless every field was set.
 */
package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import elbeTia.Enumerados;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SrvPdaPeticionesStaff {

	// !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! No crear ninguna variable de tipo estática !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
	
	private final byte ID_PETICION_TAG = (byte) 0x85;
	private final byte ALIAS_TAG = (byte) 0x84;
	private final byte FOTO_USUARIO_TAG = (byte) 0x82;
	private final byte FECHA_TAG = (byte) 0x83;
	private final byte NUM_HABITACION_TAG = (byte) 0x81;
	private final byte NOMBRE_TAG = (byte) 0x88;
	private final byte APELLIDOS_TAG = (byte) 0x86;
	private final byte PETICION_TAG = (byte) 0x87;
	private final byte TIPO_PETICION_TAG = (byte) 0x89;
	private final byte ESTADO_PETICION_TAG = (byte) 0x8E;
	private final byte RESPUESTAS_TAG = (byte) 0x8A;
	private final byte ID_DEPARTAMENTO_TAG = (byte) 0x8C;
	private final byte DEPARTAMENTO_TAG = (byte) 0x8D;
	private final byte GESTIONADA_POR_MI_TAG = (byte) 0x9A;
	private final byte TIENE_CHECKIN_TAG = (byte) 0x9D;
	private final byte ID_SALA_TAG = (byte) 0x94;
	
	/**
	 * Integer holders treat Integer.MIN_VALUE as unset and string holders treat null as unset, as
	 * comprobarNulos checks.
	 */
	private VariableEntero idPeticion;
	private VariableString alias;
	private VariableString fotoUsuario;
	private VariableString fecha;
	private VariableEntero numHabitacion;
	private VariableString nombre;
	private VariableString apellidos;
	private VariableString peticion;
	private VariableEntero tipoPeticion;
	private VariableEntero estadoPeticion;
	private VariableString respuestas;
	private VariableEntero idDepartamento;
	private VariableString departamento;
	private VariableEntero gestionadaPorMi;
	private VariableEntero tieneCheckin;
	private VariableEntero idSala;
	
	/**
	 * Creates empty holders for a record that decode will fill.
	 */
	public SrvPdaPeticionesStaff() {
		idPeticion = new VariableEntero();
		alias = new VariableString();
		fotoUsuario = new VariableString();
		fecha = new VariableString();
		numHabitacion = new VariableEntero();
		nombre = new VariableString();
		apellidos = new VariableString();
		peticion = new VariableString();
		tipoPeticion = new VariableEntero();
		estadoPeticion = new VariableEntero();
		respuestas = new VariableString();
		idDepartamento = new VariableEntero();
		departamento = new VariableString();
		gestionadaPorMi = new VariableEntero();
		tieneCheckin = new VariableEntero();
		idSala = new VariableEntero();
	}
	
	/**
	 * The date is stored as text through Conversiones, and getFecha parses it back. The two flags
	 * are stored as 1 or 0 so they can be encoded as integers.
	 */
	public SrvPdaPeticionesStaff(int pIdPeticion, String pAlias, String pFotoUsuario, Date pFecha, int pNumHabitacion, 
			String pNombre, String pApellidos, String pPeticion, int pTipoPeticion, int pEstadoPeticion, 
			String pRespuestas, int pIdDepartamento, String pDepartamento, boolean pGestionadaPorMi, boolean pTieneCheckin, 
			int pIdSala) {
		idPeticion = new VariableEntero();
		alias = new VariableString();
		fotoUsuario = new VariableString();
		fecha = new VariableString();
		numHabitacion = new VariableEntero();
		nombre = new VariableString();
		apellidos = new VariableString();
		peticion = new VariableString();
		tipoPeticion = new VariableEntero();
		estadoPeticion = new VariableEntero();
		respuestas = new VariableString();
		idDepartamento = new VariableEntero();
		departamento = new VariableString();
		gestionadaPorMi = new VariableEntero();
		tieneCheckin = new VariableEntero();
		idSala = new VariableEntero();
		
		idPeticion.setValorEntero(pIdPeticion);
		alias.setValorString(pAlias);
		fotoUsuario.setValorString(pFotoUsuario);
		fecha.setValorString(Conversiones.convertirFechaAStringConHora(pFecha));
		numHabitacion.setValorEntero(pNumHabitacion);
		nombre.setValorString(pNombre);
		apellidos.setValorString(pApellidos);
		peticion.setValorString(pPeticion);
		tipoPeticion.setValorEntero(pTipoPeticion);
		estadoPeticion.setValorEntero(pEstadoPeticion);
		respuestas.setValorString(pRespuestas);
		idDepartamento.setValorEntero(pIdDepartamento);
		departamento.setValorString(pDepartamento);
		gestionadaPorMi.setValorEntero(pGestionadaPorMi ? 1 : 0);
		tieneCheckin.setValorEntero(pTieneCheckin ? 1 : 0);
		idSala.setValorEntero(pIdSala);
	}
	
	public long getIdPeticion() {
		return idPeticion.getValorEntero();
	}
	
	public String getAlias() {
		return alias.getValorString();
	}
	
	public String getFotoUsuario() {
		return fotoUsuario.getValorString();
	}
	
	public Date getFecha() {
		// This pattern must match the text that Conversiones.convertirFechaAStringConHora
		// produces. Otherwise each call falls back to the current time.
		SimpleDateFormat formatoDelTexto = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		// If parsing throws a ParseException, this current-time value is returned in place of the
		// stored date.
		Date f = new Date();
		try {
			f = formatoDelTexto.parse(fecha.getValorString());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return f;
	}

	public int getNumHabitacion() {
		return numHabitacion.getValorEntero();
	}
	
	public String getNombre() {
		return nombre.getValorString();
	}
	
	public String getApellidos() {
		return apellidos.getValorString();
	}
	
	public String getPeticion() {
		return peticion.getValorString();
	}
	
	public Enumerados.TipoPeticion getTipoPeticion() {
		Enumerados.TipoPeticion t = Enumerados.TipoPeticion.PETICION;
		try {
			// If the lookup throws for a stored code, the result stays PETICION.
			t = Enumerados.TipoPeticion.get(tipoPeticion.getValorEntero());
		} catch (Exception e) {}
		return t;
	}
	
	public Enumerados.EstadoPeticion getEstadoPeticion() {
		Enumerados.EstadoPeticion t = Enumerados.EstadoPeticion.ABIERTO;
		try {
			// If the lookup throws for a stored code, the result stays ABIERTO.
			t = Enumerados.EstadoPeticion.get(estadoPeticion.getValorEntero());
		} catch (Exception e) {}
		return t;
	}
	
	public String getRespuestas() {
		return respuestas.getValorString();
	}
	
	public int getIdDepartamento() {
		return idDepartamento.getValorEntero();
	}
	
	public String getDepartamento() {
		return departamento.getValorString();
	}
	
	public boolean getGestionadaPorMi() {
		// Only exactly 1 counts as true. A stored 2 or -1 reads as false.
		return gestionadaPorMi.getValorEntero() == 1;
	}
	
	public boolean getTieneCheckin() {
		return tieneCheckin.getValorEntero() == 1;
	}
	
	public int getIdSala() {
		return idSala.getValorEntero();
	}
	
	/**
	 * Overwrites every field in place with the same conversions as the full constructor, so one
	 * instance can be reused for several messages.
	 */
	public void modificarDatos(int pIdPeticion, String pAlias, String pFotoUsuario, Date pFecha, int pNumHabitacion, 
			String pNombre, String pApellidos, String pPeticion, int pTipoPeticion, int pEstadoPeticion, 
			String pRespuestas, int pIdDepartamento, String pDepartamento, boolean pGestionadaPorMi, boolean pTieneCheckin, 
			int pIdSala) {
		idPeticion.setValorEntero(pIdPeticion);
		alias.setValorString(pAlias);
		fotoUsuario.setValorString(pFotoUsuario);
		fecha.setValorString(Conversiones.convertirFechaAStringConHora(pFecha));
		numHabitacion.setValorEntero(pNumHabitacion);
		nombre.setValorString(pNombre);
		apellidos.setValorString(pApellidos);
		peticion.setValorString(pPeticion);
		tipoPeticion.setValorEntero(pTipoPeticion);
		estadoPeticion.setValorEntero(pEstadoPeticion);
		respuestas.setValorString(pRespuestas);
		idDepartamento.setValorEntero(pIdDepartamento);
		departamento.setValorString(pDepartamento);
		gestionadaPorMi.setValorEntero(pGestionadaPorMi ? 1 : 0);
		tieneCheckin.setValorEntero(pTieneCheckin ? 1 : 0);
		idSala.setValorEntero(pIdSala);
	}
	
	/**
	 * Appends the fields in a fixed order, each marked by its own tag. It then wraps the whole
	 * list with a leading tag and length, using byte 110, and copies the list into an array. The
	 * return value is null only when no field wrote any bytes.
	 */
	private byte[] encode() {
		byte[] destCod = null;
		
		ArrayList<Byte> dest = new ArrayList<Byte>();
		
		idPeticion.encode(dest, ID_PETICION_TAG);
		alias.encode(dest, ALIAS_TAG);
		fotoUsuario.encode(dest, FOTO_USUARIO_TAG);
		fecha.encode(dest, FECHA_TAG);
		numHabitacion.encode(dest, NUM_HABITACION_TAG);
		nombre.encode(dest, NOMBRE_TAG);
		apellidos.encode(dest, APELLIDOS_TAG);
		peticion.encode(dest, PETICION_TAG);
		tipoPeticion.encode(dest, TIPO_PETICION_TAG);
		estadoPeticion.encode(dest, ESTADO_PETICION_TAG);
		respuestas.encode(dest, RESPUESTAS_TAG);
		idDepartamento.encode(dest, ID_DEPARTAMENTO_TAG);
		departamento.encode(dest, DEPARTAMENTO_TAG);
		gestionadaPorMi.encode(dest, GESTIONADA_POR_MI_TAG);
		tieneCheckin.encode(dest, TIENE_CHECKIN_TAG);
		idSala.encode(dest, ID_SALA_TAG);
		
		if (dest.size() == 0) {
		} else {
			ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte) 110);
			destCod = Conversiones.convertirListaArray(dest);
			// Clearing the list after the copy leaves the returned array as the only result.
			dest.clear();
		}
		
		return destCod;
	}
	
	/**
	 * Builds the body with encode and passes it to CabeceraMensaje, which adds the message number.
	 * decodeASN expects this header to come before the body length.
	 */
	public byte[] encodeConNumeroDeMensaje(int numMensaje) {
		return CabeceraMensaje.anadirNumMensajeAMensaje(encode(), numMensaje);
	}
	
	/**
	 * Returns true only when every tag parsed and every field ended up set. Any exception thrown
	 * while parsing, such as one from a truncated array, is swallowed and reported as false.
	 */
	public boolean decode(byte[] dest) {
		boolean todoOk = false;
		
		try {
			todoOk = decodeASN(dest);
			if (todoOk) {
				todoOk = comprobarNulos();
			}
			
		} catch (Exception ex) {
		}
		
		return todoOk;
	}
	
	private boolean decodeASN(byte[] dest) {
		boolean todoOk = true;
		
		// Posición de la longitud del mensaje, tras la cabecera con el número de mensaje
		int off = 6;
		
		// The one-element list acts as a shared, mutable read cursor. Each decoder called below
		// moves it past the bytes it reads, so the next loop pass starts at the following tag.
		ArrayList<Integer> offset = new ArrayList<Integer>();
		offset.add(off);
		int longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);
		// The body ends at this position plus the decoded length. For example, if the length bytes
		// end at offset 8 and the length is 20, the loop reads tags while the cursor is below 28.
		int offsetInicial = offset.get(0);
		
		// The integer holders decode from this boxed copy, while the string holders and bypassTag
		// read the primitive array. Both arrays have the same contents.
		Byte[] dest1 = new Byte[dest.length];
		for (int i = 0; i < (int) dest.length; i++) {
			dest1[i] = dest[i];
		}
		
		while (offset.get(0) < longitudMensaje + offsetInicial) {
			// Reset on each pass so the result reflects only the latest tag. If the body is empty,
			// the loop never runs and the method returns true, leaving comprobarNulos to decide.
			todoOk = true;
			byte tag = dest[offset.get(0)];
			offset.set(0, offset.get(0) + 1);
			
			// Tags are matched by value, not position, so fields may arrive in any order. A
			// repeated tag overwrites the earlier value.
			switch (tag) {
			case NUM_HABITACION_TAG:
				todoOk = numHabitacion.decode(dest1, offset);
				break;
			case FOTO_USUARIO_TAG:
				todoOk = fotoUsuario.decode(dest, offset);
				break;
			case FECHA_TAG:
				todoOk = fecha.decode(dest, offset);
				break;
			case ALIAS_TAG:
				todoOk = alias.decode(dest, offset);
				break;
			case ID_PETICION_TAG:
				todoOk = idPeticion.decode(dest1, offset);
				break;
			case APELLIDOS_TAG:
				todoOk = apellidos.decode(dest, offset);
				break;
			case PETICION_TAG:
				todoOk = peticion.decode(dest, offset);
				break;
			case NOMBRE_TAG:
				todoOk = nombre.decode(dest, offset);
				break;
			case TIPO_PETICION_TAG:
				todoOk = tipoPeticion.decode(dest1, offset);
				break;
			case RESPUESTAS_TAG:
				todoOk = respuestas.decode(dest, offset);
				break;
			case ID_DEPARTAMENTO_TAG:
				todoOk = idDepartamento.decode(dest1, offset);
				break;
			case DEPARTAMENTO_TAG:
				todoOk = departamento.decode(dest, offset);
				break;
			case ESTADO_PETICION_TAG:
				todoOk = estadoPeticion.decode(dest1, offset);
				break;
			case ID_SALA_TAG:
				todoOk = idSala.decode(dest1, offset);
				break;
			case GESTIONADA_POR_MI_TAG:
				todoOk = gestionadaPorMi.decode(dest1, offset);
				break;
			case TIENE_CHECKIN_TAG:
				todoOk = tieneCheckin.decode(dest1, offset);
				break;
			default: 
				// Unknown tags are skipped, not treated as errors, so extra fields in a message do
				// not stop decoding.
				ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
			}
			
			// Stops at the first field that fails to decode. The remaining fields stay as they
			// were.
			if (!todoOk) {
				break;
			}
		}
		
		return todoOk;
	}
	
	/**
	 * A record counts as complete only if all sixteen fields differ from their unset marker. As a
	 * result, a genuine integer value of Integer.MIN_VALUE is rejected as missing.
	 */
	private boolean comprobarNulos() {
		return (idPeticion.getValorEntero() != Integer.MIN_VALUE && 
				alias.getValorString() != null && 
				fotoUsuario.getValorString() != null && 
				fecha.getValorString() != null && 
				numHabitacion.getValorEntero() != Integer.MIN_VALUE && 
				nombre.getValorString() != null && 
				apellidos.getValorString() != null && 
				peticion.getValorString() != null && 
				tipoPeticion.getValorEntero() != Integer.MIN_VALUE && 
				estadoPeticion.getValorEntero() != Integer.MIN_VALUE && 
				respuestas.getValorString() != null && 
				idDepartamento.getValorEntero() != Integer.MIN_VALUE && 
				departamento.getValorString() != null && 
				gestionadaPorMi.getValorEntero() != Integer.MIN_VALUE && 
				tieneCheckin.getValorEntero() != Integer.MIN_VALUE && 
				idSala.getValorEntero() != Integer.MIN_VALUE);
	}
	
}
