package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import java.util.ArrayList;

/**
 * Request for the latest rooms created, carrying an IMEI and a user id, wrapped in an outer
 * element tagged -42.
 */
public class PdaSrvDameUltimasSalasCreadas {

	private final byte IMEI_TAG = (byte) 0x87;
	private final byte ID_USUARIO_TAG = (byte) 0x81;
	
	private VariableString imei = new VariableString();
	private VariableEntero idUsuario = new VariableEntero();

	public PdaSrvDameUltimasSalasCreadas(){}
	
	public PdaSrvDameUltimasSalasCreadas(String pImei, int pIdUsuario) {
		imei.setValorString(pImei);
		idUsuario.setValorEntero(pIdUsuario);
	}
	

	/**
	 * Returns the holder itself rather than its string, so changes made through it alter this
	 * message.
	 */
	public VariableString getImei() {
		return imei;
	}
	
	public int getIdUsuario() {
		// A user id equal to Integer.MIN_VALUE reads as 0. The id is not required by
		// comprobarNulos.
		if(idUsuario.getValorEntero()==Integer.MIN_VALUE){
			return 0;
		}else{
			return idUsuario.getValorEntero();
		}
	}
	
	public void setImei(VariableString imei) {
		this.imei = imei;
	}

	/**
	 * This method is private, so encodeConNumeroDeMensaje is the only way to encode this message.
	 */
	private byte[] encode(){
		
		ArrayList<Byte> dest = new ArrayList<Byte>();
		byte[] destCod;
		imei.encode(dest, IMEI_TAG);
		idUsuario.encode(dest, ID_USUARIO_TAG);
								
		if(dest.size()==0){
			destCod=null;
		}else{														
			ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte) -42);
			destCod = Conversiones.convertirListaArray(dest);			
			dest.clear();
		}
			
		return destCod;		
	}
	
	public byte[] encodeConNumeroDeMensaje(int numMensaje){
		return CabeceraMensaje.anadirNumMensajeAMensaje(encode(),  numMensaje);		
	}
	
	public boolean decode(byte[] dest){		
		boolean todoOk = false;
		try{	
			todoOk = decodeASN(dest);
			if(todoOk){
				todoOk = comprobarNulos();
			}
		}catch(Exception e){}
		return todoOk;
	}
	
	private boolean decodeASN(byte[] dest){
		boolean todoOk = true;
		ArrayList<Integer> offset = new ArrayList<Integer>();
		offset.add(6);//La longitud del mensaje comienza en la posición 6
		
		int longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);
		int offsetInicial = offset.get(0);
		byte tag;
		/**
		 * Convertimos los datos del mensaje a Byte para poder pasárselo al decode
		 */
		Byte[] destBoxed = new Byte[dest.length];
		for(int i=0; i<dest.length; i++ ){
			destBoxed[i]=dest[i];
		}
		
		while(offset.get(0)<(longitudMensaje+offsetInicial)){
			todoOk = true;
			tag = dest[offset.get(0)];
			offset.set(0, offset.get(0)+1);//Pasamos al siguiente carácter --> La longitud del parámetro
			//Comparamos el elemento decodificado con cada uno de los posibles tags
			if (tag == IMEI_TAG){
				todoOk = imei.decode(dest, offset);
			}else if(tag == ID_USUARIO_TAG){
				todoOk = idUsuario.decode(destBoxed, offset);
			}else{//Caso por defecto: nos saltamos el tag y el valor correspondiente
				ASNPrimitivesTypesDecoder.bypassTag(dest, offset);				
			}
			if(!todoOk){
				break;
			}
		}//EO While
		return todoOk;
	}
	
	/**
	 * Only the IMEI is required, so a message without a user id still decodes.
	 */
	private boolean comprobarNulos(){
		/**
		 * Los datos del objeto se marcan a valores "nulos" cuando no se produce un decode correcto del campo ASN
		 */
		return (imei.getValorString() != null);
	
	}
}
