package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import java.util.ArrayList;
import java.util.Date;

/**
 * Permite a un usuario añadir un perfil publico a la bd del servidor
 * 
 * Estructura ASN1:
 * PdaSrvAnadirPerfilPublico ::= SEQUENCE {
 * 		idUsuario	 		INTEGER,
 * 	 	pass				OCTETSTRING,
 * 	 	textoLibre			OCTETSTRING,
 * 	 	rangoEdad			INTEGER,
 * 	 	aficiones			OCTETSTRING,
 * 	 	sexo				INTEGER,
 * 	 	pais				INTEGER,
 * 	 	estadoCivil			INTEGER,
 * 	 	nivelEstudios		INTEGER,
 * 	 	nivelIngresos		INTEGER,
 * 	 	profesion			INTEGER,
 * 	 	idiomas				OCTETSTRING,
 * 	 	hijos				INTEGER,
 * 	 	horoscopo			INTEGER,
 * 	 	fumador				INTEGER,
 * 	 	tipoMusica			OCTETSTRING,
 * 	 	tipoCine			OCTETSTRING,
 * 	 	usuarioTwitter		OCTETSTRING,
 * 	 	fechaNacimiento		OCTETSTRING
 * }
 *  
 */
public class PdaSrvAnadirPerfilPublico {

	// =========ETIQUETAS MENSAJE=========== //
	private final byte ID_USUARIO_TAG		=(byte)113;
	/**
	 * Tags above 127 wrap when cast, so (byte)128 is stored as -128 and (byte)154 as -102.
	 * decodeASN compares them with the raw signed byte read from the message, so both sides wrap
	 * the same way. Each tag must stay distinct, because decoding picks a field by its tag alone
	 * and the first matching branch wins.
	 */
	private final byte PASS_TAG				=(byte)117;
	private final byte TEXTO_LIBRE_TAG		=(byte)128;
	private final byte RANGO_EDAD_TAG		=(byte)129;
	private final byte AFICIONES_TAG		=(byte)130;
	private final byte SEXO_TAG				=(byte)131;
	private final byte PAIS_TAG				=(byte)132;
	private final byte ESTADO_CIVIL_TAG		=(byte)133;
	private final byte NIVEL_ESTUDIOS_TAG	=(byte)134;
	private final byte NIVEL_INGRESOS_TAG	=(byte)135;
	private final byte PROFESION_TAG		=(byte)136;
	private final byte IDIOMAS_TAG			=(byte)137;
	private final byte HIJOS_TAG			=(byte)138;
	private final byte HOROSCOPO_TAG		=(byte)140;
	private final byte FUMADOR_TAG			=(byte)141;
	private final byte TIPO_MUSICA_TAG		=(byte)142;
	private final byte TIPO_CINE_TAG		=(byte)143;
	private final byte USUARIO_TWITTER_TAG	=(byte)154;
	private final byte FECHA_NACIMIENTO_TAG	=(byte)149;

	
	// =========OBJETOS MENSAJE=========== //
	private VariableEntero idUsuario;
	private VariableString pass;
	private VariableString textoLibre;
	private VariableEntero rangoEdad;
	private VariableString aficiones;
	private VariableEntero sexo;
	private VariableEntero pais;
	private VariableEntero estadoCivil;
	private VariableEntero nivelEstudios;
	private VariableEntero nivelIngresos;
	private VariableEntero profesion;
	private VariableString idiomas;
	private VariableEntero hijos;
	private VariableEntero horoscopo;
	private VariableEntero fumador;
	private VariableString tipoMusica;
	private VariableString tipoCine;
	private VariableString usuarioTwitter;
	private VariableString fechaNacimiento;
	
	//=======CONSTRUCTOR====================
	public PdaSrvAnadirPerfilPublico(){
		// decode fills this object in place, so a field absent from the message keeps the value it
		// gets here. comprobarNulos then rejects any integer left at Integer.MIN_VALUE and any
		// string left null.
		idUsuario 				=new VariableEntero();
		pass 					=new VariableString();
		textoLibre 				=new VariableString();
		rangoEdad 				=new VariableEntero();
		aficiones 				=new VariableString();
		sexo 					=new VariableEntero();
		pais 					=new VariableEntero();
		estadoCivil 			=new VariableEntero();
		nivelEstudios 			=new VariableEntero();
		nivelIngresos 			=new VariableEntero();
		profesion 				=new VariableEntero();
		idiomas 				=new VariableString();
		hijos 					=new VariableEntero();
		horoscopo 				=new VariableEntero();
		fumador 				=new VariableEntero();
		tipoMusica				=new VariableString();
		tipoCine				=new VariableString();
		usuarioTwitter          =new VariableString();
		fechaNacimiento 		=new VariableString();
	}
	
