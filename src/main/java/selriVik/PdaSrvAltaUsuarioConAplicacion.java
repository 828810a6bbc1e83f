/*
 * Models one message that carries a user's profile, a device, another application's identity and
 * optional extras, and converts it to and from tagged bytes. To send, build it with the full
 * constructor and call encode or encodeConNumeroDeMensaje; each field writes itself under its own
 * tag, and the result is wrapped under tag 0xda. To receive, build it with the no-arg constructor
 * and call decode; it walks the tagged fields from byte 6, fills whichever holders match, and then
 * requires eleven core fields. The getters read the holders, and several of them substitute
 * defaults when a value is Integer.MIN_VALUE or null.
 */
package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import elbeTia.Enumerados;

import java.util.ArrayList;
import java.util.Date;

public class PdaSrvAltaUsuarioConAplicacion {
	/**
	 * Each tag constant pairs with the holder declared beside it, and encode and decodeASN both
	 * use it, so changing a tag value changes the byte format in both directions; the byte casts
	 * make the values match the signed byte read from the array.
	 */
	private static final byte NOMBRE_TAG=(byte)0x85; private VariableString nombre;
	private static final byte APELLIDOS_TAG=(byte)0x84; private VariableString apellidos;
	private static final byte ALIAS_TAG=(byte)0x86; private VariableString alias;
	private static final byte EMAIL_TAG=(byte)0x81; private VariableString email;
	private static final byte FOTO_TAG=(byte)0x82; private VariableString foto; 
	private static final byte PASS_TAG=(byte)0x83; private VariableString pass;
	private static final byte IMEI_TAG=(byte)0x88; private VariableString imei;
	private static final byte MARCA_TAG=(byte)0x8b; private VariableString marca;
	private static final byte MODELO_TAG=(byte)0x8c; private VariableString modelo;
	private final static byte TIPO_OTRA_APP_TAG=(byte)0x87; private VariableEntero tipoOtraApp;
	private final static byte ID_OTRA_APP_TAG=(byte)0x80; private VariableString idOtraApp;
	private final static byte TIPO_APLICACION_SPOTLINKER_TAG=(byte)0x8a; private VariableEntero tipoAplicacionSpotlinker;
	private final static byte VERSION_APLICACION_SPOTLINKER_TAG=(byte)0x8d; private VariableEntero versionAplicacionSpotlinker;
	private final static byte SEXO_TAG=(byte)0x8f; private VariableEntero sexo;
	private final static byte FECHA_NACIMIENTO_TAG=(byte)0x8e; private VariableString fechaNacimiento;
	private final static byte LONGITUD_TAG=(byte)0x91; private VariableEntero longitud;
	private final static byte LATITUD_TAG=(byte)0x92; private VariableEntero latitud;
	private final static byte TOKEN_OAUTH_OTRA_APP_TAG=(byte)0x93; private VariableString tokenOAuthOtraApp;
	private final static byte IDIOMA_TAG=(byte)0xa5; private VariableEntero idioma;
	

