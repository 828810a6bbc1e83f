/*
 * Carries a single user id, encoded as one tagged integer under outer tag 0x1F, with or without a
 * message number added through CabeceraMensaje. decode walks the body that follows a six-byte
 * header, skips any other tags, and succeeds only if the body parses and the id is set.
 */
package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;

import java.util.ArrayList;

public class PdaSrvComprobarSiEsAdminDeSalas {
	//TAGS
	private final byte ID_USUARIO_TAG=(byte)0x86;
	//VARIABLES
	private VariableEntero idUsuario;
	public PdaSrvComprobarSiEsAdminDeSalas(){
		idUsuario=new VariableEntero();
	}
	public PdaSrvComprobarSiEsAdminDeSalas(int pIdUsuario){
		idUsuario=new VariableEntero();
		idUsuario.setValorEntero(pIdUsuario);
	}
	public int getIdUsuario(){
		return idUsuario.getValorEntero();
	}
	//-------------------------------------------------------------
	//-------------------------------------------------------------
	//-------------------------------------------------------------
	public byte[] encode(){
		byte[]dest=null;
		ArrayList<Byte>array=new ArrayList<Byte>();
		// If the id produces no bytes, encode returns null instead of an empty wrapper.
		idUsuario.encode(array, ID_USUARIO_TAG);
		if(array.size()==0)
			dest=null;
		else{
			ASNPrimitivesTypesDecoder.addTagAndLength(array, (byte) 0x1F);
			dest=Conversiones.convertirListaArray(array);
			array.clear();
		}
		return dest;
	}
	public byte[] encodeConNumeroDeMensaje(int pNumMensaje){
		return CabeceraMensaje.anadirNumMensajeAMensaje(encode(), pNumMensaje);
	}
	//----------------------------------------------------------
	//----------------------------------------------------------
	//----------------------------------------------------------
	public boolean decode(byte[]orig){
		boolean todoOk=false;
		try{
			todoOk=decodeASN(orig);
			if(todoOk)
				todoOk=comprobarNulos();
		}catch(Exception e){
			
		}
		return todoOk;
	}
	/**
	 * Same walk as the other message classes: read the body length, then process tags until start
	 * plus length is reached. Only the 0x86 id is kept, and a repeated id tag is decoded again.
	 */
	private boolean decodeASN(byte[]dest){
		boolean todoOk=true;
		int off=6; //salto la cabecera del mensaje
		ArrayList<Integer> offset=new ArrayList<Integer>();
		offset.add(off);
		int longitudMensaje=(int)ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);
		int offsetInicial=offset.get(0);
		Byte[]destBoxeado=new Byte[dest.length];
		for(int i=0;i<dest.length;i++)
			destBoxeado[i]=dest[i];
		while(offset.get(0)<longitudMensaje+offsetInicial){
			todoOk=true;
			byte tag=dest[offset.get(0)];
			offset.set(0, offset.get(0)+1);
			if(tag==ID_USUARIO_TAG)
				todoOk=idUsuario.decode(destBoxeado, offset);
			else
				ASNPrimitivesTypesDecoder.bypassTag(dest,offset);
			if(todoOk==false)
				break;
		}
		return todoOk;
	}
	private boolean comprobarNulos(){
		// Integer.MIN_VALUE is the unset marker, so an id that is exactly that value is rejected
		// as missing.
		return idUsuario.getValorEntero()!=Integer.MIN_VALUE;
	}
}
