/*
 * Holds a contact card of seventeen text fields and converts it to and from a tagged byte
 * encoding. Each field is a VariableString that writes itself into a shared byte list under its
 * own tag on encode, and reads itself from the shared array at a shared offset on decode. encode
 * collects all fields, wraps them with an outer tag and length and turns the list into an array,
 * and encodeConNumeroDeMensaje adds a message number on top. decode walks the tagged elements
 * after a fixed starting offset, hands each tag to its field, and then requires every field to
 * hold a value.
 */
package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableString;

import java.util.ArrayList;
import java.util.Date;

/**
 * Tarjeta Libreta
 * 
 * SrvPdaTarjeta { nombre IA5String [128], apellidos IA5String [130], empresa
 * IA5String [137], departamento IA5String [133], puesto IA5String [132],
 * telTrabajo IA5String [134], telParticular IA5String [141], faxTrabajo
 * IA5String [138], telMovil IA5String [139], dirTrabajo IA5String [143],
 * dirParticular IA5String [140], profesion IA5String [142], paginaWeb
 * IA5String [145], email IA5String [149], usuarioTwitter IA5String [151],
 * urlLinkedin IA5String [152], fechaModificacion IA5String [154] }
 * 
 */
public class SrvPdaTarjeta {
	/**
	 * Tag bytes for the fields. Casting to byte wraps values above 127, so NOMBRE_TAG is -128 and
	 * FECHA_MODIFICACION_TAG is -102. The decoder reads tags as signed bytes too, so the
	 * comparisons still match. Being final with constant initializers, these are compile-time
	 * constants, which lets decodeASN use them as switch case labels.
	 */
	private final byte NOMBRE_TAG = (byte) 128;
	private final byte APELLIDOS_TAG = (byte) 130;
	private final byte EMPRESA_TAG = (byte) 137;
	private final byte DEPARTAMENTO_TAG = (byte) 133;
	private final byte PUESTO_TAG = (byte) 132;
	private final byte TEL_TRABAJO_TAG = (byte) 134;
	private final byte TEL_PARTICULAR_TAG = (byte) 141;
	private final byte FAX_TRABAJO_TAG = (byte) 138;
	private final byte TEL_MOVIL_TAG = (byte) 139;
	private final byte DIR_TRABAJO_TAG = (byte) 143;
	private final byte DIR_PARTICULAR_TAG = (byte) 140;
	private final byte PROFESION_TAG = (byte) 142;
	private final byte PAGINA_WEB_TAG = (byte) 145;
	private final byte EMAIL_TAG = (byte) 149;
	private final byte USUARIO_TWITTER_TAG = (byte) 151;
	private final byte URL_LINKEDIN_TAG = (byte) 152;
	private final byte FECHA_MODIFICACION_TAG = (byte) 154;

	/**
	 * One wrapper per field. The getters, encode, decodeASN and comprobarNulos all go through
	 * these objects, and both constructors create all seventeen.
	 */
	private VariableString nombre;
	private VariableString apellidos;
	private VariableString empresa;
	private VariableString departamento;
	private VariableString puesto;
	private VariableString telTrabajo;
	private VariableString telParticular;
	private VariableString faxTrabajo;
	private VariableString telMovil;
	private VariableString dirTrabajo;
	private VariableString dirParticular;
	private VariableString profesion;
	private VariableString paginaWeb;
	private VariableString email;
	private VariableString usuarioTwitter;
	private VariableString urlLinkedin;
	private VariableString fechaModificacion;

	/**
	 * Constructor estandar
	 */
	public SrvPdaTarjeta() {
		nombre = new VariableString();
		apellidos = new VariableString();
		empresa = new VariableString();
		departamento = new VariableString();
		puesto = new VariableString();
		telTrabajo = new VariableString();
		telParticular = new VariableString();
		faxTrabajo = new VariableString();
		telMovil = new VariableString();
		dirTrabajo = new VariableString();
		dirParticular = new VariableString();
		profesion = new VariableString();
		paginaWeb = new VariableString();
		email = new VariableString();
		usuarioTwitter = new VariableString();
		urlLinkedin = new VariableString();
		fechaModificacion = new VariableString();
	}

