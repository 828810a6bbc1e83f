package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableString;

import java.util.ArrayList;

/**
 * Clase genérica para todos los mensajes que tan solo tienen un String. 
 */
public class MensajeConString {

	/**
	 * ALIAS_TAG (-127) carries whatever string this message holds. It is the same byte as
	 * ALIAS_TAG in the chat messages.
	 */
	private final byte ALIAS_TAG =-127; //String con el alias
	
	private VariableString strString= new VariableString();
	
	
	public MensajeConString() {
		
		
	}
	
	public MensajeConString(String pAlias) {

	
		this.strString.setValorString(pAlias);
	} 
	
	public void setString(String pString) {
		this.strString.setValorString(pString);
	}
	
	
	public String getString() {
		return strString.getValorString();
	}



	/**
	 * 
	 * @return Byte[]
	 */
	private byte[] encode() {
		
		// Returns null when the string wrote no bytes. Otherwise outer tag -8 and the BER length
		// are prepended.
		byte[] destCod;
		ArrayList<Byte> dest= new ArrayList<Byte>();
		
		//Se añaden las variables
		strString.encode(dest, ALIAS_TAG);
		
		
		//Si no se ha puesto ninguna variable
		if(dest.size()==0) {
			destCod=null;
		}else {
			//Se añade el tag y se guarda el arrayList en el array resultado
			ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte) -8);
			destCod= Conversiones.convertirListaArray(dest);
			dest.clear();
		}
		return destCod;
	}
	
	/**
	 * Codifica el mensaje añadiendo la cabecera y el num mensaje
	 * @param numMensaje 
	 * @return Array Byte con el mensaje, si ha habido algún error en el mensaje devuelve null
	 */
	public byte[] encodeConNumeroDeMensaje(int numMensaje) {
		
		// A null from encode makes anadirNumMensajeAMensaje fail inside its try, so the result is
		// null.
		return CabeceraMensaje.anadirNumMensajeAMensaje(encode(), numMensaje);
	}

	
	/**
	 * Decodifica el mensaje
	 * @param dest
	 * @return true si ha decodificado bien o false si no lo ha hecho.
	 * En caso de que se produzca una excepción también devolvera false
	 */
	public boolean decode(byte[] dest) {
		
		// Exceptions such as a truncated array are swallowed and reported as false.
		boolean todoOk=false;
		
		try {
			todoOk=decodeASN(dest);
			
			//Si se ha decodificado bien
			if(todoOk) {
				//Se comprueban si se ha encontrado todos los tags
				todoOk=comprobarNulos();	
			}
			
		}catch(Exception e){}
		
		return todoOk;
		
	}
	
	/**
	 * Decodifica el mensaje quitando el tag y el lenght
	 * @param dest
	 * @return true si ha decodificado bien o false si no lo ha hecho
	 */
	private boolean decodeASN(byte[] dest) {
				
		boolean todoOk=true;
		//Nos posicionamos después de la cabecera(5 de número y 1 del tag)
		int off=6;
		// Single-element list used as a mutable offset. It starts at 6, past the 5-byte number and
		// the outer tag.
		ArrayList<Integer> offset= new ArrayList<Integer>();
		offset.add(off);
		
		//Se decodifica la longitud
		int longitudMensaje=ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);
		
		//Se guarda el offset inicial
		int offsetInicial=offset.get(0);
		
		//Se decodifican los diferentes tags
		while(offset.get(0)<longitudMensaje+offsetInicial) {
			// The loop stops at offsetInicial plus the BER length. Unknown tags are skipped with
			// bypassTag, and a failed string decode returns false.
			todoOk=true;
			byte tag=dest[offset.get(0)];

			//Se pasa al siguiente byte
			offset.set(0,(offset.get(0)+1));
			
			if(tag==ALIAS_TAG) { //El string
				todoOk=strString.decode(dest, offset);
			}else{
				//Se salta el bloque;
				ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
			}
			
			//Si no se ha podido decodificar bien un tag se para
			if(todoOk==false) {
				break;
			}
			
		}//Fin while recorrer tags
	
		
		return todoOk;

	}
	
	/**
	 * Comprueba se ha introducido todos los valores distintos de null o el valor por defecto
	 * @return true si hay todos los valores o false si no
	 */
	private boolean comprobarNulos() {
		//Si el string es null se devueleve false
		boolean todoOk=true;
		// A string set through the constructor or setString survives a decode without the tag and
		// passes this check.
		if( strString.getValorString()==null) {
			todoOk=false;
		}
		return todoOk;
	}
}
