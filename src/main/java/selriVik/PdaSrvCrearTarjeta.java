package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import java.util.ArrayList;

/**
 * Clase con getters, encoder y decoder para el mensaje PdaSrvCrearTarjeta
 *
 */
public class PdaSrvCrearTarjeta {
	// Etiquetas ASN.1:
	private final byte ID_USUARIO_TAG = -120;
	/**
	 * The case labels in decodeASN need these to be constant values that are all distinct, or the
	 * switch does not compile. encode writes the fields in declaration order, but decode accepts
	 * them in any order.
	 */
	private final byte PASS_TAG = -127;
	private final byte NOMBRE_TARJETA_TAG = -125;
	private final byte TIPO_TARJETA_TAG = -121;
	private final byte NOMBRE_TAG = -128;
	private final byte APELLIDOS_TAG = -126;
	private final byte EMPRESA_TAG = -119;
	private final byte DEPARTAMENTO_TAG = -123;
	private final byte PUESTO_TAG = -124;
	private final byte TEL_TRABAJO_TAG = -122;
	private final byte TEL_PARTICULAR_TAG = -115;
	private final byte FAX_TRABAJO_TAG = -118;
	private final byte TEL_MOVIL_TAG = -117;
	private final byte DIR_TRABAJO_TAG = -113;
	private final byte DIR_PARTICULAR_TAG = -116;
	private final byte PROFESION_TAG = -114;
	private final byte WEB_TAG = -111;
	private final byte CORREO_TAG = -107;
	private final byte USUARIO_TWITTER_TAG = -105;
	private final byte URL_LINKEDIN_TAG = -104;
	
	// Variables ASN1. Tienen conocimiento del codigo y el decodigo de un parametro
	// ASN.1 en concreto:
	private VariableEntero idUsuario;
	private VariableString pass;
	private VariableString nombreTarjeta;
	private VariableEntero tipoTarjeta;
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
	private VariableString web;
	private VariableString correo;
	private VariableString usuarioTwitter;
	private VariableString urlLinkedin;
	
	/**
	 * Leaves every variable unset, ready to be filled by decode.
	 */
	public PdaSrvCrearTarjeta(){
		idUsuario = new VariableEntero();
		pass = new VariableString();
		nombreTarjeta = new VariableString();
		tipoTarjeta = new VariableEntero();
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
		web = new VariableString();
		correo = new VariableString();
		usuarioTwitter = new VariableString();
		urlLinkedin = new VariableString();
	}
	
	/**
	 * Constructor con los datos a incluir (deben ser estrictamente del tipo adecuado)
	 */
	public PdaSrvCrearTarjeta(int pIdUsuario, String pPass,
			String pNombreTarjeta, int pTipoTarjeta,
			String pNombre, String pApellidos, String pEmpresa,
			String pDepartamento, String pPuesto,
			String pTelTrabajo, String pTelarticular,
			String pFaxTrabajo, String pTelMovil,
			String pDirTrabajo,	String pDirParticular,
			String pProfesion, String pWeb,	String pCorreo,
			String pUsuarioTwitter, String pUrlLinkedin){
		
		// comprobarNulos requires all twenty fields, so a message built here only decodes
		// successfully if every one comes through. A pIdUsuario or pTipoTarjeta equal to
		// Integer.MIN_VALUE is treated as missing.
		idUsuario = new VariableEntero();
		pass = new VariableString();
		nombreTarjeta = new VariableString();
		tipoTarjeta = new VariableEntero();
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
		web = new VariableString();
		correo = new VariableString();
		usuarioTwitter = new VariableString();
		urlLinkedin = new VariableString();
		
		// Se dan valores a las variables ASN.1:
		idUsuario.setValorEntero(pIdUsuario);
		pass.setValorString(pPass);
		nombreTarjeta.setValorString(pNombreTarjeta);
		tipoTarjeta.setValorEntero(pTipoTarjeta);
		nombre.setValorString(pNombre);
		apellidos.setValorString(pApellidos);
		empresa.setValorString(pEmpresa);
		departamento.setValorString(pDepartamento);
		puesto.setValorString(pPuesto);
		telTrabajo.setValorString(pTelTrabajo);
		telParticular.setValorString(pTelarticular);
		faxTrabajo.setValorString(pFaxTrabajo);
		telMovil.setValorString(pTelMovil);
		dirTrabajo.setValorString(pDirTrabajo);
		dirParticular.setValorString(pDirParticular);
		profesion.setValorString(pProfesion);
		web.setValorString(pWeb);
		correo.setValorString(pCorreo);
		usuarioTwitter.setValorString(pUsuarioTwitter);
		urlLinkedin.setValorString(pUrlLinkedin);
	}
	
	// Getters
	
	public int getIdUsuario(){
		return idUsuario.getValorEntero();
	}