	/**
	 * Constructor con todos los argumentos
	 */
	public SrvPdaTarjeta(String pNombre, String pApellidos, String pEmpresa,
			String pDepartamento, String pPuesto, String pTelTrabajo,
			String pTelParticular, String pFaxTrabajo, String pTelMovil,
			String pDirTrabajo, String pDirParticular, String pProfesion,
			String pPaginaWeb, String pEmail, String pUsuarioTwitter,
			String pUrlLinkedin, Date pFechaModificacion) {
		nombre = new VariableString();
		apellidos = new VariableString();
		empresa = new VariableString();
		departamento = new VariableString();
		puesto = new VariableString();
		telTrabajo = new VariableString();
		telParticular = new VariableString();
		faxTrabajo = new VariableString();
		telMovil = new VariableString();
		dirTrabajo = new VariableString();
		dirParticular = new VariableString();
		profesion = new VariableString();
		paginaWeb = new VariableString();
		email = new VariableString();
		usuarioTwitter = new VariableString();
		urlLinkedin = new VariableString();
		fechaModificacion = new VariableString();

		// Values are stored as given. The date is the only argument converted: Conversiones turns
		// it into a string so it can be encoded like the other fields.
		nombre.setValorString(pNombre);
		apellidos.setValorString(pApellidos);
		empresa.setValorString(pEmpresa);
		departamento.setValorString(pDepartamento);
		puesto.setValorString(pPuesto);
		telTrabajo.setValorString(pTelTrabajo);
		telParticular.setValorString(pTelParticular);
		faxTrabajo.setValorString(pFaxTrabajo);
		telMovil.setValorString(pTelMovil);
		dirTrabajo.setValorString(pDirTrabajo);
		dirParticular.setValorString(pDirParticular);
		profesion.setValorString(pProfesion);
		paginaWeb.setValorString(pPaginaWeb);
		email.setValorString(pEmail);
		usuarioTwitter.setValorString(pUsuarioTwitter);
		urlLinkedin.setValorString(pUrlLinkedin);
		fechaModificacion.setValorString(Conversiones
				.convertirFechaAStringConHora(pFechaModificacion));
	}

	public String getNombre() {
		return nombre.getValorString();
	}

	public String getApellidos() {
		return apellidos.getValorString();
	}

	public String getEmpresa() {
		return empresa.getValorString();
	}

	public String getDepartamento() {
		return departamento.getValorString();
	}

	public String getPuesto() {
		return puesto.getValorString();
	}

	public String getTelTrabajo() {
		return telTrabajo.getValorString();
	}

	public String getTelParticular() {
		return telParticular.getValorString();
	}

	public String getFaxTrabajo() {
		return faxTrabajo.getValorString();
	}

	public String getTelMovil() {
		return telMovil.getValorString();
	}

	public String getDirTrabajo() {
		return dirTrabajo.getValorString();
	}

	public String getDirParticular() {
		return dirParticular.getValorString();
	}

	public String getProfesion() {
		return profesion.getValorString();
	}

	public String getPaginaWeb() {
		return paginaWeb.getValorString();
	}

	public String getEmail() {
		return email.getValorString();
	}

	public String getUsuarioTwitter() {
		return usuarioTwitter.getValorString();
	}

	public String getUrlLinkedin() {
		return urlLinkedin.getValorString();
	}

	/**
	 * The date is kept as a string, so this parses it back with the Conversiones counterpart of
	 * the formatter used in the full constructor. The result depends on those two methods agreeing
	 * on the format.
	 */
	public Date getFechaModificacion() {
		return Conversiones.convertirStringAFechaConHora(fechaModificacion
				.getValorString());
	}

