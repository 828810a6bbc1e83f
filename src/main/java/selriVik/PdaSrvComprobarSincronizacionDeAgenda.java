/*
 * Carries a user id, password, IMEI, last-modification number, application type and language as
 * tagged fields under outer tag 0x2C. encode writes them in a fixed order and returns null if
 * nothing was written. decode walks the body that follows a six-byte header, using one shared
 * offset. It succeeds only when id, password, IMEI and the modification number are all present.
 */
package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import elbeTia.Enumerados;

import java.util.ArrayList;

public class PdaSrvComprobarSincronizacionDeAgenda {
	//TAGS
	private final byte ID_USUARIO_TAG=(byte) 0x85;
	private final byte PASS_TAG=(byte) 0x89;
	private final byte IMEI_TAG=(byte)0x8C;
	private final byte NUM_ULT_MODIFICACION_TAG=(byte)0x8D;
	private final byte TIPO_APP_SPOT_TAG=(byte)0xA2;
	private final byte IDIOMA_TAG=(byte)0xA5;
	//VARIABLES
	private VariableEntero idUsuario,numUltimaModificacion,tipoAppSpot,idioma;
	private VariableString pass,imei;
	public PdaSrvComprobarSincronizacionDeAgenda(){
		idUsuario=new VariableEntero();
		pass=new VariableString();
		imei=new VariableString();
		numUltimaModificacion=new VariableEntero();
		tipoAppSpot=new VariableEntero();
		idioma=new VariableEntero();
	}
	/**
	 * pTipoAppSpot must not be null, because its valor is read directly.
	 */
	public PdaSrvComprobarSincronizacionDeAgenda(int pIdUsuario,String pPass,String pImei, int pNumUltimaModificacion,Enumerados.TipoAppSpotlinker pTipoAppSpot,int pIdioma){
		idUsuario=new VariableEntero();
		pass=new VariableString();
		imei=new VariableString();
		numUltimaModificacion=new VariableEntero();
		tipoAppSpot=new VariableEntero();
		idioma=new VariableEntero();
		idUsuario.setValorEntero(pIdUsuario);
		pass.setValorString(pPass);
		imei.setValorString(pImei);
		numUltimaModificacion.setValorEntero(pNumUltimaModificacion);
		tipoAppSpot.setValorEntero(pTipoAppSpot.valor);
		idioma.setValorEntero(pIdioma);
	}	
	public int getIdUsuario(){
		return idUsuario.getValorEntero();
	}
	public String getPass(){
		return pass.getValorString();
	}
	public String getImei(){
		return imei.getValorString();
	}
	public int getNumUltimaModificacion(){
		return numUltimaModificacion.getValorEntero();
	}
	/**
	 * Returned as stored with no default, since this field is optional when decoding.
	 */
	public int getTipoAppSpot(){
		return tipoAppSpot.getValorEntero();
	}
	public int getIdioma(){
		return idioma.getValorEntero();
	}
	//----------------------------------------------------------------------------
	//----------------------------------------------------------------------------
	//----------------------------------------------------------------------------
	public byte[] encode(){
		byte[]dest=null;
		ArrayList<Byte>array=new ArrayList<Byte>();
		idUsuario.encode(array, ID_USUARIO_TAG);
		pass.encode(array, PASS_TAG);
		imei.encode(array, IMEI_TAG);
		numUltimaModificacion.encode(array, NUM_ULT_MODIFICACION_TAG);
		tipoAppSpot.encode(array, TIPO_APP_SPOT_TAG);
		idioma.encode(array, IDIOMA_TAG);
		// With no encoded fields the result is null, and encodeConNumeroDeMensaje then receives
		// null.
		if(array.size()==0)
			dest=null;
		else{
			ASNPrimitivesTypesDecoder.addTagAndLength(array, (byte) 0x2C);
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
	private boolean decodeASN(byte[]dest){
		boolean todoOk=true;
		int off=6; //salto la cabecera del mensaje
		ArrayList<Integer> offset=new ArrayList<Integer>();
		offset.add(off);
		int longitudMensaje=(int)ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);
		int offsetInicial=offset.get(0);
		// The four integer fields are decoded from this boxed copy, while password and IMEI read
		// the primitive array; every decoder moves the same offset.
		Byte[]destBoxeado=new Byte[dest.length];
		for(int i=0;i<dest.length;i++)
			destBoxeado[i]=dest[i];
		// The loop ends at body start plus decoded length. If a field decoder fails, decoding
		// stops there and the failure is returned.
		while(offset.get(0)<longitudMensaje+offsetInicial){
			todoOk=true;
			byte tag=dest[offset.get(0)];
			offset.set(0, offset.get(0)+1);
			if(tag==ID_USUARIO_TAG)
				todoOk=idUsuario.decode(destBoxeado, offset);
			else if(tag==PASS_TAG)
				todoOk=pass.decode(dest, offset);
			else if(tag==IMEI_TAG)
				todoOk=imei.decode(dest, offset);
			else if(tag==NUM_ULT_MODIFICACION_TAG)
				todoOk=numUltimaModificacion.decode(destBoxeado, offset);
			else if(tag==TIPO_APP_SPOT_TAG)
				todoOk=tipoAppSpot.decode(destBoxeado, offset);
			else if(tag==IDIOMA_TAG)
				todoOk=idioma.decode(destBoxeado, offset);
			else 
				ASNPrimitivesTypesDecoder.bypassTag(dest,offset);
			if(todoOk==false)
				break;
		}
		return todoOk;
	}
	/**
	 * Application type and language are optional; the other four fields must be set, with
	 * Integer.MIN_VALUE counting as unset for the integers.
	 */
	private boolean comprobarNulos(){
		return pass.getValorString()!=null &&
				idUsuario.getValorEntero()!=Integer.MIN_VALUE&&
				imei.getValorString()!=null&&
				numUltimaModificacion.getValorEntero()!=Integer.MIN_VALUE;
	}
	
}
