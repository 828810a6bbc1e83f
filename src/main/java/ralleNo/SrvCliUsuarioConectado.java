package ralleNo;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import java.util.ArrayList;

import selriVik.CabeceraMensaje;
import selriVik.Conversiones;

/**
 * Chat message with a connected user's room, alias, chat type, photo, name, company and position,
 * wrapped in outer tag -80. Decoding fails unless all seven fields end up set.
 */
public class SrvCliUsuarioConectado {
	
	/**
	 * The field tags run from -128 to -122. The decoder matches on these exact byte values, so
	 * encoder and decoder must agree on them.
	 */
	private final byte ID_SALA_TAG =-128; //Entero que contiene el id de sala (Donde el usuario guarda sesión)
	private final byte ALIAS_TAG =-127; //String con el alias
	private final byte TIPO_CHAT_TAG =-126; //Entero con el chat activo
	private final byte FOTO_TAG =-125; //String con el nombre de la foto de perfil
	private final byte NOMBRE_TAG =-124;
	private final byte EMPRESA_TAG =-123;
	private final byte CARGO_TAG =-122;
	
	private VariableEntero idSala = new VariableEntero();
	private VariableString alias= new VariableString();
	private VariableEntero tipoChat = new VariableEntero();
	private VariableString foto= new VariableString();
	private VariableString nombre= new VariableString();
	private VariableString empresa= new VariableString();
	private VariableString cargo= new VariableString();
	
	
	public SrvCliUsuarioConectado() {
		
	}
	
	public SrvCliUsuarioConectado(int pIdSala, String pAlias, int pTipoChat,String pFoto,String pNombre,String pEmpresa,String pCargo) {
		
		this.idSala.setValorEntero(pIdSala);
		this.alias.setValorString(pAlias);
		this.tipoChat.setValorEntero(pTipoChat);
		this.foto.setValorString(pFoto);
		this.nombre.setValorString(pNombre);
		this.empresa.setValorString(pEmpresa);
		this.cargo.setValorString(pCargo);;
	}
	
	public int getIdSala() {
		return idSala.getValorEntero();
	}
	
	public String getAlias() {
		return alias.getValorString();
	}

	public int getTipoChat() {
		return tipoChat.getValorEntero();
	}

	public String getFoto() {
		return foto.getValorString();
	}

	public String getNombre() {
		return nombre.getValorString();
	}

	public String getEmpresa() {
		return empresa.getValorString();
	}

	public String getCargo() {
		return cargo.getValorString();
	}

	/**
	 * 
	 * @return Byte[]
	 */
	private byte[] encode() {
		
		// Returns null when no field wrote any byte. encodeConNumeroDeMensaje then returns null as
		// well.
		byte[] destCod;
		ArrayList<Byte> dest= new ArrayList<Byte>();
		
		//Se añaden las variables
		idSala.encode(dest, ID_SALA_TAG);
		alias.encode(dest, ALIAS_TAG);
		tipoChat.encode(dest, TIPO_CHAT_TAG);
		foto.encode(dest, FOTO_TAG);
		nombre.encode(dest, NOMBRE_TAG);
		empresa.encode(dest, EMPRESA_TAG);
		cargo.encode(dest, CARGO_TAG);
		
		//Si no se han puesto ninguna variable
		if(dest.size()==0) {
			destCod=null;
		}else {
			//Se añade el tag y se guarda el arrayList en el array resultado
			ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte) -80);
			// dest now starts with outer tag -80 and the BER length. This is the byte
			// CabeceraMensaje reads at index 5, after the 5-byte number.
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
		
		// Any exception is swallowed and reported as false, for example an index past the end of a
		// truncated array.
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
		// Single-element list used as a mutable offset, so each field decoder can advance the
		// shared position.
		ArrayList<Integer> offset= new ArrayList<Integer>();
		offset.add(off);
		
		//Se decodifica la longitud
		int longitudMensaje=ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);
		
		//Se guarda el offset inicial
		int offsetInicial=offset.get(0);
		// Integer fields decode from a boxed Byte[] copy; string fields read the raw array.
		Byte[] dest1 = new Byte[dest.length];
		for(int i=0;i<dest.length;i++) {
			dest1[i]=(byte)dest[i];
		}
		
		//Se decodifican los diferentes tags
		while(offset.get(0)<longitudMensaje+offsetInicial) {
			// The loop stops at offsetInicial plus the BER length. An unknown tag is skipped with
			// bypassTag, and the first field that fails to decode ends the loop with false.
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
			}else if(tag==FOTO_TAG) { //El string
				todoOk=foto.decode(dest, offset);
			}else if(tag==NOMBRE_TAG) { //El string
				todoOk=nombre.decode(dest, offset);
			}else if(tag==EMPRESA_TAG) { //El string
				todoOk=empresa.decode(dest, offset);
			}else if(tag==CARGO_TAG) { //El string
				todoOk=cargo.decode(dest, offset);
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
		//Si algún entero sigue siendo el valor por defecto o algún string es null se devueleve false
		boolean todoOk=true;
		// Integer.MIN_VALUE counts as unset, so a real idSala or tipoChat with that value is
		// rejected. Fields are not cleared before decoding, so a value left from the constructor
		// or an earlier decode passes this check.
		if(idSala.getValorEntero()==Integer.MIN_VALUE || alias.getValorString()==null || tipoChat.getValorEntero()==Integer.MIN_VALUE || foto.getValorString()==null || nombre.getValorString()==null || empresa.getValorString()==null || cargo.getValorString()==null) {
			todoOk=false;
		}
		return todoOk;
	}
	
}