	/**
	 * Appends each field to one list in a fixed order under its tag. That order is not the tag
	 * order and need not be, because decodeASN dispatches on the tag of each element rather than
	 * on its position.
	 */
	public byte[] encode() {
		byte[] destCod;
		ArrayList<Byte> dest = new ArrayList<Byte>();
		nombre.encode(dest, NOMBRE_TAG);
		apellidos.encode(dest, APELLIDOS_TAG);
		empresa.encode(dest, EMPRESA_TAG);
		departamento.encode(dest, DEPARTAMENTO_TAG);
		puesto.encode(dest, PUESTO_TAG);
		telTrabajo.encode(dest, TEL_TRABAJO_TAG);
		telParticular.encode(dest, TEL_PARTICULAR_TAG);
		faxTrabajo.encode(dest, FAX_TRABAJO_TAG);
		telMovil.encode(dest, TEL_MOVIL_TAG);
		dirTrabajo.encode(dest, DIR_TRABAJO_TAG);
		dirParticular.encode(dest, DIR_PARTICULAR_TAG);
		profesion.encode(dest, PROFESION_TAG);
		paginaWeb.encode(dest, PAGINA_WEB_TAG);
		email.encode(dest, EMAIL_TAG);
		usuarioTwitter.encode(dest, USUARIO_TWITTER_TAG);
		urlLinkedin.encode(dest, URL_LINKEDIN_TAG);
		fechaModificacion.encode(dest, FECHA_MODIFICACION_TAG);

		// If no field added any byte, the result is null rather than an empty array, and no outer
		// tag is written.
		if (dest.size() == 0)
			destCod = null;
		else {
			// Only a non-empty body is wrapped, using the value 38 passed to addTagAndLength,
			// before the list is turned into a plain byte array.
			ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte) 38);
			destCod = Conversiones.convertirListaArray(dest);
			dest.clear();
		}
		return destCod;
	}

	/**
	 * Devuelve los datos codificados con el numMensaje indicado en la cabecera
	 * del mensaje
	 */
	public byte[] encodeConNumeroDeMensaje(int numMensaje) {
		// The body may be null when encode wrote nothing. It is handed unchanged with numMensaje
		// to CabeceraMensaje.
		byte[] codificacion = encode();
		byte[] mensajeConNumMensaje = CabeceraMensaje.anadirNumMensajeAMensaje(
				codificacion, numMensaje);
		return mensajeConNumMensaje;
	}

	public boolean decode(byte[] dest) {
		boolean todoOk = false;
		try {
			todoOk = decodeASN(dest);
			if (todoOk)
				todoOk = comprobarNulos();
		} catch (Exception e) {
		}
		return todoOk;
	}

	private boolean decodeASN(byte[] dest) {
		boolean todoOk = true;
		Byte[] dest1;

		final int MSB = 0;

		// Parsing starts at index 6, so the first six bytes are never read here. The offset lives
		// in a one-element list so that the length reader and each field's decode can all move the
		// same position.
		int off = 6;
		ArrayList<Integer> offset = new ArrayList<Integer>();
		offset.add(off);
		int longitudMensaje;
		// Longitud de la secuencia
		longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(dest,
				offset);
		// Procesar los demas campos del mensaje:
		byte tag;
		// This position is taken after the length is read, so the loop bound is this position plus
		// the returned length. For example, a position of 8 and a length of 20 stop the loop once
		// the offset reaches 28.
		int offsetInicial = offset.get(MSB);
		dest1 = new Byte[dest.length];
		for (int i = 0; i < dest.length; i++)
			dest1[i] = dest[i];
		while (offset.get(MSB) < offsetInicial + longitudMensaje) {
			todoOk = true;
			// Decodificar el tag
			tag = dest[offset.get(MSB)];
			// The tag byte is read from the current position, then the offset moves past it so the
			// field's decode starts right after the tag.
			offset.set(MSB, offset.get(MSB) + 1);
			// elegir el identificador correspondiente
			switch (tag) {
			case NOMBRE_TAG:
				todoOk = nombre.decode(dest, offset);
				break;
			case APELLIDOS_TAG:
				todoOk = apellidos.decode(dest, offset);
				break;
			case EMPRESA_TAG:
				todoOk = empresa.decode(dest, offset);
				break;
			case DEPARTAMENTO_TAG:
				todoOk = departamento.decode(dest, offset);
				break;
			case PUESTO_TAG:
				todoOk = puesto.decode(dest, offset);
				break;
			case TEL_TRABAJO_TAG:
				todoOk = telTrabajo.decode(dest, offset);
				break;
			case TEL_PARTICULAR_TAG:
				todoOk = telParticular.decode(dest, offset);
				break;
			case FAX_TRABAJO_TAG:
				todoOk = faxTrabajo.decode(dest, offset);
				break;
			case TEL_MOVIL_TAG:
				todoOk = telMovil.decode(dest, offset);
				break;
			case DIR_TRABAJO_TAG:
				todoOk = dirTrabajo.decode(dest, offset);
				break;
			case DIR_PARTICULAR_TAG:
				todoOk = dirParticular.decode(dest, offset);
				break;
			case PROFESION_TAG:
				todoOk = profesion.decode(dest, offset);
				break;
			case PAGINA_WEB_TAG:
				todoOk = paginaWeb.decode(dest, offset);
				break;
			case EMAIL_TAG:
				todoOk = email.decode(dest, offset);
				break;
			case USUARIO_TWITTER_TAG:
				todoOk = usuarioTwitter.decode(dest, offset);
				break;
			case URL_LINKEDIN_TAG:
				todoOk = urlLinkedin.decode(dest, offset);
				break;
			case FECHA_MODIFICACION_TAG:
				todoOk = fechaModificacion.decode(dest, offset);
				break;
			default:
				ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
			}// Switch

			// Ante cualquier error, no decodificar mas
			if (!todoOk)
				break;
		}// Mientras queden elementos en la secuencia
		return todoOk;
	}

	/**
	 * Requires every one of the seventeen fields to report a non-null string. A single missing
	 * field makes the whole decode fail.
	 */
	private boolean comprobarNulos() {
		return nombre.getValorString() != null
				&& apellidos.getValorString() != null
				&& empresa.getValorString() != null
				&& departamento.getValorString() != null
				&& puesto.getValorString() != null
				&& telTrabajo.getValorString() != null
				&& telParticular.getValorString() != null
				&& faxTrabajo.getValorString() != null
				&& telMovil.getValorString() != null
				&& dirTrabajo.getValorString() != null
				&& dirParticular.getValorString() != null
				&& profesion.getValorString() != null
				&& paginaWeb.getValorString() != null
				&& email.getValorString() != null
				&& usuarioTwitter.getValorString() != null
				&& urlLinkedin.getValorString() != null
				&& fechaModificacion.getValorString() != null;
	}
}
