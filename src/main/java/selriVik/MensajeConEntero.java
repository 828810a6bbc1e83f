package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;

import java.util.ArrayList;

/**
 * Clase genérica para todos los mensajes que tan solo tienen un entero. 
 */

public class MensajeConEntero {
	
	/**
	 * 0x80 is the same byte as -128, the value of ID_SALA_TAG in the chat messages.
	 */
	private static final byte ENTERO_TAG = (byte)0x80;
	
	private VariableEntero numEntero;
	
	public MensajeConEntero() {
		numEntero= new VariableEntero();
	}
	
	public MensajeConEntero(int numeroEntero) {
		numEntero= new VariableEntero();
		numEntero.setValorEntero(numeroEntero);
	}
	
	
	/**
	 * Codifica todos los campos del mensaje 
	 * @return Byte[]
	 */
	public byte[] encode() {
		
		// Returns null when the field wrote no bytes. Otherwise outer tag -14 and the BER length
		// are prepended.
		byte[] destCod;
		ArrayList<Byte> dest= new ArrayList<Byte> ();
		
		//Añade cada tipos de campo
		numEntero.encode(dest, ENTERO_TAG);
		
		
		//Si no se ha puesto ninguna variable
		if(dest.size()==0) {
			destCod=null;
		}else {
			//Se añade el tag y se guarda el arrayList en el array resultado
			ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte) -14);
			destCod= Conversiones.convertirListaArray(dest);
			dest.clear();
		}
		return destCod;
	}
	
	/**
	 * Codifica el mensaje añadiendo la cabecera y el num mensaje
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
		
		// A message without the integer tag returns false.
		boolean todoOk=false;
		
		try {
			todoOk=decodeASN(dest);
			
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
		boolean enteroLeido=false;
		// Starts past the 5-byte message number and the outer tag byte, then reads the BER length.
		int off=6;
		ArrayList<Integer> offset= new ArrayList<Integer>();
		offset.add(off);
		
		//saltar la cabecera 
		int longitudMensaje=ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);
		
		//Se guarda el offset inicial
		int offsetInicial=offset.get(0);
		
		//Se decodifican los diferentes tags
		while(offset.get(0)<longitudMensaje+offsetInicial) {
			todoOk=true;
			byte tag=dest[offset.get(0)];
			
			//Se pasa al siguiente byte
			offset.set(0,(offset.get(0)+1));
			
			//Se decodifica el entero
			if(tag==ENTERO_TAG) {
				// The boxed copy is rebuilt each time an integer tag is found.
				Byte[] dest1 = new Byte[dest.length];
				for(int i=0;i<dest.length;i++) {
					dest1[i]=(byte)dest[i];
				}
				todoOk=numEntero.decode(dest1, offset);
				enteroLeido=true;
			}else{
				//Se salta el bloque;
				ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
			}
			
			//Si no se ha podido decodificar bien un tag se para
			if(todoOk==false) {
				break;
			}
			
		}//Fin while recorrer tags
		todoOk=todoOk && enteroLeido;
	
		
		return todoOk;

	}


	/**
	 * Returns the live field, so changes made through it affect later encodes. After
	 * setNumEntero(null), encode throws NullPointerException.
	 */
	public VariableEntero getNumEntero() {
		return numEntero;
	}


	public void setNumEntero(VariableEntero numEntero) {
		this.numEntero = numEntero;
	}

}
