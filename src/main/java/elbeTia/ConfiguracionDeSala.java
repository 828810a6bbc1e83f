/*
 * Holds a room's configuration in public fields: public and private URLs with their authentication
 * flags, and flags for password, gallery photos, comments, map, anonymity and zip download. It
 * also keeps social links, terms, a file with its version, and a configuration version. Field
 * initialisers set the defaults that the no-argument constructor keeps. The two full constructors
 * differ only in the configuration version and the zip flag.
 */
package elbeTia;

/**
 * Mapea los datos de los campos ConfiguracionDeSala
 *
 */
public class ConfiguracionDeSala {

	public Long idSala;
	/**
	 * These defaults survive only where no constructor overwrites the field. Neither full
	 * constructor sets tipoCodigoQR, so it stays SIN_QR unless a caller assigns it directly.
	 */
	public Enumerados.TipoConfigSala tipoConfSala = Enumerados.TipoConfigSala.DESCONOCIDA;
	public Enumerados.TipoCodigoQR tipoCodigoQR = Enumerados.TipoCodigoQR.SIN_QR;
	public boolean descargaZip = false;
	public Enumerados.TipoFormularioStaff tipoFormularioStaff = Enumerados.TipoFormularioStaff.SIN_STAFF;
	public boolean mostrarMapa = true;
	public boolean permitirAnonimo = true;
	public String urlPublica;
	public boolean tienePass;
	public boolean permitirFotosGaleria;
	public boolean permitirComentarios;
	public String hashtagTwitter;
	public String paginaFacebook;
	public String likeFacebook;
	public boolean tieneCondicionesGenerales;
	public int versionFichero;
	public String fichero;
	public int versionConfiguracion;
	public String urlPrivada;
	public boolean autenticarUrlPub;
	public boolean autenticarUrlPri;
	/**
	 * No constructor sets this, so it stays null until a caller assigns it.
	 */
	public CondicionesDeSala condiciones;
	
	public ConfiguracionDeSala(){
	}

	/**
	 * The arguments come in a different order from the field list: the private URL and its flag
	 * sit right after the public ones, and the zip flag comes as an int near the end. Pass them by
	 * the order of this signature.
	 */
	public ConfiguracionDeSala(long pIdSala, Enumerados.TipoConfigSala pTipoConfigSala, String pUrlPublica, 
			boolean pAutenticarUrlPub,String pUrlPrivada, boolean pAutenticarUrlPri, boolean pTienePass,boolean pPermitirFotosGaleria, 
			boolean pPermitirComentarios, String pHashtagTwitter, String pPaginaFacebook, String pLikeFacebook, 
			boolean pTieneCondicionesGenerales, int pVersionFichero, String pFichero, int versionConfig,
			int pdescargaZip, Enumerados.TipoFormularioStaff ptipoFormularioStaff, boolean pmostrarMapa, boolean ppermitirAnonimo){

        // The primitive id is boxed into the Long field, so a configuration built here always has
        // a non-null idSala.
        this.idSala=pIdSala;

		tipoConfSala = pTipoConfigSala;
		urlPublica = pUrlPublica;
		tienePass = pTienePass;
		permitirFotosGaleria = pPermitirFotosGaleria;
		permitirComentarios = pPermitirComentarios;
		hashtagTwitter = pHashtagTwitter;
		paginaFacebook = pPaginaFacebook;
		likeFacebook = pLikeFacebook;
		tieneCondicionesGenerales = pTieneCondicionesGenerales;
		versionFichero = pVersionFichero;
		fichero = pFichero;
		versionConfiguracion  = versionConfig;
		urlPrivada = pUrlPrivada;
		this.autenticarUrlPub = pAutenticarUrlPub;
		this.autenticarUrlPri = pAutenticarUrlPri;
		// Only exactly 1 enables the download; 0, 2 or -1 all leave it false.
		descargaZip = (pdescargaZip==1);
		tipoFormularioStaff = ptipoFormularioStaff;
		mostrarMapa = pmostrarMapa;
		permitirAnonimo = ppermitirAnonimo;
	}

	/**
	 * Constructor sin version de configuracion ni descarga de zip
	 * @param pIdSala
	 * @param pTipoConfigSala
	 * @param pUrlPublica
	 * @param pAutenticarUrlPub
	 * @param pUrlPrivada
	 * @param pAutenticarUrlPri
	 * @param pTienePass
	 * @param pPermitirFotosGaleria
	 * @param pPermitirComentarios
	 * @param pHashtagTwitter
	 * @param pPaginaFacebook
	 * @param pLikeFacebook
	 * @param pTieneCondicionesGenerales
	 * @param pVersionFichero
	 * @param pFichero
	 * @param ptipoFormularioStaff
	 * @param pmostrarMapa
	 * @param ppermitirAnonimo
	 */
    public ConfiguracionDeSala(long pIdSala, Enumerados.TipoConfigSala pTipoConfigSala, String pUrlPublica,
                               boolean pAutenticarUrlPub, String pUrlPrivada, boolean pAutenticarUrlPri,
                               boolean pTienePass, boolean pPermitirFotosGaleria, boolean pPermitirComentarios,
                               String pHashtagTwitter, String pPaginaFacebook, String pLikeFacebook,
                               boolean pTieneCondicionesGenerales, int pVersionFichero, String pFichero,
                               Enumerados.TipoFormularioStaff ptipoFormularioStaff, boolean pmostrarMapa, boolean ppermitirAnonimo){

        // Nothing here sets versionConfiguracion or descargaZip, so they stay at 0 and false, the
        // default set above.
        this.idSala=pIdSala;
        tipoConfSala = pTipoConfigSala;
        urlPublica = pUrlPublica;
        tienePass = pTienePass;
        permitirFotosGaleria = pPermitirFotosGaleria;
        permitirComentarios = pPermitirComentarios;
        hashtagTwitter = pHashtagTwitter;
        paginaFacebook = pPaginaFacebook;
        likeFacebook = pLikeFacebook;
        tieneCondicionesGenerales = pTieneCondicionesGenerales;
        versionFichero = pVersionFichero;
        fichero = pFichero;
        urlPrivada = pUrlPrivada;
        this.autenticarUrlPub = pAutenticarUrlPub;
        this.autenticarUrlPri = pAutenticarUrlPri;
        tipoFormularioStaff = ptipoFormularioStaff;
        mostrarMapa = pmostrarMapa;
        permitirAnonimo = ppermitirAnonimo;
    }
}
