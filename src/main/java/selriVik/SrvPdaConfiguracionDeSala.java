/*
 * Holds a room's configuration (identifiers, public and private URLs, yes/no options, social-media
 * strings, a file with its version and a form type) and converts it to and from a tagged byte
 * message. Each value sits in a VariableEntero or VariableString holder that the constructors
 * fill, the getters read, encode writes under its own tag byte, and decodeASN fills from a
 * received buffer. encode wraps all tagged fields in an outer tag and length; decode walks the
 * fields in whatever order they arrive, skips unknown tags, then accepts the message only if the
 * fields checked by comprobarNulos were filled.
 */
package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import elbeTia.Enumerados;

import java.util.ArrayList;

public class SrvPdaConfiguracionDeSala {

	/**
	 * Tag byte for each field, shared by encode and decodeASN; they are also the case labels of
	 * the decode switch, so two constants with the same value would not compile. The values only
	 * need to be unique within this message: 0x87 tags a different field in
	 * SrvPdaCondicionesDeSala.
	 */
	private final byte ID_SALA_TAG = (byte) 0x80;
	private final byte TIPO_CONFIG_SALA_TAG = (byte) 0x87;
	private final byte URL_PUBLICA_TAG = (byte) 0x81;
	private final byte TIENE_PASS_TAG = (byte) 0x84;
	private final byte PERMITIR_FOTOS_GALERIA_TAG = (byte) 0x85;
	private final byte PERMITIR_COMENTAR_EN_SALA_TAG = (byte) 0x8A;
	private final byte HASHTAG_TWITTER_TAG = (byte) 0x8B;
	private final byte PAGINA_FACEBOOK_TAG = (byte) 0x8F;
	private final byte LIKE_FACEBOOK_TAG = (byte) 0x8C;
	private final byte TIENE_CONDIC_GENERALES_TAG = (byte) 0x91;
	private final byte VERSION_FICHERO_TAG = (byte) 0x95;
	private final byte FICHERO_TAG = (byte) 0x88;
	private final byte V_CONFIG_TAG = (byte) 0x97;
	private final byte AUTENTICAR_URL_PUB_TAG = (byte) 0x92;
	private final byte URL_PRIVADA_TAG = (byte) 0x94;
	private final byte AUTENTICAR_URL_PRI_TAG = (byte) 0x9A;
	private final byte TIPO_FORMULARIO_STAFF_TAG = (byte) 0x82;
	private final byte MOSTRAR_MAPA_TAG = (byte) 0x9C;
	private final byte PERMITIR_ANONIMO_TAG = (byte) 0x9D;

	/**
	 * Each holder is created in both constructors, so getters and encode never meet a null holder;
	 * the no-argument constructor leaves the values for decode to fill.
	 */
	private VariableEntero idSala;
	private VariableEntero tipoConfigSala;
	private VariableString urlPublica;
	private VariableEntero autenticarUrlPub;
	private VariableString urlPrivada;
	private VariableEntero autenticarUrlPri;
	private VariableEntero tienePass;
	private VariableEntero permitirFotosGaleria;
	private VariableEntero permitirComentarEnSala;
	private VariableString hashtagTwitter;
	private VariableString paginaFacebook;
	private VariableString likeFacebook;
	private VariableEntero tieneCondicionesGenerales;
	private VariableEntero versionFichero;
	private VariableString fichero;
	private VariableEntero vConfig;
	private VariableEntero tipoFormularioStaff;
	private VariableEntero mostrarMapa;
	private VariableEntero permitirAnonimo;

