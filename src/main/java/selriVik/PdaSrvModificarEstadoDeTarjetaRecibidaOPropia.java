package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import java.util.ArrayList;

/**
 * Esta clase encapsula el mensaje de petición de cambio de estado de una tarjeta,
 * recibida o propia, del perfil de un usuario.
 * El mensaje tiene los siguientes campos:
 *  1) idUsuario de tipo VariableEntero que identifica el idUsuario.
 *  2) pass de tipo VariableString que es el password.
 *  3) idTarjeta de tipo VariableEntero que identifica la tarjeta que se va a trabajar.
 *  4) esTarjetaRecibida de tipo VariableEntero. 1(Si es recibida), 0(Si es propia). 
 *  5) nuevoEstado de tipo VariableEntero con el nuevo estado de la tarjeta.
 *  
 */
public class PdaSrvModificarEstadoDeTarjetaRecibidaOPropia {
	/**
	 * Each field is identified on the wire by one of these tags. decodeASN matches on the same
	 * constants, so a tag changed here changes both encoding and decoding, and it must stay
	 * distinct from the other four.
	 */
	private final byte ID_USUARIO_TAG = (byte)0x86;
	private final byte PASS_TAG = (byte)0x88;
	private final byte ID_TARJETA_TAG = (byte)0x84;
	private final byte ES_TARJETA_RECIBIDA_TAG = (byte)0x85;
	private final byte NUEVO_ESTADO_TAG = (byte)0x80;
	private VariableEntero idUsuario;
	private VariableString pass;
	private VariableEntero idTarjeta;
	private VariableEntero esTarjetaRecibida;
	private VariableEntero nuevoEstado;
	
	
	public PdaSrvModificarEstadoDeTarjetaRecibidaOPropia (){
		idUsuario = new VariableEntero();
		pass = new VariableString();
		idTarjeta = new VariableEntero();
		esTarjetaRecibida = new VariableEntero();
		nuevoEstado = new VariableEntero();
	}
	
	
	