	public String getPass(){
		return pass.getValorString();
	}

	public String getNombreTarjeta(){
		return nombreTarjeta.getValorString();
	}
	
	public int getTipoTarjeta(){
		return tipoTarjeta.getValorEntero();
	}

	public String getNombre(){
		return nombre.getValorString();
	}
	
	public String getApellidos(){
		return apellidos.getValorString();
	}
	
	public String getEmpresa(){
		return empresa.getValorString();
	}
	
	public String getDepartamento(){
		return departamento.getValorString();
	}
	
	public String getPuesto(){
		return puesto.getValorString();
	}

	public String getTelTrabajo(){
		return telTrabajo.getValorString();
	}

	public String getTelParticular(){
		return telParticular.getValorString();
	}
	
	public String getFaxTrabajo(){
		return faxTrabajo.getValorString();
	}
	
	public String getTelMovil(){
		return telMovil.getValorString();
	}

	public String getDirTrabajo(){
		return dirTrabajo.getValorString();
	}
	
	public String getDirParticular(){
		return dirParticular.getValorString();
	}
	
	public String getProfesion(){
		return profesion.getValorString();
	}

	public String getWeb(){
		return web.getValorString();
	}

	public String getCorreo(){
		return correo.getValorString();
	}
	
	public String getUsuarioTwitter(){
		return usuarioTwitter.getValorString();
	}
	
	public String getUrlLinkedin(){
		return urlLinkedin.getValorString();
	}

	
	// Métodos de codificación ASN.1 y decodificación ASN.1:
		