	public SrvPdaConfiguracionDeSala() {
		this.idSala = new VariableEntero();
		this.tipoConfigSala = new VariableEntero();
		this.urlPublica = new VariableString();
		this.autenticarUrlPub = new VariableEntero();
		this.urlPrivada = new VariableString();
		this.autenticarUrlPri = new VariableEntero();
		this.tienePass = new VariableEntero();
		this.permitirFotosGaleria = new VariableEntero();
		this.permitirComentarEnSala = new VariableEntero();
		this.hashtagTwitter = new VariableString();
		this.paginaFacebook = new VariableString();
		this.likeFacebook = new VariableString();
		this.tieneCondicionesGenerales = new VariableEntero();
		this.versionFichero = new VariableEntero();
		this.fichero = new VariableString();
		this.vConfig = new VariableEntero();
		this.tipoFormularioStaff = new VariableEntero();
		this.mostrarMapa = new VariableEntero();
		this.permitirAnonimo = new VariableEntero();
	}

	/**
	 * pHtml is stored as the public URL, and each boolean is stored as 1 or 0 because the getters
	 * report true only for 1; integers and strings are stored unchanged.
	 */
	public SrvPdaConfiguracionDeSala(int pIdSala, int pTipoConfigSala, String pHtml, boolean pAutenticarUrlPub,
			String pUrlPrivada, boolean pAutenticarUrlPri, boolean pTienePass, boolean pPermitirFotosGaleria,
			boolean pPermitirComentarEnSala, String pHashtagTwitter, String pPaginaFacebook, String pLikeFacebook,
			boolean pTieneCondicGenerales, int pVersionFichero, String pFichero, int pVConfig,
			int pTipoFormularioStaffStaff, boolean pMostrarMapa, boolean pPermitirAnonimo) {
		this.idSala = new VariableEntero();
		this.tipoConfigSala = new VariableEntero();
		this.urlPublica = new VariableString();
		this.autenticarUrlPub = new VariableEntero();
		this.urlPrivada = new VariableString();
		this.autenticarUrlPri = new VariableEntero();
		this.tienePass = new VariableEntero();
		this.permitirFotosGaleria = new VariableEntero();
		this.permitirComentarEnSala = new VariableEntero();
		this.hashtagTwitter = new VariableString();
		this.paginaFacebook = new VariableString();
		this.likeFacebook = new VariableString();
		this.tieneCondicionesGenerales = new VariableEntero();
		this.versionFichero = new VariableEntero();
		this.fichero = new VariableString();
		this.vConfig = new VariableEntero();
		this.tipoFormularioStaff = new VariableEntero();
		this.mostrarMapa = new VariableEntero();
		this.permitirAnonimo = new VariableEntero();

		this.idSala.setValorEntero(pIdSala);
		this.tipoConfigSala.setValorEntero(pTipoConfigSala);
		this.urlPublica.setValorString(pHtml);
		this.autenticarUrlPub.setValorEntero(pAutenticarUrlPub ? 1 : 0);
		this.urlPrivada.setValorString(pUrlPrivada);
		this.autenticarUrlPri.setValorEntero(pAutenticarUrlPri ? 1 : 0);
		this.tienePass.setValorEntero(pTienePass ? 1 : 0);
		this.permitirFotosGaleria.setValorEntero(pPermitirFotosGaleria ? 1 : 0);
		this.permitirComentarEnSala.setValorEntero(pPermitirComentarEnSala ? 1 : 0);
		this.hashtagTwitter.setValorString(pHashtagTwitter);
		this.paginaFacebook.setValorString(pPaginaFacebook);
		this.likeFacebook.setValorString(pLikeFacebook);
		this.tieneCondicionesGenerales.setValorEntero(pTieneCondicGenerales ? 1 : 0);
		this.versionFichero.setValorEntero(pVersionFichero);
		this.fichero.setValorString(pFichero);
		this.vConfig.setValorEntero(pVConfig);
		this.tipoFormularioStaff.setValorEntero(pTipoFormularioStaffStaff);
		this.mostrarMapa.setValorEntero(pMostrarMapa ? 1 : 0);
		this.permitirAnonimo.setValorEntero(pPermitirAnonimo ? 1 : 0);
	}

	public int getIdSala() {
		return this.idSala.getValorEntero();
	}