	/**
	 * These string getters return the holder's value as is; a successful decode guarantees the
	 * first nine of them are non-null.
	 */
	public String getNombre() { return nombre.getValorString();	}
	public String getApellidos() { return apellidos.getValorString(); }
	public String getAlias() { return alias.getValorString(); }
	public String getEmail() { return email.getValorString(); }
	public String getFoto() { return foto.getValorString(); }
	public String getPass() { return pass.getValorString(); }
	public String getImei() { return imei.getValorString(); }
	public String getMarca() {return marca.getValorString(); }
	public String getModelo() { return modelo.getValorString(); }
	public int getTipoAplicacion() { return tipoOtraApp.getValorEntero(); }
	public String getIdEnAplicacion() { return idOtraApp.getValorString(); }
	/**
	 * Falls back to the enum's valor when the holder reports Integer.MIN_VALUE, and also when
	 * reading it throws, so this getter never propagates an exception.
	 */
	public int getTipoAplicacionSpotlinker() { 
		int t=Enumerados.TipoAppSpotlinker.SPOTLINKER.valor;
		try {
			if(tipoAplicacionSpotlinker.getValorEntero()!=Integer.MIN_VALUE) {
				t=tipoAplicacionSpotlinker.getValorEntero(); 
			}
		}
		catch(Exception ex) {}
		return t;
	} 
	/**
	 * A missing version (Integer.MIN_VALUE) is reported as 2.
	 */
	public int getVersionAplicacionSpotlinker() { 
		return versionAplicacionSpotlinker.getValorEntero()==Integer.MIN_VALUE?
				2:versionAplicacionSpotlinker.getValorEntero();
	} 
	/**
	 * Reverses convertirFechaAStringConHora from the full constructor, so the date makes the round
	 * trip as a string.
	 */
	public Date getFechaNacimiento() { return Conversiones.convertirStringAFechaConHora(fechaNacimiento.getValorString()); }
	/**
	 * Missing coordinates read as 0, which callers cannot tell apart from a real 0.
	 */
	public int getLongitud() { return longitud.getValorEntero()==Integer.MIN_VALUE?0:longitud.getValorEntero(); }
	public int getLatitud() { return latitud.getValorEntero()==Integer.MIN_VALUE?0:latitud.getValorEntero(); }
	/**
	 * A null token is reported as the string "0", so callers do not need a null check.
	 */
	public String getTokenOAuthOtraApp() { return tokenOAuthOtraApp.getValorString()==null?"0":tokenOAuthOtraApp.getValorString(); }
	/**
	 * Unlike its neighbours, returns the holder's value with no substitution.
	 */
	public int getIdioma() { return idioma.getValorEntero(); }

	 
	/**
	 * Creates empty holders only; this is the instance to call decode on.
	 */
	public PdaSrvAltaUsuarioConAplicacion() {
		nombre=new VariableString(); apellidos=new VariableString(); alias=new VariableString();
		email=new VariableString(); foto=new VariableString(); pass=new VariableString();
		imei=new VariableString(); marca=new VariableString(); modelo=new VariableString();
		tipoOtraApp=new VariableEntero(); idOtraApp=new VariableString();
		tipoAplicacionSpotlinker=new VariableEntero(); versionAplicacionSpotlinker=new VariableEntero();
		sexo=new VariableEntero(); fechaNacimiento=new VariableString();
		longitud=new VariableEntero(); latitud=new VariableEntero(); idioma=new VariableEntero();
		tokenOAuthOtraApp=new VariableString();
	}

	/**
	 * pTipoAplicacionSpotlinker must be non-null because its valor is read directly; the date goes
	 * through Conversiones before storage.
	 */
	public PdaSrvAltaUsuarioConAplicacion(
			String pNombre, String pApellidos, String pAlias, String pEmail, String pFoto, 
			String pPass, String pImei, String pMarca, String pModelo, int pTipoAplicacion, String pIdEnAplicacion, 
			Enumerados.TipoAppSpotlinker pTipoAplicacionSpotlinker, int pVersionAppSpotlinker, int pSexo, 
			java.util.Date pFechaNacimiento, int pLongitud, int pLatitud, String pTokenOAuthOtraApp,
			int pIdioma) {
		nombre=new VariableString(); apellidos=new VariableString(); alias=new VariableString();
		email=new VariableString(); foto=new VariableString(); pass=new VariableString();
		imei=new VariableString(); marca=new VariableString(); modelo=new VariableString(); 
		tipoOtraApp=new VariableEntero(); idOtraApp=new VariableString();
		tipoAplicacionSpotlinker=new VariableEntero(); versionAplicacionSpotlinker=new VariableEntero(); 
		sexo=new VariableEntero(); fechaNacimiento=new VariableString(); 
		longitud=new VariableEntero(); latitud=new VariableEntero(); idioma=new VariableEntero();
		tokenOAuthOtraApp=new VariableString();

		nombre.setValorString(pNombre); apellidos.setValorString(pApellidos); 
		alias.setValorString(pAlias);email.setValorString(pEmail); foto.setValorString(pFoto); 
		pass.setValorString(pPass); imei.setValorString(pImei); marca.setValorString(pMarca); 
		modelo.setValorString(pModelo); tipoOtraApp.setValorEntero(pTipoAplicacion);
		idOtraApp.setValorString(pIdEnAplicacion); tipoAplicacionSpotlinker.setValorEntero(pTipoAplicacionSpotlinker.valor);
		versionAplicacionSpotlinker.setValorEntero(pVersionAppSpotlinker); sexo.setValorEntero(pSexo); 
		fechaNacimiento.setValorString(Conversiones.convertirFechaAStringConHora(pFechaNacimiento));
		longitud.setValorEntero(pLongitud); latitud.setValorEntero(pLatitud);
		idioma.setValorEntero(pIdioma); 
		tokenOAuthOtraApp.setValorString(pTokenOAuthOtraApp);
	}
	
