package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import java.util.ArrayList;

/**
 * Message to change the private profile of a user. idUsuario is a VariableEntero with tag 0x85;
 * pass (0x86), telefono (0x80) and textoLibre (0x81) are VariableString. All fields are wrapped in
 * outer tag 0xD3.
 */
public class PdaSrvModificarPerfilPrivado {
	private final byte ID_USUARIO_TAG = (byte)0x85;
	private final byte PASS_TAG = (byte)0x86;
	private final byte TELEFONO_TAG = (byte)0x80;
	private final byte TEXTO_LIBRE_TAG = (byte)0x81;
	private VariableEntero idUsuario;
	private VariableString pass;
	private VariableString telefono;
	private VariableString textoLibre;
	
	
	public PdaSrvModificarPerfilPrivado (){
		idUsuario = new VariableEntero();
		pass = new VariableString();
		telefono = new VariableString();
		textoLibre = new VariableString();
	}

	
	public PdaSrvModificarPerfilPrivado (int pIdUsuario, String pPass, String pTelefono, String pTextoLibre){
		idUsuario = new VariableEntero();
		pass = new VariableString();
		telefono = new VariableString();
		textoLibre = new VariableString();
		
		idUsuario.setValorEntero(pIdUsuario);
		pass.setValorString(pPass);
		telefono.setValorString(pTelefono);
		textoLibre.setValorString(pTextoLibre);
	}
	
	
	public int getIdUsuario(){
		return idUsuario.getValorEntero();
	}
	
	public String getPass(){
		return pass.getValorString();
	}
	
	public String getTelefono(){
		return telefono.getValorString();
	}
	
	public String getTextoLibre(){
		return textoLibre.getValorString();
	}


	/**
	 * Codifica la clase del mensaje en formato ASN.1 BER
	 */
	public byte[] encode(){
		ArrayList<Byte> dest= new ArrayList<Byte>();
		byte[] destCod;
		
		idUsuario.encode(dest,ID_USUARIO_TAG);
		pass.encode(dest,PASS_TAG);
		telefono.encode(dest,TELEFONO_TAG);
		textoLibre.encode(dest,TEXTO_LIBRE_TAG);
		
		// With no encoded fields the result is null, and no outer tag is added.
		if (dest.size()==0){
			destCod=null;
		}
		else{
			ASNPrimitivesTypesDecoder.addTagAndLength(dest,(byte)0xD3);
			destCod = Conversiones.convertirListaArray(dest);
			dest.clear();
		}
		return destCod;
	}

	/**
	 * Codifica la clase del mensaje y añade el numero de mensaje.
	 */
	public byte[] encodeConNumeroDeMensaje(int numMensaje){
		return CabeceraMensaje.anadirNumMensajeAMensaje(this.encode(), numMensaje);
	}
	
	
	private boolean decodeASN(byte[] dest){
		boolean todoOk = true;
		int longitudMensaje = 0;
		
		//Como la clase va a leer los 6 primeros bytes que no le pertenecen debemos decirle
		//que desplace la lectura el numero que se ocupa la cabecera
		int of = 6;
		ArrayList<Integer>offset = new ArrayList<Integer>();
		offset.add(of);
		
		//Obtenemos la longitud del mensaje.
		longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);
		//Ahora obtenemos en que byte empieza nuestro mensaje.
		int offsetInicial = offset.get(0);
		
		//En esta linea hacemos una coversion del formato byte[] a Byte[].
		//Las clases variableXX necesitan de Byte[].
		Byte[] dest2 = new Byte[dest.length];
		for (int i=0;i<dest.length;i++){
			dest2[i]=dest[i];
		}
		
		//Este bucle debe recorrer el bloque de bytes desde el offset inicial hasta la longitud del mensaje
		//ya que solo hemos de leer los bits que nos atañen.
		while (offset.get(0)<longitudMensaje+offsetInicial){
			// Reset per field, so a skipped unknown tag leaves the result true.
			todoOk = true;
			byte tag = dest[offset.get(0)];
			offset.set(0, offset.get(0)+1);
			
			//Bien, ahora con este if-else leeremos el campo adecuado y su contenido,
			//si no lo reconocemos lo ignoramos y seguimos.
			if (tag == ID_USUARIO_TAG){
				// idUsuario is the only integer field here, so it alone uses the Byte[] copy.
				todoOk = idUsuario.decode(dest2, offset);
			}
			else if(tag == PASS_TAG){
				todoOk = pass.decode(dest, offset);
			}
			else if(tag == TELEFONO_TAG){
				todoOk = telefono.decode(dest, offset);
			}
			else if(tag == TEXTO_LIBRE_TAG){
				todoOk = textoLibre.decode(dest, offset);
			}
			else{
				ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
			}
			
			// Parsing stops at the first failing field, and the rest are not read.
			if (!todoOk){
				break;
			}
		}
		return todoOk;
	}
	
	
	/**
	 * Decodifica un mensaje de formato ASN.1 BER
	 */
	public boolean decode(byte[] dest){
		boolean todoOk = false;
		try{
			todoOk = decodeASN(dest);
			if (todoOk){
				todoOk = comprobarNulos();
			}
		}
		catch(Exception e){}
		return todoOk;
	}
	
	
	/**
	 * Este método comprueba que ninguno de los campos es nulo.
	 * Es decir, nos tiene que haber llegado todo bien.
	 */
	private boolean comprobarNulos(){
		// All four fields are required, and an idUsuario equal to Integer.MIN_VALUE counts as
		// missing. Fields are not reset between decodes, so a reused instance may keep values from
		// an earlier message.
		return idUsuario.getValorEntero()!=Integer.MIN_VALUE && pass.getValorString() != null && telefono.getValorString() != null && textoLibre.getValorString() != null ;
	}
	
}