	/**
	 * If Enumerados.TipoConfigSala.get throws for the stored number, DESCONOCIDA is returned
	 * instead of passing the error on.
	 */
	public Enumerados.TipoConfigSala getTipoConfigSala() {
		Enumerados.TipoConfigSala tipo = Enumerados.TipoConfigSala.DESCONOCIDA;

		try {
			tipo = Enumerados.TipoConfigSala.get(this.tipoConfigSala.getValorEntero());
		} catch (Exception e) {
			//Me devuelvo DESCONOCIDA
		}

		return tipo;
	}

	public String getUrlPublica() {
		return this.urlPublica.getValorString();
	}

	/**
	 * Only the exact value 1 reads as true; 0 or any other stored number reads as false, and the
	 * other boolean getters follow the same rule.
	 */
	public boolean getAutenticarUrlPub() {
		return (this.autenticarUrlPub.getValorEntero() == 1);
	}
	
	public String getUrlPrivada() {
		return this.urlPrivada.getValorString();
	}

	public boolean getAutenticarUrlPri() {
		return (this.autenticarUrlPri.getValorEntero() == 1);
	}
	
	public boolean getTienePass() {
		return (this.tienePass.getValorEntero() == 1);
	}

	public boolean getPermitirFotosDeGaleria() {
		return (this.permitirFotosGaleria.getValorEntero() == 1);
	}

	public boolean getPermitirComentarEnSala() {
		return (this.permitirComentarEnSala.getValorEntero() == 1);
	}

	public String getHashtagTwitter() {
		return this.hashtagTwitter.getValorString();
	}

	public String getPaginaFacebook() {
		return this.paginaFacebook.getValorString();
	}

	public String getLikeFacebook() {
		return this.likeFacebook.getValorString();
	}

	public boolean getTieneCondicionesGenerales() {
		return (this.tieneCondicionesGenerales.getValorEntero() == 1);
	}

	public int getVersionFichero() {
		return this.versionFichero.getValorEntero();
	}

	public String getFichero() {
		return this.fichero.getValorString();
	}

	public int getVConfig() {
		return this.vConfig.getValorEntero();
	}

	public boolean getMostrarMapa() {
		return (this.mostrarMapa.getValorEntero() == 1);
	}
	
	public boolean getPermitirAnonimo() {
		return (this.permitirAnonimo.getValorEntero() == 1);
	}

	/**
	 * Falls back to SIN_STAFF when the lookup throws, so the lookup error is not passed to
	 * callers.
	 */
	public Enumerados.TipoFormularioStaff getTipoFormularioStaff() {
		Enumerados.TipoFormularioStaff t = Enumerados.TipoFormularioStaff.SIN_STAFF;
		try {
			t = Enumerados.TipoFormularioStaff.get(this.tipoFormularioStaff.getValorEntero());
		} catch (Exception e) {
			//Devuelve la variable inicializada a SIN_STAFF por defecto
		}
		return t;
	}

