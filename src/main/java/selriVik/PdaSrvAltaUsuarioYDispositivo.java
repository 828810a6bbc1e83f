/*
 * Models a message that registers a user together with a device, and converts it to and from
 * tagged bytes. The full constructor fills the value holders and encode writes each one under its
 * tag, wrapped under outer tag 0xd5. On receipt, a no-arg instance calls decode, which walks the
 * fields from byte 6 and then requires nine strings. Its field tags are numbered differently from
 * PdaSrvAltaUsuarioConAplicacion, so bytes from one class do not decode as the other.
 */
package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import elbeTia.Enumerados;

import java.util.ArrayList;
import java.util.Date;

public class PdaSrvAltaUsuarioYDispositivo {
	/**
	 * These non-static finals are initialized with constant expressions, which lets the switch in
	 * decodeASN use them as case labels; for example, nombre is 0x87 here but 0x85 in the other
	 * class.
	 */
	private final byte NOMBRE_TAG=(byte)0x87; private VariableString nombre;
	private final byte APELLIDOS_TAG=(byte)0x85; private VariableString apellidos;
	private final byte ALIAS_TAG=(byte)0x83; private VariableString alias;
	private final byte EMAIL_TAG=(byte)0x82; private VariableString email;
	private final byte FOTO_TAG=(byte)0x84; private VariableString foto; 
	private final byte PASS_TAG=(byte)0x86; private VariableString pass;
	private final byte IMEI_TAG=(byte)0x88; private VariableString imei;
	private final byte MARCA_TAG=(byte)0x81; private VariableString marca;
	private final byte MODELO_TAG=(byte)0x89; private VariableString modelo;
	private final byte TIPO_APLICACION_SPOTLINKER_TAG=(byte)0x8c; private VariableEntero tipoAplicacionSpotlinker;
	private final byte VERSION_APLICACION_SPOTLINKER_TAG=(byte)0x8e; private VariableEntero versionAplicacionSpotlinker;
	private final byte SEXO_TAG=(byte)0x8a; private VariableEntero sexo;
	private final byte FECHA_NACIMIENTO_TAG=(byte)0x8b; private VariableString fechaNacimiento;
	private final byte LONGITUD_TAG=(byte)0x91; private VariableEntero longitud;
	private final byte LATITUD_TAG=(byte)0x92; private VariableEntero latitud;
	private final byte IDIOMA_TAG=(byte)0xa5; private VariableEntero idioma;
	

	public String getNombre() { return nombre.getValorString();	}
	public String getApellidos() { return apellidos.getValorString(); }
	public String getAlias() { return alias.getValorString(); }
	public String getEmail() { return email.getValorString(); }
	public String getFoto() { return foto.getValorString(); }
	public String getPass() { return pass.getValorString(); }
	public String getImei() { return imei.getValorString(); }
	public String getMarca() {return marca.getValorString(); }
	public String getModelo() { return modelo.getValorString(); }
	/**
	 * Returns the enum's valor when the stored value is Integer.MIN_VALUE or reading it throws.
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
	 * Reports 2 when no version was stored.
	 */
	public int getVersionAplicacionSpotlinker() { 
		return versionAplicacionSpotlinker.getValorEntero()==Integer.MIN_VALUE?
				2:versionAplicacionSpotlinker.getValorEntero();
	} 
	public Date getFechaNacimiento() { return Conversiones.convertirStringAFechaConHora(fechaNacimiento.getValorString()); }
	/**
	 * Coordinates default to 0 when absent.
	 */
	public int getLongitud() { return longitud.getValorEntero()==Integer.MIN_VALUE?0:longitud.getValorEntero(); }
	public int getLatitud() { return latitud.getValorEntero()==Integer.MIN_VALUE?0:latitud.getValorEntero(); }
	/**
	 * Passes the stored value through without a default.
	 */
	public int getIdioma() { return idioma.getValorEntero(); }
	

	/**
	 * Builds empty holders for use with decode.
	 */
	public PdaSrvAltaUsuarioYDispositivo() {
		nombre=new VariableString(); apellidos=new VariableString(); alias=new VariableString();
		email=new VariableString(); foto=new VariableString(); pass=new VariableString();idioma=new VariableEntero();
		imei=new VariableString(); marca=new VariableString(); modelo=new VariableString();
		tipoAplicacionSpotlinker=new VariableEntero(); versionAplicacionSpotlinker=new VariableEntero();
		sexo=new VariableEntero(); fechaNacimiento=new VariableString();
		longitud=new VariableEntero(); latitud=new VariableEntero(); 
	}

	/**
	 * Reads valor from pTipoAplicacionSpotlinker, so a null argument throws here.
	 */
	public PdaSrvAltaUsuarioYDispositivo(
			String pNombre, String pApellidos, String pAlias, String pEmail, String pFoto, 
			String pPass, String pImei, String pMarca, String pModelo, 
			Enumerados.TipoAppSpotlinker pTipoAplicacionSpotlinker, int pVersionAppSpotlinker, int pSexo, 
			java.util.Date pFechaNacimiento, int pLongitud, int pLatitud, int pIdioma) {
		nombre=new VariableString(); apellidos=new VariableString(); alias=new VariableString();
		email=new VariableString(); foto=new VariableString(); pass=new VariableString();
		imei=new VariableString(); marca=new VariableString(); modelo=new VariableString(); 
		tipoAplicacionSpotlinker=new VariableEntero(); versionAplicacionSpotlinker=new VariableEntero(); 
		sexo=new VariableEntero(); fechaNacimiento=new VariableString(); 
		longitud=new VariableEntero(); latitud=new VariableEntero(); idioma=new VariableEntero();

		nombre.setValorString(pNombre); apellidos.setValorString(pApellidos); 
		alias.setValorString(pAlias);email.setValorString(pEmail); foto.setValorString(pFoto); 
		pass.setValorString(pPass); imei.setValorString(pImei); marca.setValorString(pMarca); 
		modelo.setValorString(pModelo); tipoAplicacionSpotlinker.setValorEntero(pTipoAplicacionSpotlinker.valor);
		versionAplicacionSpotlinker.setValorEntero(pVersionAppSpotlinker); sexo.setValorEntero(pSexo); 
		fechaNacimiento.setValorString(Conversiones.convertirFechaAStringConHora(pFechaNacimiento));
		longitud.setValorEntero(pLongitud); latitud.setValorEntero(pLatitud);
		idioma.setValorEntero(pIdioma); 
	}
	
