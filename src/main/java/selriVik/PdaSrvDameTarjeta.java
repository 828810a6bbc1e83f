package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import java.util.ArrayList;

/**
 * Card request with user id, password, alias of the card to query and card id. It is wrapped in an
 * outer element tagged -99, which is 0x9D as an unsigned byte.
 */
public class PdaSrvDameTarjeta {
	
	/**
	 * Tag values are local to this message: the user id is 0x82 here but 0x80 or 0x88 in other
	 * messages.
	 */
	private final byte ID_USUARIO_TAG = (byte) 0x82;	
	private final byte PASS_TAG = (byte) 0x89;
	private final byte ALIAS_DE_TARJETA_A_CONSULTAR_TAG = (byte) 0x85;
	private final byte ID_TARJETA_TAG = (byte) 0x86;
	
	private VariableEntero idUsuario = new VariableEntero();
	private VariableString pass = new VariableString();
	private VariableString aliasDeTarjetaAConsultar = new VariableString();
	private VariableEntero idTarjeta = new VariableEntero();
	
	public PdaSrvDameTarjeta(){}

	public PdaSrvDameTarjeta(int pIdUsuario, String pPass, String pAliasDeTarjetaAConsultar, int pIdTarjeta) {
		idUsuario.setValorEntero(pIdUsuario);
		pass.setValorString(pPass);
		aliasDeTarjetaAConsultar.setValorString(pAliasDeTarjetaAConsultar);
		idTarjeta.setValorEntero(pIdTarjeta);
	}

	public int getIdUsuario() {
		return idUsuario.getValorEntero();
	}
	
	public String getPass() {
		return pass.getValorString();
	}

	public String getAliasDeTarjetaAConsultar() {
		return aliasDeTarjetaAConsultar.getValorString();
	}

	public int getIdTarjeta() {
		return idTarjeta.getValorEntero();
	} 
	
	public byte[] encode(){
		
		ArrayList<Byte> dest = new ArrayList<Byte>();
		byte[] destCod;
		
		idUsuario.encode(dest, ID_USUARIO_TAG);
		pass.encode(dest, PASS_TAG);
		aliasDeTarjetaAConsultar.encode(dest, ALIAS_DE_TARJETA_A_CONSULTAR_TAG);
		idTarjeta.encode(dest, ID_TARJETA_TAG);	
		
		if(dest.size()==0){
			destCod=null;
		}else{														
			ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte) -99);
			destCod = Conversiones.convertirListaArray(dest);			
			dest.clear();
		}
		return destCod;
	}
	
	public byte[] encodeConNumeroDeMensaje(int numMensaje){
		return CabeceraMensaje.anadirNumMensajeAMensaje(encode(),  numMensaje);		
	}
	
	/**
	 * Any exception while decoding, such as a declared length running past the array end, is
	 * swallowed and reported as false.
	 */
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
		// The cursor is a one-element list so the field decoders can advance it in place.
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
			if (tag == ID_USUARIO_TAG){
				todoOk = idUsuario.decode(destBoxed, offset);
			}else if(tag == PASS_TAG){
				todoOk = pass.decode(dest, offset);
			}else if(tag == ALIAS_DE_TARJETA_A_CONSULTAR_TAG){
				todoOk = aliasDeTarjetaAConsultar.decode(dest, offset);
			}else if(tag == ID_TARJETA_TAG){
				todoOk = idTarjeta.decode(destBoxed, offset);				
			}
			else{//Caso por defecto: nos saltamos el tag y el valor correspondiente
				ASNPrimitivesTypesDecoder.bypassTag(dest, offset);				
			}
			// Decoding stops at the first field that fails. Later fields are left unread and the
			// result is false.
			if(!todoOk){
				break;
			}
		}//EO While
		return todoOk;
	}
	
	/**
	 * All four fields are required. Each must hold something other than null or Integer.MIN_VALUE.
	 */
	private boolean comprobarNulos(){
		/**
		 * Los datos del objeto se marcan a valores "nulos" cuando no se produce un decode correcto del campo ASN
		 */
		return ((pass.getValorString() != null)
				&&(idUsuario.getValorEntero() !=Integer.MIN_VALUE)
				&&(aliasDeTarjetaAConsultar.getValorString() != null)
				&&(idTarjeta.getValorEntero() !=Integer.MIN_VALUE));
	
	}
}
