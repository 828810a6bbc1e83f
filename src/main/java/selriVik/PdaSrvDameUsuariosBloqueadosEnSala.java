/*
 * Builds and parses the request for the users blocked in a room, which carries a user id, a
 * password, a list-type filter and a room id as tagged ASN fields. encode writes each field under
 * its own tag, wraps them in outer tag 51, and returns null if nothing was written.
 * encodeConNumeroDeMensaje adds a message number to that result. decode reads the tagged fields
 * back into the same four holders and succeeds only if every field decoded and none holds its null
 * marker.
 */
package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import java.util.ArrayList;

public class PdaSrvDameUsuariosBloqueadosEnSala {

	public static final int TODOS = 0;
	public static final int BLOQUEADOS_ACTUALMENTE = 1;
	public static final int DESBLOQUEADOS_ACTUALMENTE = 2;
	
	private final byte ID_USUARIO_TAG = (byte) 0x88;
	private final byte PASS_TAG = (byte) 0x81;
	private final byte TIPO_LISTA_BLOQUEADOS_TAG = (byte) 0x8A;
	private final byte ID_SALA_TAG = (byte) 0x8E;	

	private VariableEntero idUsuario = new VariableEntero();
	private VariableString pass = new VariableString();
	private VariableEntero tipoListaBloqueados = new VariableEntero();
	private VariableEntero idSala = new VariableEntero();
	
	public PdaSrvDameUsuariosBloqueadosEnSala() {}
	
	public PdaSrvDameUsuariosBloqueadosEnSala(int pIdUsuario, String pPass, int pTipoListaBloqueados, int pIdSala) {
		idUsuario.setValorEntero(pIdUsuario);
		pass.setValorString(pPass);
		tipoListaBloqueados.setValorEntero(pTipoListaBloqueados);
		idSala.setValorEntero(pIdSala);
	}

	public int getIdUsuario() {
		return idUsuario.getValorEntero();
	}

	public String getPass() {
		return pass.getValorString();
	}

	public int getIdSala() {
		return idSala.getValorEntero();
	}
	
	public int getTipoListaBloqueados(){
		int t = PdaSrvDameUsuariosBloqueadosEnSala.TODOS;
		try{
			t = tipoListaBloqueados.getValorEntero();
		}catch(Exception e){}
		return t;
	}

	public byte[] encode(){
		
		ArrayList<Byte> dest = new ArrayList<Byte>();
		byte[] destCod;
						
		idUsuario.encode(dest, ID_USUARIO_TAG);
		pass.encode(dest, PASS_TAG);
		tipoListaBloqueados.encode(dest, TIPO_LISTA_BLOQUEADOS_TAG);
		idSala.encode(dest, ID_SALA_TAG);		

		if(dest.size()==0){
			destCod=null;
		}else{														
			// Prefixes the field bytes with outer tag 51 and their total length; decodeASN later
			// reads that length to know where the field list ends.
			ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte) 51);
			destCod = Conversiones.convertirListaArray(dest);			
			dest.clear();
		}
				
		return destCod;		
	}
	
	public byte[] encodeConNumeroDeMensaje(int numMensaje){
		return CabeceraMensaje.anadirNumMensajeAMensaje(encode(),  numMensaje);		
	}
	
	/**
	 * Any exception while parsing, such as indexing past the end of a truncated buffer, is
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
		// Single-element list used as a mutable cursor: each field decoder and bypassTag moves it
		// past the bytes they consume, so the loop sees the new position.
		ArrayList<Integer> offset = new ArrayList<Integer>();
		offset.add(6);//La longitud del mensaje comienza en la posición 6
		
		int longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);
		// Position just after the length bytes; fields span from here up to offsetInicial +
		// longitudMensaje, e.g. a one-byte length of 12 at position 6 gives positions 7 through
		// 18.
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
				// Integers decode from the boxed copy while the password decodes from the raw
				// array, matching the two decoder signatures.
				todoOk = idUsuario.decode(destBoxed, offset);
			}else if(tag == PASS_TAG){
				todoOk = pass.decode(dest, offset);
			}else if (tag == TIPO_LISTA_BLOQUEADOS_TAG){				
				todoOk = tipoListaBloqueados.decode(destBoxed, offset);
			}else if (tag == ID_SALA_TAG){
				todoOk = idSala.decode(destBoxed, offset);			
			}else{//Caso por defecto: nos saltamos el tag y el valor correspondiente
				ASNPrimitivesTypesDecoder.bypassTag(dest, offset);		
			}
			// The first field that fails to decode ends the loop, and decode then returns false.
			if(!todoOk){
				break;
			}
		}//EO While
		return todoOk;
	}
	
	private boolean comprobarNulos(){
		/**
		 * Los datos del objeto se marcan a valores "nulos" cuando no se produce un decode correcto del campo ASN
		 */
		return ((pass.getValorString() != null)
				&&(idUsuario.getValorEntero() !=Integer.MIN_VALUE)
				&&(idSala.getValorEntero() !=Integer.MIN_VALUE)
				&&(tipoListaBloqueados.getValorEntero() !=Integer.MIN_VALUE));
	}
}