	/**
	 * Crea el mensaje con los valores de un perfil público
	 * @param pIdUsuario
	 * @param pPass
	 * @param pTextoLibre
	 * @param pRangoEdad
	 * @param pAficiones
	 * @param pSexo
	 * @param pPais
	 * @param pEstadoCivil
	 * @param pNivelEstudios
	 * @param pNivelIngresos
	 * @param pProfesion
	 * @param pIdiomas
	 * @param pNumHijos
	 * @param pHoroscopo
	 * @param pFumador
	 * @param pTipoMusica
	 * @param pTipoCine
	 * @param pUsuarioTwitter
	 * @param pFechaNacimiento
	 */
	public PdaSrvAnadirPerfilPublico(int pIdUsuario, String pPass,
			String pTextoLibre, int pRangoEdad, String pAficiones, int pSexo,
			int pPais, int pEstadoCivil, int pNivelEstudios, int pNivelIngresos,
			int pProfesion, String pIdiomas, int pNumHijos,
			int pHoroscopo, int pFumador, String pTipoMusica, String pTipoCine,
			String pUsuarioTwitter, Date pFechaNacimiento) {

		super();

		// The fields are built here again rather than by calling the no-argument constructor, so
		// both constructors must list the same fields.
		idUsuario 				=new VariableEntero();
		pass 					=new VariableString();
		textoLibre 				=new VariableString();
		rangoEdad 				=new VariableEntero();
		aficiones 				=new VariableString();
		sexo 					=new VariableEntero();
		pais 					=new VariableEntero();
		estadoCivil 			=new VariableEntero();
		nivelEstudios 			=new VariableEntero();
		nivelIngresos 			=new VariableEntero();
		profesion 				=new VariableEntero();
		idiomas 				=new VariableString();
		hijos 					=new VariableEntero();
		horoscopo 				=new VariableEntero();
		fumador 				=new VariableEntero();
		tipoMusica				=new VariableString();
		tipoCine				=new VariableString();
		usuarioTwitter          =new VariableString();
		fechaNacimiento 		=new VariableString();
		
		idUsuario.				setValorEntero(pIdUsuario);
		pass.					setValorString(pPass);
		textoLibre.				setValorString(pTextoLibre);
		rangoEdad.				setValorEntero(pRangoEdad);
		aficiones.				setValorString(pAficiones);
		sexo.					setValorEntero(pSexo);
		pais.					setValorEntero(pPais);
		estadoCivil.			setValorEntero(pEstadoCivil);
		nivelEstudios.			setValorEntero(pNivelEstudios);
		nivelIngresos.			setValorEntero(pNivelIngresos);
		profesion.				setValorEntero(pProfesion);
		idiomas.				setValorString(pIdiomas);
		hijos.					setValorEntero(pNumHijos);
		horoscopo.				setValorEntero(pHoroscopo);
		fumador.				setValorEntero(pFumador);
		tipoMusica.				setValorString(pTipoMusica);
		tipoCine.				setValorString(pTipoCine);
		usuarioTwitter.			setValorString(pUsuarioTwitter);
		// The date travels as a string. getFechaNacimiento turns it back into a Date with
		// Conversiones.convertirStringAFecha.
		fechaNacimiento.		setValorString(Conversiones.convertirFechaAString(pFechaNacimiento));
		
	}

	//=======GETTERS========================
	public int getIdUsuario() {
		return idUsuario.getValorEntero();
	}
	public String getPass() {
		return pass.getValorString();
	}
	public String getTextoLibre() {
		return textoLibre.getValorString();
	}
	public int getRangoEdad() {
		return rangoEdad.getValorEntero();
	}
	public String getAficiones() {
		return aficiones.getValorString();
	}
	public int getSexo() {
		return sexo.getValorEntero();
	}
	public int getPais() {
		return pais.getValorEntero();
	}
	public int getEstadoCivil() {
		return estadoCivil.getValorEntero();
	}
	public int getNivelEstudios() {
		return nivelEstudios.getValorEntero();
	}
	public int getNivelIngresos() {
		return nivelIngresos.getValorEntero();
	}
	public int getProfesion() {
		return profesion.getValorEntero();
	}
	public String getIdiomas() {
		return idiomas.getValorString();
	}
	public int getHijos() {
		return hijos.getValorEntero();
	}
	public int getHoroscopo() {
		return horoscopo.getValorEntero();
	}
	public int getFumador() {
		return fumador.getValorEntero();
	}
	public String getTipoMusica() {
		return tipoMusica.getValorString();
	}
	public String getTipoCine() {
		return tipoCine.getValorString();
	}
	public String getUsuarioTwitter() {
		return usuarioTwitter.getValorString();
	}
	/**
	 * Devuelve un objeto de tipo Date para que sea más fácil de utilizar
	 * @return
	 */
	public Date getFechaNacimiento() {
		//Si el string de la fecha es null, se devuelve una fecha por defecto
		return fechaNacimiento.getValorString()==null ? new Date(0,0,1) : Conversiones.convertirStringAFecha(fechaNacimiento.getValorString());
	}