		/**
		 * Devuelve una lista de bytes correspondientes al mensaje
		 * PDA_SRV_CREAR_TARJETA codificada en ASN.1.
		 * 
		 * @return byte[] - mensaje codificado en ASN.1
		 * el array resultante vendrá con los tags de ASN.1 incluidos
		 * y preparado para ser concatenado al final de una cabecera
		 * de mensaje. Devuelve null si ningún campo ha sido codificado.
		 * 
		 */
		public byte[] encode(){
			ArrayList<Byte> dest = new ArrayList<Byte>();

			idUsuario.encode(dest, ID_USUARIO_TAG);
			pass.encode(dest, PASS_TAG);
			nombreTarjeta.encode(dest, NOMBRE_TARJETA_TAG);
			tipoTarjeta.encode(dest, TIPO_TARJETA_TAG);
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
			web.encode(dest, WEB_TAG);
			correo.encode(dest, CORREO_TAG);
			usuarioTwitter.encode(dest, USUARIO_TWITTER_TAG);
			urlLinkedin.encode(dest, URL_LINKEDIN_TAG);
			
			byte[] destCod;
			
			// Null, not an empty wrapper, when no variable appended anything;
			// encodeConNumeroDeMensaje passes that null on unchanged.
			if (dest.size() == 0){
				destCod = null;
			}
			else{
				// Wraps all twenty fields under one outer tag plus their total length, which
				// decodeASN reads to know where the fields end.
				ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte) -100);			
				destCod = Conversiones.convertirListaArray(dest);
				dest.clear();
			}
			
			return destCod; 
		}
	
	
	
	/**
	 * Devuelve una lista de bytes correspondientes al mensaje
	 * PDA_SRV_CREAR_TARJETA codificada en ASN.1, con el
	 * número de mensaje añadido a la cabecera.
	 * 
	 * @param numMensaje - número de mensaje identificativo a añadir
	 * a la cabecera del propio mensaje concatenado
	 * @return - byte[] - mensaje codificado en ASN.1 precedido de la
	 * cabecera con el número de mensaje.
	 */
	public byte[] encodeConNumeroDeMensaje(int numMensaje){
		byte[] destCod;
		byte[] middleCod = encode();
		// middleCod is null when encode produced nothing.
		destCod = CabeceraMensaje.anadirNumMensajeAMensaje(middleCod, numMensaje);

		return destCod;
	}
	
	/**
	 * Método que decodifica el buffer pasado como parámetro a su correspondiente
	 * objeto de la Clase PdaSrvCrearTarjeta.
	 * 
	 * @param dest Buffer de bytes que debe ser decodificado
	 * @return <i>true</i> si el mensaje se ha decodificado correctamente,
	 * con todos sus campos, <i>false</i> en otro caso.
	 */
	public boolean decode(byte[] dest){
		boolean todoOk = false;
		
		try{
			// Any exception, such as indexing past the end when the declared length exceeds the
			// buffer, yields false. Variables decoded before it keep their new values.
			todoOk = decodeASN(dest);
			
			if (todoOk == true){
				todoOk = comprobarNulos();
			}
			
		} catch (Exception e){
			// En el caso de que se produzca cualquier error por un mensaje malformado,
			// se devuelve false
		}
		
		return todoOk;
		
	}

	/**
	 * Método privado que realiza el decodificado de los bytes a los
	 * campos que correspondan, en función de la etiqueta a la que
	 * correspondan. 
	 * Se debe enviar el paquete completamente:
	 * “Cabecera del mensaje + valores ASN.1”
	 * @param dest - Cadena de bytes sin decodificar. Contendrá todo el mensaje.
	 * @return true si se ha decodificado correctamente, false si ha ocurrido algún error.
	 */
	private boolean decodeASN(byte[] dest){
		boolean todoOk = true;
		// Se salta la cabecera del mensaje
		int off = 6;
		// Ya que se pasa por referencia y hay que controlar el offset desde
		// la llamada externa, se pasa el ArrayList y se devuelve el offeset
		ArrayList<Integer> offset = new ArrayList<Integer>();
		// Single mutable slot shared with every decoder below, each advancing it past what it
		// consumed. It starts at 6 to skip the message header.
		offset.add(off);
		
		// Longitud real de los campos ASN.1 del mensaje
		int longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);
		// Fields span offsetInicial up to offsetInicial + longitudMensaje. For example, length 120
		// with offset left at 8 means the loop runs while offset < 128, and bytes after that are
		// ignored.
		int offsetInicial = offset.get(0);
		
		byte tag;	// Almacena el tag decodificado

		// Los decodificadores de enteros reciben el mensaje como Byte[]
		Byte[] dest1 = new Byte[dest.length];
		// Integer variables decode from this boxed copy and string ones from dest, so both must
		// hold the same bytes. The copy is made once, before any field is read.
		for (int i = 0; i < dest.length; i++){
			dest1[i] = dest[i];
		}
		
		// Solo se procesan los bytes que pertenecen al submensaje codificado
		while (offset.get(0) < longitudMensaje + offsetInicial){
			todoOk = true;
			
			// Se captura el tag:
			tag = dest[offset.get(0)];
			// Tags are one byte, so every decoder and bypassTag is called with offset already past
			// it.
			offset.set(0, offset.get(0) + 1);
			
			// Selección del decoder adecuado a este etiqueta en concreto
			switch (tag){
				// idUsuario and tipoTarjeta are the only fields read from the Byte[] copy; a new
				// integer field must also be given dest1.
				case ID_USUARIO_TAG:
					todoOk = idUsuario.decode(dest1, offset);
					break;
				case PASS_TAG:
					todoOk = pass.decode(dest, offset);
					break;
				case NOMBRE_TARJETA_TAG:
					todoOk = nombreTarjeta.decode(dest, offset);
					break;
				case TIPO_TARJETA_TAG:
					todoOk = tipoTarjeta.decode(dest1, offset);
					break;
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
				case WEB_TAG:
					todoOk = web.decode(dest, offset);
					break;
				case CORREO_TAG:
					todoOk = correo.decode(dest, offset);
					break;
				case USUARIO_TWITTER_TAG:
					todoOk = usuarioTwitter.decode(dest, offset);
					break;
				case URL_LINKEDIN_TAG:
					todoOk = urlLinkedin.decode(dest, offset);
					break;
				default:
					// Las etiquetas desconocidas se saltan sin rechazar el mensaje
					ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
					
			}
			
			if (todoOk == false){
				break;
			}
		}
		
		return todoOk;
	}
	
	
	/**
	 * Método que comprueba si todos los campos que debe tener el mensaje,
	 * correspondiente a la circunstancia/mensaje que se está realizando
	 * han sido informados (no son nulos después del decode) 
	 * @return false si se encuentra algún error,true si se decodificó bien todo
	 */
	private boolean comprobarNulos(){
		// Every field is mandatory. Only tags present in the buffer overwrite a variable, so a
		// field missing from it keeps any earlier value. Integer.MIN_VALUE counts as absent for
		// both integers; empty strings pass.
		if (idUsuario.getValorEntero() != Integer.MIN_VALUE &&
			pass.getValorString() != null &&
			nombreTarjeta.getValorString() != null &&
			tipoTarjeta.getValorEntero() != Integer.MIN_VALUE &&
			nombre.getValorString() != null &&
			apellidos.getValorString() != null &&
			empresa.getValorString() != null &&
			departamento.getValorString() != null &&
			puesto.getValorString() != null &&
			telTrabajo.getValorString() != null &&
			telParticular.getValorString() != null &&
			faxTrabajo.getValorString() != null &&
			telMovil.getValorString() != null &&
			dirTrabajo.getValorString() != null &&
			dirParticular.getValorString() != null &&
			profesion.getValorString() != null &&
			web.getValorString() != null &&
			correo.getValorString() != null &&
			usuarioTwitter.getValorString() != null &&
			urlLinkedin.getValorString() != null){
			return true;
		}
		else{
			return false;
		}
	}	
	
	
}