	/**
	 * Field order is fixed here, but the decoder matches by tag, so reordering these calls only
	 * changes the byte layout.
	 */
	public byte[] encode() {
		byte[] destCod;
		ArrayList<Byte> dest=new ArrayList<Byte>();
		
		nombre.encode(dest, NOMBRE_TAG);
		apellidos.encode(dest, APELLIDOS_TAG);
		alias.encode(dest, ALIAS_TAG);
		email.encode(dest,EMAIL_TAG);
		foto.encode(dest,FOTO_TAG);
		pass.encode(dest,PASS_TAG);
		imei.encode(dest, IMEI_TAG);
		marca.encode(dest, MARCA_TAG);
		modelo.encode(dest, MODELO_TAG);
		tipoAplicacionSpotlinker.encode(dest, TIPO_APLICACION_SPOTLINKER_TAG);
		versionAplicacionSpotlinker.encode(dest, VERSION_APLICACION_SPOTLINKER_TAG);
		sexo.encode(dest, SEXO_TAG);
		fechaNacimiento.encode(dest,FECHA_NACIMIENTO_TAG);
		longitud.encode(dest, LONGITUD_TAG);
		latitud.encode(dest, LATITUD_TAG);
		idioma.encode(dest, IDIOMA_TAG);

		// An empty list gives null, not a zero-length array.
		if(dest.size()==0) {
			destCod=null;
		}
		else {
			// Adds the outer tag 0xd5 through addTagAndLength before the list is turned into an
			// array.
			ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte)0xd5);
			destCod=Conversiones.convertirListaArray(dest); 
			dest.clear();
		}
		return destCod;
	}

	/**
	 * Wraps the output of encode with the given number through CabeceraMensaje.
	 */
	public byte[] encodeConNumeroDeMensaje(int numMensaje) {
		return CabeceraMensaje.anadirNumMensajeAMensaje(encode(), numMensaje);
	}
	
	/**
	 * Holders are overwritten only for the tags present in the input.
	 */
	private boolean decodeASN(byte[] dest) {
		boolean todoOk=true;		
		// Decoding starts at byte 6; the BER length read there bounds the loop below.
		int of=6;
		ArrayList<Integer> offset=new ArrayList<Integer>();
		offset.add(of);
		int longitudMensaje=ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);
    	int offsetInicial=offset.get(0);
    	byte tag; 
    	// Integer holders decode from this boxed copy, string holders from dest.
    	Byte[] dest2=new Byte[dest.length];
    	for(int i=0;i<dest.length;i++) {
    		dest2[i]=dest[i];
    	}

    	// The loop ends once the cursor reaches the length plus the offset just after the length;
    	// e.g. 25 plus 7 gives 32.
    	while(offset.get(0)<longitudMensaje+offsetInicial) {
    		todoOk=true;
    		tag=dest[offset.get(0)];
    		offset.set(0, offset.get(0)+1); 	    		
    		// Dispatches on the single tag byte that was just consumed.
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
	    	case TIPO_APLICACION_SPOTLINKER_TAG:todoOk=tipoAplicacionSpotlinker.decode(dest2, offset); break;
	    	case VERSION_APLICACION_SPOTLINKER_TAG:todoOk=versionAplicacionSpotlinker.decode(dest2, offset); break;
	    	case SEXO_TAG:todoOk=sexo.decode(dest2, offset); break;
	    	case FECHA_NACIMIENTO_TAG:todoOk=fechaNacimiento.decode(dest, offset); break;
	    	case LONGITUD_TAG:todoOk=longitud.decode(dest2, offset); break;
	    	case LATITUD_TAG:todoOk=latitud.decode(dest2, offset); break;
	    	case IDIOMA_TAG: todoOk=idioma.decode(dest2, offset); break;
    		// Unknown tags are passed over by bypassTag, which advances the shared cursor.
    		default:ASNPrimitivesTypesDecoder.bypassTag(dest, offset);      			
    	}
    	// The first failing field ends the walk and its false is returned.
    	if(!todoOk)break;
       	}
		return todoOk;
	}
	
	public boolean decode(byte[] dest ) {
		boolean todoOk=false;
		try { 
			todoOk=decodeASN(dest); 
			if(todoOk){
				todoOk=comprobarNulos();
			}
		} 
		catch (Exception e) {}
		// False if decoding fails, a required string is null, or any exception is thrown.
		return todoOk;
	}

	/**
	 * Only the nine strings are required; the integer fields and the date may be absent.
	 */
	private boolean comprobarNulos() {
		return ( nombre.getValorString()!=null && apellidos.getValorString()!=null &&
				alias.getValorString()!=null && email.getValorString()!=null &&
				foto.getValorString()!=null && pass.getValorString()!=null && 
				imei.getValorString()!=null && marca.getValorString()!=null && 
				modelo.getValorString()!=null);
	} 
}
