/*
 * Carries one user id under tag 0xA1, wrapped in outer tag 0xCA, with or without a message number
 * added through CabeceraMensaje. decode reads the body after a six-byte header, skips any other
 * tags, and succeeds only if the id is set. getIdUsuario returns the stored id without a default.
 */
package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;

import java.util.ArrayList;

public class PdaSrvConsultarIPsServidores {
	//TAGS
	private final byte ID_USUARIO_TAG=(byte)0xA1;
	//VARIABLES
	private VariableEntero idUsuario;
	public PdaSrvConsultarIPsServidores(){
		idUsuario=new VariableEntero();
	}
	public PdaSrvConsultarIPsServidores(int pIdUsuario){
		idUsuario=new VariableEntero();
		idUsuario.setValorEntero(pIdUsuario);
	}
	//-------------------------------------------------------------
	//-------------------------------------------------------------
	//-------------------------------------------------------------
	
	public byte[] encode(){
		byte[]dest=null;
		ArrayList<Byte>array=new ArrayList<Byte>();
		idUsuario.encode(array, ID_USUARIO_TAG);
		// No id bytes means null is returned rather than a wrapper with an empty body.
		if(array.size()==0)
			dest=null;
		else{
			ASNPrimitivesTypesDecoder.addTagAndLength(array, (byte) 0xCA);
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
	private boolean decodeASN(byte[]dest){
		boolean todoOk=true;
		int off=6; //salto la cabecera del mensaje
		ArrayList<Integer> offset=new ArrayList<Integer>();
		offset.add(off);
		int longitudMensaje=(int)ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);
		int offsetInicial=offset.get(0);
		while(offset.get(0)<longitudMensaje+offsetInicial){
			todoOk=true;
			byte tag=dest[offset.get(0)];
			offset.set(0, offset.get(0)+1);
			// The boxed copy is built only when the id tag is met, and again for each repeated
			// occurrence. Bodies without the id never pay for the copy.
			if(tag==ID_USUARIO_TAG){
				Byte[]destBoxeado=new Byte[dest.length];
				for(int i=0;i<dest.length;i++)
					destBoxeado[i]=dest[i];
				todoOk=idUsuario.decode(destBoxeado, offset);
			}
			else
				ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
			if(todoOk==false)
				break;
		}
		return todoOk;
	}
	/**
	 * Any exception, such as reading a tag past the end of a short array, is swallowed and yields
	 * false.
	 */
	public boolean decode(byte[]dest){
		boolean todoOk=false;
		try{
			todoOk=decodeASN(dest);
			if(todoOk)
				todoOk=comprobarNulos();
		}catch(Exception e){
			
		}
		return todoOk;
	}
	private boolean comprobarNulos(){
		// A body without the id leaves it at whatever the field held before. It fails here only if
		// that value is Integer.MIN_VALUE.
		return idUsuario.getValorEntero()!=Integer.MIN_VALUE;
	}
	public int getIdUsuario(){
		return idUsuario.getValorEntero();
	}
}