	// PUBLIC METHOD
	public byte[] encode() {
		byte[] destCod = null;
		ArrayList<Byte> dest = new ArrayList<Byte>();

		// Fields are written in this order; decodeASN does not depend on it because it dispatches
		// on each tag, so fields can be reordered here without touching the decoder.
		this.idSala.encode(dest, ID_SALA_TAG);
		this.tipoConfigSala.encode(dest, TIPO_CONFIG_SALA_TAG);
		this.urlPublica.encode(dest, URL_PUBLICA_TAG);
		this.tienePass.encode(dest, TIENE_PASS_TAG);
		this.permitirFotosGaleria.encode(dest, PERMITIR_FOTOS_GALERIA_TAG);
		this.permitirComentarEnSala.encode(dest, PERMITIR_COMENTAR_EN_SALA_TAG);
		this.tienePass.encode(dest, TIENE_PASS_TAG);
		this.hashtagTwitter.encode(dest, HASHTAG_TWITTER_TAG);
		this.paginaFacebook.encode(dest, PAGINA_FACEBOOK_TAG);
		this.likeFacebook.encode(dest, LIKE_FACEBOOK_TAG);
		this.tieneCondicionesGenerales.encode(dest, TIENE_CONDIC_GENERALES_TAG);
		this.versionFichero.encode(dest, VERSION_FICHERO_TAG);
		this.fichero.encode(dest, FICHERO_TAG);
		this.vConfig.encode(dest, V_CONFIG_TAG);
		this.autenticarUrlPub.encode(dest, AUTENTICAR_URL_PUB_TAG);
		this.urlPrivada.encode(dest, URL_PRIVADA_TAG);
		this.autenticarUrlPri.encode(dest, AUTENTICAR_URL_PRI_TAG);
		this.tipoFormularioStaff.encode(dest, TIPO_FORMULARIO_STAFF_TAG);
		this.mostrarMapa.encode(dest, MOSTRAR_MAPA_TAG);
		this.permitirAnonimo.encode(dest, PERMITIR_ANONIMO_TAG);
		
		// When no field produced bytes the result is null, not an empty wrapper, and
		// encodeConNumeroDeMensaje passes that null on.
		if (dest.size() == 0) {
			destCod = null;
		} else {
			// Se antepone el tag del mensaje y su longitud
			ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte) 0x3B);
			destCod = Conversiones.convertirListaArray(dest);
			dest.clear();
		}

		return (destCod);
	}

	/**
	 * Encodes the record and hands the bytes, with numMensaje, to
	 * CabeceraMensaje.anadirNumMensajeAMensaje, which builds the final message.
	 */
	public byte[] encodeConNumeroDeMensaje(int numMensaje) {
		return CabeceraMensaje.anadirNumMensajeAMensaje(this.encode(), numMensaje);
	}

	// DECODE
	private boolean decodeASN(byte[] dest) {
		boolean todoOk = true;
		// Decoding begins at index 6, where the length of the field block is read.
		int off = 6;
		// Single-element list used as a mutable cursor; decodeBERLenght and the field decoders
		// receive it so they can move element 0 forward past what they consume.
		ArrayList<Integer> offset = new ArrayList<Integer>();

		offset.add(off);

		// Descodificamos la longitud de los campos del mensaje
		int longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);
		// Position of the first field; the block ends at offsetInicial plus longitudMensaje, e.g.
		// a length of 40 read with the cursor left at 8 ends decoding at 48.
		int offsetInicial = offset.get(0);

		// Convertimos el array de bytes en un array de objetos Byte
		Byte[] destBoxed = new Byte[dest.length];
		for (int i = 0; i < dest.length; i++) {
			destBoxed[i] = dest[i];
		}

		// Decodificamos el resto de mensaje
		while (offset.get(0) < longitudMensaje + offsetInicial) {
			// Reset for each field so that a skipped unknown tag, which sets nothing, counts as
			// success.
			todoOk = true;
			// Read the tag byte and step the cursor past it so the chosen decoder starts right
			// after the tag.
			byte tag = dest[offset.get(0)];
			offset.set(0, offset.get(0) + 1);

			switch (tag) {
			case (byte)ID_SALA_TAG:
				todoOk = this.idSala.decode(destBoxed, offset);
				break;
			case (byte)TIPO_CONFIG_SALA_TAG:
				todoOk = this.tipoConfigSala.decode(destBoxed, offset);
				break;
			case (byte)URL_PUBLICA_TAG:
				todoOk = this.urlPublica.decode(dest, offset);
				break;
			case (byte)TIENE_PASS_TAG:
				todoOk = this.tienePass.decode(destBoxed, offset);
				break;
			case (byte)PERMITIR_FOTOS_GALERIA_TAG:
				todoOk = this.permitirFotosGaleria.decode(destBoxed, offset);
				break;
			case (byte)PERMITIR_COMENTAR_EN_SALA_TAG:
				todoOk = this.permitirComentarEnSala.decode(destBoxed, offset);
				break;
			case (byte)HASHTAG_TWITTER_TAG:
				todoOk = this.hashtagTwitter.decode(dest, offset);
				break;
			case (byte)LIKE_FACEBOOK_TAG:
				todoOk = this.likeFacebook.decode(dest, offset);
				break;
			case (byte)PAGINA_FACEBOOK_TAG:
				todoOk = this.paginaFacebook.decode(dest, offset);
				break;
			case (byte)TIENE_CONDIC_GENERALES_TAG:
				todoOk = this.tieneCondicionesGenerales.decode(destBoxed, offset);
				break;
			case (byte)VERSION_FICHERO_TAG:
				todoOk = this.versionFichero.decode(destBoxed, offset);
				break;
			case (byte)FICHERO_TAG:
				todoOk = this.fichero.decode(dest, offset);
				break;
			case (byte)V_CONFIG_TAG:
				todoOk = this.vConfig.decode(destBoxed, offset);
				break;
			case (byte) AUTENTICAR_URL_PUB_TAG:
				todoOk = this.autenticarUrlPub.decode(destBoxed, offset);
				break;
			case (byte)URL_PRIVADA_TAG:
				todoOk = this.urlPrivada.decode(dest, offset);
				break;
			case (byte)AUTENTICAR_URL_PRI_TAG:
				todoOk = this.autenticarUrlPri.decode(destBoxed, offset);
				break;
			case (byte)TIPO_FORMULARIO_STAFF_TAG:
				todoOk = this.tipoFormularioStaff.decode(destBoxed, offset);
				break;
			case (byte)MOSTRAR_MAPA_TAG:
				todoOk = this.mostrarMapa.decode(destBoxed, offset);
				break;
			case (byte)PERMITIR_ANONIMO_TAG:
				todoOk = this.permitirAnonimo.decode(destBoxed, offset);
				break;
			// An unrecognised tag is passed to bypassTag with the cursor, letting decoding
			// continue past fields this class does not know.
			default:
				ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
				break;
			}

			// The first failing field ends the loop and decodeASN returns false; fields decoded
			// before it keep their new values.
			if (!todoOk)
				break;
		}
		return (todoOk);
	}

	/**
	 * Returns false when decodeASN fails, when a checked field is missing, or when any exception
	 * is thrown, such as an index beyond a truncated buffer.
	 */
	public boolean decode(byte[] dest) {
		boolean todoOk = false;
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
	 * An integer equal to Integer.MIN_VALUE or a null string counts as missing, and decode
	 * succeeds only if none of the fields checked here is missing; a genuine MIN_VALUE therefore
	 * fails as well.
	 */
	private boolean comprobarNulos() {
		return (this.idSala.getValorEntero() != Integer.MIN_VALUE)&&
				(this.tipoConfigSala.getValorEntero() != Integer.MIN_VALUE)&&
				(this.urlPublica.getValorString() != null)&&
				(this.tienePass.getValorEntero() != Integer.MIN_VALUE)&&
				(this.permitirFotosGaleria.getValorEntero() != Integer.MIN_VALUE)&&
				(this.permitirComentarEnSala.getValorEntero() != Integer.MIN_VALUE)&&
				(this.hashtagTwitter.getValorString() != null)&&
				(this.paginaFacebook.getValorString() != null)&&
				(this.likeFacebook.getValorString() != null)&&
				(this.tieneCondicionesGenerales.getValorEntero() != Integer.MIN_VALUE)&&
				(this.versionFichero.getValorEntero() != Integer.MIN_VALUE)&&
				(this.fichero.getValorString() != null)&&
				(this.vConfig.getValorEntero() != Integer.MIN_VALUE)&&
				(this.autenticarUrlPub.getValorEntero() != Integer.MIN_VALUE)&&
				(this.urlPrivada.getValorString() != null)&&
				(this.autenticarUrlPri.getValorEntero() != Integer.MIN_VALUE)&&
				(this.tipoFormularioStaff.getValorEntero() != Integer.MIN_VALUE)&&
				(this.mostrarMapa.getValorEntero() != Integer.MIN_VALUE);
	}
}