	/**
	 * The boolean travels as an integer: 1 for a received card, 0 for an own card.
	 */
	public PdaSrvModificarEstadoDeTarjetaRecibidaOPropia (int pIdUsuario, String pPass, int pIdTarjeta, boolean pEsTarjetaRecibida, int pNuevoEstado){
		idUsuario = new VariableEntero();
		pass = new VariableString();
		idTarjeta = new VariableEntero();
		esTarjetaRecibida = new VariableEntero();
		nuevoEstado = new VariableEntero();
		
		idUsuario.setValorEntero(pIdUsuario);
		pass.setValorString(pPass);
		idTarjeta.setValorEntero(pIdTarjeta);
		if (pEsTarjetaRecibida){
			esTarjetaRecibida.setValorEntero(1);
		}
		else{
			esTarjetaRecibida.setValorEntero(0);
		}
		nuevoEstado.setValorEntero(pNuevoEstado);
	}
	
	
	public int getIdUsuario(){
		return idUsuario.getValorEntero();
	}
	
	
	public String getPass(){
		return pass.getValorString();
	}
	
	
	public int getIdTarjeta(){
		return idTarjeta.getValorEntero();
	}
	
	
	/**
	 * Only exactly 1 reads as received. A 0, any other value, or a field that never arrived all
	 * give false.
	 */
	public boolean getEsTarjetaRecibida(){
		if (esTarjetaRecibida.getValorEntero()==1){
			return true;
		}
		return false;
	}

	
	public int getNuevoEstado(){
		return nuevoEstado.getValorEntero();
	}
	
	
	/**
	 * Codifica la clase del mensaje en formato ASN.1 BER
	 */
	public byte[] encode(){
		ArrayList<Byte>dest= new ArrayList<Byte>();
		byte[] destCod;
		
		idUsuario.encode(dest,ID_USUARIO_TAG);
		pass.encode(dest,PASS_TAG);
		idTarjeta.encode(dest,ID_TARJETA_TAG);
		esTarjetaRecibida.encode(dest,ES_TARJETA_RECIBIDA_TAG);
		nuevoEstado.encode(dest,NUEVO_ESTADO_TAG);
		
		// With no encoded fields the result is null, and no outer tag is added.
		if (dest.size()==0){
			destCod=null;
		}
		else{
			// Wraps all fields in one outer tag and length. decodeASN reads that length at offset
			// 6 and never checks the tag byte.
			ASNPrimitivesTypesDecoder.addTagAndLength(dest,(byte)0x18);
			destCod=Conversiones.convertirListaArray(dest);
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

	
	/**
	 * Decodifica un mensaje de formato ASN.1 BER
	 */
	public boolean decode(byte[] dest){
		// Any exception while parsing yields false instead of propagating, for example reading
		// past the end of a short array.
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
	
	
	private boolean decodeASN(byte[] dest){
		boolean todoOk=true;
		int longitudMensaje=0;
		
		//Como la clase va a leer los 6 primeros bytes que no le pertenecen debemos decirle
		//que desplace la lectura el numero que se ocupa la cabecera
		int off = 6;
		// A one-element list, so every decode call can advance the same shared read position.
		ArrayList<Integer>offset = new ArrayList<Integer>();
		offset.add(off);
		
		//Obtenemos la longitud del mensaje.
		longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);
		//Ahora obtenemos en que byte empieza nuestro mensaje.
		int offsetInicial = offset.get(0);
		
		//En esta linea hacemos una coversion del formato byte[] a Byte[].
		//Las clases variableXX necesitan de Byte[].
		Byte[] dest1= new Byte[dest.length];
		// Integer fields decode from this Byte[] copy, while the string field reads the original
		// byte[].
		for (int i=0;i<dest.length;i++){
			dest1[i]=dest[i];
		}
		
		//Este bucle debe recorrer el bloque de bytes desde el offset inicial hasta la longitud del mensaje
		//ya que solo hemos de leer los bits que nos atañen.
		while (offset.get(0)<longitudMensaje+offsetInicial){
			// Reset per field, so a skipped unknown tag leaves the result true.
			todoOk = true;
			byte tag=dest[offset.get(0)];
			offset.set(0, offset.get(0)+1);
			
			//Bien, ahora con este if-else leeremos el campo adecuado y su contenido,
			//si no lo reconocemos lo ignoramos y seguimos.
			if (tag==ID_USUARIO_TAG){
				todoOk = idUsuario.decode(dest1, offset);
			}
			else if(tag==PASS_TAG){
				todoOk = pass.decode(dest, offset);
			}
			else if(tag==ID_TARJETA_TAG){
				todoOk = idTarjeta.decode(dest1, offset);
			}
			else if(tag==ES_TARJETA_RECIBIDA_TAG){
				todoOk = esTarjetaRecibida.decode(dest1, offset);
			}	
			else if(tag==NUEVO_ESTADO_TAG){
				todoOk = nuevoEstado.decode(dest1, offset);
			}
			else{
				ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
			}
			
			// Parsing stops at the first field that fails, and the fields after it are not read.
			if (!todoOk){
				break;
			}
		}
		return todoOk;
	}
	
	
	/**
	 * Este método comprueba que ninguno de los campos es nulo.
	 * Es decir, nos tiene que haber llegado todo bien.
	 */
	private boolean comprobarNulos(){
		// Integer.MIN_VALUE counts as "not received", so that value is rejected in every integer
		// field. Fields are not reset before decoding, so a reused instance can pass with values
		// left from an earlier message.
		return pass.getValorString() !=null && idUsuario.getValorEntero()!=Integer.MIN_VALUE && idTarjeta.getValorEntero()!=Integer.MIN_VALUE
				&& esTarjetaRecibida.getValorEntero()!=Integer.MIN_VALUE && nuevoEstado.getValorEntero()!=Integer.MIN_VALUE;
	}
}