	///=======FUNCIONES ASN1======================
	/**
	 * Devuelve un array de bytes codificado en ASN1 con los atributos del objeto
	 * @return dest El array de bytes codificado
	 */
	public byte[] encode() {
		// Fields are written in this fixed order, but decodeASN selects each field by its tag, so
		// it accepts them in any order.
		ArrayList<Byte> dest=new ArrayList<Byte>();//El array que almacena el objeto codificado en ASN
		//Codificamos las variables del mensaje
		idUsuario.		encode(dest, ID_USUARIO_TAG);
		pass.			encode(dest, PASS_TAG);
		textoLibre.		encode(dest, TEXTO_LIBRE_TAG);
		rangoEdad.		encode(dest, RANGO_EDAD_TAG);
		aficiones.		encode(dest, AFICIONES_TAG);
		sexo.			encode(dest, SEXO_TAG);
		pais.			encode(dest, PAIS_TAG);
		estadoCivil.	encode(dest, ESTADO_CIVIL_TAG);
		nivelEstudios.	encode(dest, NIVEL_ESTUDIOS_TAG);
		nivelIngresos.	encode(dest, NIVEL_INGRESOS_TAG);
		profesion.		encode(dest, PROFESION_TAG);
		idiomas.		encode(dest, IDIOMAS_TAG);
		hijos.			encode(dest, HIJOS_TAG);
		horoscopo.		encode(dest, HOROSCOPO_TAG);		
		fumador.		encode(dest, FUMADOR_TAG);
		tipoMusica.		encode(dest, TIPO_MUSICA_TAG);
		tipoCine.		encode(dest, TIPO_CINE_TAG);
		usuarioTwitter.	encode(dest, USUARIO_TWITTER_TAG);
		fechaNacimiento.encode(dest, FECHA_NACIMIENTO_TAG);

		
		byte[] destCod; // El array que se devuelve con el objeto completamente codificado
		// The result is null only when nothing was encoded. Otherwise the fields are wrapped under
		// tag 0xC7 with their total length. encodeConNumeroDeMensaje passes this result straight
		// to CabeceraMensaje, null included.
		if(dest.size()==0)
			destCod=null;
		else{
			//Añadimos la secuencia de etiqueta y longutid
			ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte) 0XC7);
			//Convertimos el ArrayList a array de bytes para devolverlo
			destCod=Conversiones.convertirListaArray(dest);
			dest.clear();
		}
		return destCod;
	}
	
	/**
	 * Devuelve un array de bytes codificado en ASN1 con los atributos del objeto
	 * @param numMensaje El número de mensaje que tiene el mensaje
	 * @return El array de bytes codificado
	 */
	public byte[] encodeConNumeroDeMensaje(int numMensaje){
		return CabeceraMensaje.anadirNumMensajeAMensaje(encode(),numMensaje);
	}
	/**
	 * Decodifica un array de bytes para rellenar el objeto
	 * @param dest El array de bytes que queremos rellenar con los atributos del objeto
	 * @return todoOk true si se ha decodificado sin errores y false si no
	 */
	private boolean decodeASN(byte[] dest) {
		boolean todoOk=true; //El boolean que indica si ha ido todo correctamente o no
		// The first 6 bytes come before the BER length and are skipped. decodeBERLenght reads the
		// length and moves the offset past it.
		int off=6;	//El offset que recorre el array de bytes
		// The offset is held in a one-element list so that decodeBERLenght, bypassTag and each
		// field's decode can advance it for the caller.
		ArrayList<Integer> offset=new ArrayList<Integer>(); //El offset en formato ArrayList
		offset.add(off);
		//Obtenemos la longitud del objeto
		int longitudMensaje=ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);
		// Field data starts here, and the loop runs until offset reaches offsetInicial plus
		// longitudMensaje. For example, with a one-byte length of 40 at index 6, the fields span
		// indexes 7 to 46.
		int offsetInicial=offset.get(0);
		// Integer fields are decoded from this boxed Byte[] copy, and string fields from the
		// original byte[].
		Byte[] dest1=new Byte[dest.length];
		//Hacemos una copia de dest
		for(int i=0;i<dest.length;i++){
			dest1[i]=dest[i];
		}
		//Recorremos todas las variables del mensaje y las rellenamos
		while(offset.get(0)<(longitudMensaje+offsetInicial)){
			// Reset for each field, so a skipped unknown tag counts as success.
			todoOk=true;
			byte tag=dest[offset.get(0)];
			//Incrementamos el offset
			offset.set(0, offset.get(0)+1);
			// Unknown tags fall through to bypassTag and are skipped rather than rejected.
			if(tag==ID_USUARIO_TAG)
				todoOk=idUsuario.			decode(dest1, offset);
			else if(tag==PASS_TAG)
				todoOk=pass.				decode(dest, offset);
			else if(tag==TEXTO_LIBRE_TAG)
				todoOk=textoLibre.			decode(dest, offset);
			else if(tag==RANGO_EDAD_TAG)
				todoOk=rangoEdad.			decode(dest1, offset);
			else if(tag==AFICIONES_TAG)
				todoOk=aficiones.			decode(dest, offset);
			else if(tag==SEXO_TAG)
				todoOk=sexo.				decode(dest1, offset);
			else if(tag==PAIS_TAG)
				todoOk=pais.				decode(dest1, offset);
			else if(tag==ESTADO_CIVIL_TAG)
				todoOk=estadoCivil.			decode(dest1, offset);
			else if(tag==NIVEL_ESTUDIOS_TAG)
				todoOk=nivelEstudios.		decode(dest1, offset);
			else if(tag==NIVEL_INGRESOS_TAG)
				todoOk=nivelIngresos.		decode(dest1, offset);
			else if(tag==PROFESION_TAG)
				todoOk=profesion.			decode(dest1, offset);
			else if(tag==IDIOMAS_TAG)
				todoOk=idiomas.				decode(dest, offset);
			else if(tag==HIJOS_TAG)
				todoOk=hijos.				decode(dest1, offset);
			else if(tag==HOROSCOPO_TAG)
				todoOk=horoscopo.			decode(dest1,offset);
			else if(tag==FUMADOR_TAG)
				todoOk=fumador.				decode(dest1, offset);
			else if(tag==TIPO_MUSICA_TAG)
				todoOk=tipoMusica.			decode(dest, offset);
			else if(tag==TIPO_CINE_TAG)
				todoOk=tipoCine.			decode(dest, offset);
			else if(tag==USUARIO_TWITTER_TAG)
				todoOk=usuarioTwitter.		decode(dest, offset);
			else if(tag==FECHA_NACIMIENTO_TAG)
				todoOk=fechaNacimiento.		decode(dest, offset);
			else
				ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
			// Decoding stops at the first field that fails; the remaining bytes are left unread
			// and false is returned.
			if(!todoOk)
				break;
		}
		return todoOk;
	}
	
	/**
	 * Decodifica un array de bytes para rellenar el objeto
	 * @param dest El array de bytes que queremos rellenar con los atributos del objeto
	 * @return todoOk true si se ha decodificado sin errores y false si no
	 */
	public boolean decode(byte[] dest) {
		boolean todoOk=false;
		// Any exception while decoding is swallowed and reported as false, for instance an index
		// past the end of a truncated array.
		try{
			todoOk=decodeASN(dest);
			if(todoOk)
				todoOk=comprobarNulos();
		}catch(Exception e){
			
		}
		return todoOk;
	}

	/**
	 * A decoded message is accepted only if every required field arrived. An integer still at
	 * Integer.MIN_VALUE or a string still null counts as missing, so Integer.MIN_VALUE can never
	 * be sent as a real value. usuarioTwitter and fechaNacimiento are not checked, so they are
	 * optional; a missing date is handled by the default in getFechaNacimiento.
	 */
	private boolean comprobarNulos(){
		return !(idUsuario.			getValorEntero()==Integer.MIN_VALUE	||
				pass.				getValorString()==null	 			||
				textoLibre.			getValorString()==null	 			||
				rangoEdad.			getValorEntero()==Integer.MIN_VALUE	||
				aficiones.			getValorString()==null	 			||
				sexo.				getValorEntero()==Integer.MIN_VALUE	||
				pais.				getValorEntero()==Integer.MIN_VALUE	||
				estadoCivil.		getValorEntero()==Integer.MIN_VALUE	||
				nivelEstudios.		getValorEntero()==Integer.MIN_VALUE	||
				nivelIngresos.		getValorEntero()==Integer.MIN_VALUE	||
				profesion.			getValorEntero()==Integer.MIN_VALUE	||
				idiomas.			getValorString()==null 				||
				hijos.				getValorEntero()==Integer.MIN_VALUE	||
				profesion.			getValorEntero()==Integer.MIN_VALUE	||
				horoscopo.			getValorEntero()==Integer.MIN_VALUE	||
				fumador.			getValorEntero()==Integer.MIN_VALUE	||
				tipoMusica.			getValorString()==null				||
				tipoCine.			getValorString()==null);
	}
}
