package ralleNo;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import java.util.ArrayList;

import selriVik.CabeceraMensaje;
import selriVik.Conversiones;

/**
 * Chat message for a disconnected user, wrapped in outer tag -79. Its field tags -128 to -126 are
 * the same bytes SrvCliUsuarioConectado uses for the same fields.
 */
public class SrvCliUsuarioDesconectado {
	
	private final byte ID_SALA_TAG =-128; //Entero que contiene el id de sala (Donde el usuario guarda sesión)
	private final byte ALIAS_TAG =-127; //String con el alias
	private final byte TIPO_CHAT_TAG =-126; //Entero con el chat activo
	
	private VariableEntero idSala = new VariableEntero();
	private VariableString alias= new VariableString();
	private VariableEntero tipoChat = new VariableEntero();
	
	public SrvCliUsuarioDesconectado() {
		
	}
	
	public SrvCliUsuarioDesconectado(int pIdSala, String pAlias, int pTipoChat) {
		
		this.idSala.setValorEntero(pIdSala);
		this.alias.setValorString(pAlias);
		this.tipoChat.setValorEntero(pTipoChat);
	}
	
	public int getIdSala() {
		return idSala.getValorEntero();
	}
	
	public String getAlias() {
		return alias.getValorString();
	}
	
	public void setAlias(String pAlias) {
		this.alias.setValorString(pAlias);
	}

	public int getTipoChat() {
		return tipoChat.getValorEntero();
	}


	/**
	 * 
	 * @return Byte[]
	 */
	private byte[] encode() {
		
		// Returns null when no field wrote any byte. Otherwise outer tag -79 and the BER length
		// are prepended.
		byte[] destCod;
		ArrayList<Byte> dest= new ArrayList<Byte>();
		
		//Se añaden las variables
		idSala.encode(dest, ID_SALA_TAG);
		alias.encode(dest, ALIAS_TAG);
		tipoChat.encode(dest, TIPO_CHAT_TAG);
		
		//Si no se ha puesto ninguna variable
		if(dest.size()==0) {
			destCod=null;
		}else {
			//Se añade el tag y se guarda el arrayList en el array resultado
			ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte) -79);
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
			
			// A null from encode makes anadirNumMensajeAMensaje fail inside its try, so the result
			// is null.
			return CabeceraMensaje.anadirNumMensajeAMensaje(encode(), numMensaje);
	}

	/**
	 * Decodifica el mensaje
	 * @param dest
	 * @return true si ha decodificado bien o false si no lo ha hecho.
	 * En caso de que se produzca una excepción también devolvera false
	 */
	public boolean decode(byte[] dest) {
		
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
		
		// Integer fields decode from a boxed Byte[] copy; the string field reads the raw array.
		Byte[] dest1 = new Byte[dest.length];
		for(int i=0;i<dest.length;i++) {
			dest1[i]=(byte)dest[i];
		}
		
		//Se decodifican los diferentes tags
		while(offset.get(0)<longitudMensaje+offsetInicial) {
			// The loop stops at offsetInicial plus the BER length. Unknown tags are skipped, and
			// the first failed field returns false.
			todoOk=true;
			byte tag=dest[offset.get(0)];

			//Se pasa al siguiente byte
			offset.set(0,(offset.get(0)+1));
			
			//Se decodifica el entero
			if(tag==ID_SALA_TAG) {
				todoOk=idSala.decode(dest1, offset);
			}else if(tag==ALIAS_TAG) { //El string
				todoOk=alias.decode(dest, offset);
			}else if(tag==TIPO_CHAT_TAG) { //El entero
				todoOk=tipoChat.decode(dest1, offset);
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
		//Si el entero sigue siendo el valor por defecto o el string es null se devueleve false
		boolean todoOk=true;
		// tipoChat is not checked, so a message without it still decodes as valid. Fields keep
		// earlier values when their tag is absent.
		if(idSala.getValorEntero()==Integer.MIN_VALUE || alias.getValorString()==null) {
			todoOk=false;
		}
		return todoOk;
	}
	
}