	/**
	 * Appends every field in a fixed order into one list, each under its tag; decodeASN does not
	 * rely on that order, since it dispatches on tags.
	 */
	public byte[] encode() {
		byte[] destCod;
		ArrayList<Byte> dest=new ArrayList<Byte>();
		
		nombre.encode(dest, PdaSrvAltaUsuarioConAplicacion.NOMBRE_TAG);
		apellidos.encode(dest, PdaSrvAltaUsuarioConAplicacion.APELLIDOS_TAG);
		alias.encode(dest, PdaSrvAltaUsuarioConAplicacion.ALIAS_TAG);
		email.encode(dest,PdaSrvAltaUsuarioConAplicacion.EMAIL_TAG);
		foto.encode(dest,PdaSrvAltaUsuarioConAplicacion.FOTO_TAG);
		pass.encode(dest,PdaSrvAltaUsuarioConAplicacion.PASS_TAG);
		imei.encode(dest, PdaSrvAltaUsuarioConAplicacion.IMEI_TAG);
		marca.encode(dest, PdaSrvAltaUsuarioConAplicacion.MARCA_TAG);
		modelo.encode(dest, PdaSrvAltaUsuarioConAplicacion.MODELO_TAG);
		tipoOtraApp.encode(dest, PdaSrvAltaUsuarioConAplicacion.TIPO_OTRA_APP_TAG);
		idOtraApp.encode(dest, PdaSrvAltaUsuarioConAplicacion.ID_OTRA_APP_TAG);
		tipoAplicacionSpotlinker.encode(dest, PdaSrvAltaUsuarioConAplicacion.TIPO_APLICACION_SPOTLINKER_TAG);
		versionAplicacionSpotlinker.encode(dest, VERSION_APLICACION_SPOTLINKER_TAG);
		sexo.encode(dest, SEXO_TAG);
		fechaNacimiento.encode(dest,PdaSrvAltaUsuarioConAplicacion.FECHA_NACIMIENTO_TAG);
		longitud.encode(dest, LONGITUD_TAG);
		latitud.encode(dest, LATITUD_TAG);
		tokenOAuthOtraApp.encode(dest, TOKEN_OAUTH_OTRA_APP_TAG);
		idioma.encode(dest, IDIOMA_TAG);

		// When no field wrote any byte, the result is null instead of an empty array.
		if(dest.size()==0) {
			destCod=null;
		}
		else {
			// Passes the list and the outer tag 0xda to addTagAndLength before converting it to an
			// array.
			ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte)0xda);
			destCod=Conversiones.convertirListaArray(dest); 
			// The list is local, so clearing it only drops the copy that has already been
			// converted.
			dest.clear();
		}
		return destCod;
	}

	/**
	 * Adds a message number to the output of encode through CabeceraMensaje.
	 */
	public byte[] encodeConNumeroDeMensaje(int numMensaje) {
		return CabeceraMensaje.anadirNumMensajeAMensaje(encode(), numMensaje);
	}
	
	/**
	 * Returns false as soon as one field fails to decode; fields decoded before that keep their
	 * new values.
	 */
	private boolean decodeASN(byte[] dest) {
		boolean todoOk=true;		
		// The outer length is read at byte 6, so the first six bytes are not parsed here.
		int of=6;
		// A one-element list acts as a mutable cursor, shared with every decoder and with
		// bypassTag, which advance it in place.
		ArrayList<Integer> offset=new ArrayList<Integer>();
		offset.add(of);
		int longitudMensaje=ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);
    	int offsetInicial=offset.get(0);
    	byte tag; 
    	// Boxed copy of the input, used by the integer holders' decode overload; the string
    	// holders take the raw array.
    	Byte[] dest2=new Byte[dest.length];
    	for(int i=0;i<dest.length;i++) {
    		dest2[i]=dest[i];
    	}

    	// Stops once the cursor passes the content; e.g. a length of 40 that leaves the cursor at
    	// 7 ends the loop when the cursor reaches 47.
    	while(offset.get(0)<longitudMensaje+offsetInicial) {
    		// Reset on every pass so that a skipped unknown tag counts as success.
    		todoOk=true;
    		tag=dest[offset.get(0)];
    		// Moves past the single tag byte; the decoder then reads the length and value.
    		offset.set(0, offset.get(0)+1); 	    		
    		switch(tag) {
    		case NOMBRE_TAG:todoOk=nombre.decode(dest, offset); break;
	    	case APELLIDOS_TAG:todoOk=apellidos.decode(dest, offset); break;
	    	case ALIAS_TAG:todoOk=alias.decode(dest, offset); break;
	    	case EMAIL_TAG:todoOk=email.decode(dest, offset); break;
	    	case FOTO_TAG:todoOk=foto.decode(dest, offset); break;
	    	case PASS_TAG:todoOk=pass.decode(dest, offset); break;
	    	case IMEI_TAG:todoOk=imei.decode(dest, offset); break;
	    	case MARCA_TAG:todoOk=marca.decode(dest, offset); break;
	    	case MODELO_TAG:todoOk=modelo.decode(dest, offset); break;
	    	case TIPO_OTRA_APP_TAG:todoOk=tipoOtraApp.decode(dest2, offset); break;
	    	case ID_OTRA_APP_TAG:todoOk=idOtraApp.decode(dest, offset); break;
	    	case TIPO_APLICACION_SPOTLINKER_TAG:todoOk=tipoAplicacionSpotlinker.decode(dest2, offset); break;
	    	case VERSION_APLICACION_SPOTLINKER_TAG:todoOk=versionAplicacionSpotlinker.decode(dest2, offset); break;
	    	case SEXO_TAG:todoOk=sexo.decode(dest2, offset); break;
	    	case FECHA_NACIMIENTO_TAG:todoOk=fechaNacimiento.decode(dest, offset); break;
	    	case LONGITUD_TAG:todoOk=longitud.decode(dest2, offset); break;
	    	case LATITUD_TAG:todoOk=latitud.decode(dest2, offset); break;
	    	case TOKEN_OAUTH_OTRA_APP_TAG:todoOk=tokenOAuthOtraApp.decode(dest, offset); break;
	    	case IDIOMA_TAG: todoOk=idioma.decode(dest2, offset); break;
    		// Tags not listed above are skipped instead of rejected.
    		default:ASNPrimitivesTypesDecoder.bypassTag(dest, offset);      			
    	}
    	if(!todoOk)break;
       	}
		return todoOk;
	}
	
	/**
	 * Fields whose tags are absent keep their earlier values, so a reused instance can mix data
	 * from two messages.
	 */
	public boolean decode(byte[] dest ) {
		boolean todoOk=false;
		try { 
			todoOk=decodeASN(dest); 
			if(todoOk){
				todoOk=comprobarNulos();
			}
		} 
		catch (Exception e) {}
		return todoOk;
	}

	/**
	 * Eleven fields are required: the nine strings from nombre to modelo, tipoOtraApp not equal to
	 * Integer.MIN_VALUE, and idOtraApp; every other field is optional.
	 */
	private boolean comprobarNulos() {
		return ( nombre.getValorString()!=null && apellidos.getValorString()!=null &&
				alias.getValorString()!=null && email.getValorString()!=null &&
				foto.getValorString()!=null && pass.getValorString()!=null && 
				imei.getValorString()!=null && marca.getValorString()!=null && 
				modelo.getValorString()!=null && tipoOtraApp.getValorEntero()!=Integer.MIN_VALUE &&
				idOtraApp.getValorString()!=null);
	} 
}
