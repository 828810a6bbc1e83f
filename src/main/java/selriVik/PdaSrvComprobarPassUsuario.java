/*
 * Carries a user's alias, password, application version, OS version and application type as tagged
 * fields inside one outer tag-and-length block, and reads the same layout back. encode appends
 * each field under its own tag and then wraps the list under outer tag 0xCD.
 * encodeConNumeroDeMensaje hands that result to CabeceraMensaje together with a message number.
 * decode first walks the body that follows a six-byte header, dispatching on each tag. It then
 * requires both alias and password to be present.
 */
package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import elbeTia.Enumerados;

import java.util.ArrayList;

public class PdaSrvComprobarPassUsuario {
	//TAGS
	private final byte ALIAS_TAG=(byte) 0xA5;
	private final byte PASS_TAG=(byte) 0xA3;
	private final byte VERSION_APLICACION_TAG=(byte) 0xA8;
	private final byte VERSION_SO_TAG=(byte) 0xA0;
	private final byte TIPO_APLICACION_TAG=(byte) 0xAB;
	//VARIABLES
	private VariableString alias,pass,versionAplicacion,versionSO;
	private VariableEntero tipoAplicacion;
	/**
	 * Builds empty fields for decode to fill.
	 */
	public PdaSrvComprobarPassUsuario(){
		alias=new VariableString();
		pass=new VariableString();
		versionAplicacion=new VariableString();
		versionSO=new VariableString();
		tipoAplicacion=new VariableEntero();
	}
	/**
	 * pIdAplicacion must not be null, because its valor is read directly.
	 */
	public PdaSrvComprobarPassUsuario(String pAlias,String pPass, String pVersionAplicacion,String pVersionSO,Enumerados.TipoAppSpotlinker pIdAplicacion){
		alias=new VariableString();
		pass=new VariableString();
		versionAplicacion=new VariableString();
		versionSO=new VariableString();
		tipoAplicacion=new VariableEntero();
		alias.setValorString(pAlias);
		pass.setValorString(pPass);
		versionAplicacion.setValorString(pVersionAplicacion);
		versionSO.setValorString(pVersionSO);
		tipoAplicacion.setValorEntero(pIdAplicacion.valor);
	}	
	public String getAlias(){
		return alias.getValorString();
	}
	public String getPass(){
		return pass.getValorString();
	}
	public String getVersionAplicacion(){
		return versionAplicacion.getValorString();
	}
	public String getVersionSO(){
		return versionSO.getValorString();
	}
	/**
	 * Falls back to the SPOTLINKER value when the stored type equals Integer.MIN_VALUE, which this
	 * code treats as unset, or when reading it throws. For example, a stored 3 returns 3, while a
	 * stored Integer.MIN_VALUE returns SPOTLINKER's valor.
	 */
	public int getTipoAplicacion(){
		int t=Enumerados.TipoAppSpotlinker.SPOTLINKER.valor;
		try{
			if(tipoAplicacion.getValorEntero()!=Integer.MIN_VALUE)
				t=tipoAplicacion.getValorEntero();
		}catch(Exception e){
			
		}
		return t;
	}
	//----------------------------------------------------------------------------
	//----------------------------------------------------------------------------
	//----------------------------------------------------------------------------
	public byte[] encode(){
		byte[]dest=null;
		ArrayList<Byte>array=new ArrayList<Byte>();
		// Fields go out in a fixed order, but the decoder does not rely on that order, since it
		// dispatches on each tag.
		alias.encode(array, ALIAS_TAG);
		pass.encode(array, PASS_TAG);
		versionAplicacion.encode(array, VERSION_APLICACION_TAG);
		versionSO.encode(array, VERSION_SO_TAG);
		tipoAplicacion.encode(array, TIPO_APLICACION_TAG);
		// If no field produced any bytes, there is no message, and null is returned;
		// encodeConNumeroDeMensaje passes that null on as it is.
		if(array.size()==0)
			dest=null;
		else{
			ASNPrimitivesTypesDecoder.addTagAndLength(array, (byte) 0xCD);
			dest=Conversiones.convertirListaArray(array);
			array.clear();
		}
		return dest;
	}
	public byte[] encodeConNumeroDeMensaje(int numMensaje){
		return CabeceraMensaje.anadirNumMensajeAMensaje(encode(), numMensaje);
	}
	//----------------------------------------------------------------------------
	//----------------------------------------------------------------------------
	//----------------------------------------------------------------------------
	private boolean decodeASN(byte[] dest){
		boolean todoOk=true;
		int off=6; //salto la cabecera del mensaje
		// A one-element list serves as a mutable offset that decodeBERLenght, every field decoder
		// and bypassTag all advance in place.
		ArrayList<Integer> offset=new ArrayList<Integer>();
		offset.add(off);
		int longitudMensaje=(int)ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);
		// The loop limit is the body start plus its decoded length: a length of 20 read that
		// leaves the offset at 8 gives a limit of 28.
		int offsetInicial=offset.get(0);
		// The integer decoder takes a boxed Byte[] copy, while the string decoders read the
		// primitive array; both advance the same offset.
		Byte[]destBoxeado=new Byte[dest.length];
		for(int i=0;i<dest.length;i++)
			destBoxeado[i]=dest[i];
		while(offset.get(0)<longitudMensaje+offsetInicial){
			todoOk=true;
			byte tag=dest[offset.get(0)];
			offset.set(0, offset.get(0)+1);
			if(tag==ALIAS_TAG)
				todoOk=alias.decode(dest,offset);
			else if(tag==PASS_TAG)
				todoOk=pass.decode(dest, offset);
			else if(tag==VERSION_APLICACION_TAG)
				todoOk=versionAplicacion.decode(dest, offset);
			else if(tag==VERSION_SO_TAG)
				todoOk=versionSO.decode(dest, offset);
			else if (tag==TIPO_APLICACION_TAG)
				todoOk=tipoAplicacion.decode(destBoxeado, offset);
			else 
				ASNPrimitivesTypesDecoder.bypassTag(dest,offset);
			// A repeated tag is decoded again into the same field.
			if(todoOk==false)
				break;
		}
		return todoOk;
	}
	/**
	 * Any exception, such as indexing past the end of a short array, is swallowed and reported as
	 * false. Fields missing from the message keep their earlier values, because nothing is reset
	 * before decoding.
	 */
	public boolean decode(byte[] dest){
		boolean todoOk=false;
		try{
			todoOk=decodeASN(dest);
			if(todoOk)
				todoOk=comprobarNulos();
		}catch(Exception e){
			
		}
		return todoOk;
	}
	/**
	 * Only alias and password are required; the two versions and the application type may be
	 * missing.
	 */
	private boolean comprobarNulos(){
		return pass.getValorString()!=null && alias.getValorString()!=null;
	}
	
}
