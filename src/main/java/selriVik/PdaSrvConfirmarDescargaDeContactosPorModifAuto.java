/*
 * Carries a user id, password, the id of an automatically modified contact, application type and
 * language as tagged fields under outer tag 0x5E. Because encode is private, the only way out is
 * encodeConNumeroDeMensaje, which adds a message number through CabeceraMensaje. decode walks the
 * body after a six-byte header with a switch on each tag. It succeeds only when user id, password
 * and contact id are present.
 */
package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import elbeTia.Enumerados;

import java.util.ArrayList;

public class PdaSrvConfirmarDescargaDeContactosPorModifAuto{
	//TAG
	private final byte ID_USUARIO_TAG=(byte) 0x85;
	private final byte PASS_TAG=(byte) 0x82;
	private final byte ID_CONTACTO_MODIF_AUTO_TAG=(byte) 0x87;
	private final byte TIPO_APP_SPOT_TAG=(byte)0xA2;
	private final byte IDIOMA_TAG=(byte)0xA5;
	//VARIABLES
	private VariableEntero idUsuario;
	private VariableEntero idContactoModifAutomatica,tipoAppSpot,idioma;
	private VariableString pass;
	public PdaSrvConfirmarDescargaDeContactosPorModifAuto(){
		idUsuario=new VariableEntero();
		pass=new VariableString();
		idContactoModifAutomatica=new VariableEntero();
		tipoAppSpot=new VariableEntero();
		idioma=new VariableEntero();
	}
	/**
	 * pTipoAppSpot must not be null, because its valor is read directly.
	 */
	public PdaSrvConfirmarDescargaDeContactosPorModifAuto(int pIdUsuario,String pPass, int pIdContactoModifAutomatica,Enumerados.TipoAppSpotlinker pTipoAppSpot,int pIdioma){
		idUsuario=new VariableEntero();
		pass=new VariableString();
		idContactoModifAutomatica=new VariableEntero();
		tipoAppSpot=new VariableEntero();
		idioma=new VariableEntero();
		idUsuario.setValorEntero(pIdUsuario);
		pass.setValorString(pPass);
		idContactoModifAutomatica.setValorEntero(pIdContactoModifAutomatica);
		tipoAppSpot.setValorEntero(pTipoAppSpot.valor);
		idioma.setValorEntero(pIdioma);
	}	
	public int getIdUsuario(){
		return idUsuario.getValorEntero();
	}
	public String getPass(){
		return pass.getValorString();
	}
	public int getIdContactoModifAuto(){
		return idContactoModifAutomatica.getValorEntero();
	}
	public int getTipoAppSpot(){
		return tipoAppSpot.getValorEntero();
	}
	public int getIdioma(){
		return idioma.getValorEntero();
	}
	//----------------------------------------------------------------------------
	//----------------------------------------------------------------------------
	//----------------------------------------------------------------------------
	private byte[] encode(){
		byte[]dest=null;
		ArrayList<Byte>array=new ArrayList<Byte>();
		idUsuario.encode(array, ID_USUARIO_TAG);
		pass.encode(array, PASS_TAG);
		
		idContactoModifAutomatica.encode(array, ID_CONTACTO_MODIF_AUTO_TAG);
		tipoAppSpot.encode(array, TIPO_APP_SPOT_TAG);
		idioma.encode(array, IDIOMA_TAG);
		if(array.size()==0)
			dest=null;
		else{
			ASNPrimitivesTypesDecoder.addTagAndLength(array, (byte) 0x5E);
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
		int of=6; //salto la cabecera del mensaje
		ArrayList<Integer> offset=new ArrayList<Integer>();
		offset.add(of);
		// Reads the body length from the offset after the header. The loop below runs until start
		// plus that length, so a zero length decodes no fields and leaves the outcome to
		// comprobarNulos.
		int longitudMensaje=(int)ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);
		int offsetInicial=offset.get(0);
		Byte[]destBoxeado=new Byte[dest.length];
		for(int i=0;i<dest.length;i++)
			destBoxeado[i]=dest[i];
		while(offset.get(0)<longitudMensaje+offsetInicial){
			todoOk=true;
			byte tag=dest[offset.get(0)];
			offset.set(0, offset.get(0)+1);
			// The case labels compile only because the tags are private final bytes with constant
			// initializers. Removing final from any of them would break this switch.
			switch(tag){
			case PASS_TAG: 
				todoOk=pass.decode(dest, offset);
				break;
			case ID_USUARIO_TAG: 
				todoOk=idUsuario.decode(destBoxeado, offset);
				break;
			case ID_CONTACTO_MODIF_AUTO_TAG: 
				todoOk=idContactoModifAutomatica.decode(destBoxeado, offset);
				break;
			case TIPO_APP_SPOT_TAG:
				todoOk=tipoAppSpot.decode(destBoxeado, offset);
				break;
			case IDIOMA_TAG:
				todoOk=idioma.decode(destBoxeado, offset);
				break;
			default: 
				ASNPrimitivesTypesDecoder.bypassTag(dest,offset);
				break;
			}
			// The first field that fails stops the walk, and that false is returned.
			if(todoOk==false)
				break;
		}
		return todoOk;
	}
	/**
	 * Application type and language may be absent; user id, password and contact id are required,
	 * with Integer.MIN_VALUE meaning unset.
	 */
	private boolean comprobarNulos(){
		return idUsuario.getValorEntero()!=Integer.MIN_VALUE &&
				pass.getValorString()!=null &&
				idContactoModifAutomatica.getValorEntero()!=Integer.MIN_VALUE;
	}	
}
