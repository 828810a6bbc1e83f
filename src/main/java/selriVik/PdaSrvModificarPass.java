package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import elbeTia.Enumerados;

import java.util.ArrayList;

/**
 * Esta clase encapsula la informacion para modificar el password de un usuario.
 * El mensaje tiene los siguientes campos:
 * 	1) alias de tipo VariableString con etiqueta 0xA5.
 * 	2) nuevoPass de tipo VariableString con etiqueta 0xA3.
 * 	3) codigoRec de tipo VariableString con etiqueta 0x81.
 * 	4) tipoAppSpot de tipo VariableEntero con etiqueta 0x89.
 *  5) idioma de tipo VariableEntero con etiqueta 0x90.
 */
public class PdaSrvModificarPass {
	/**
	 * The tags do not follow the field order. decodeASN accepts the fields in any order and
	 * matches them only by tag.
	 */
	private final byte ALIAS_TAG = (byte)0xA5;
	private final byte NUEVO_PASS_TAG = (byte)0xA3;
	private final byte CODIGO_REC_TAG = (byte)0x81;
	private final byte TIPO_APP_SPOT_TAG = (byte)0x89;
	private final byte IDIOMA_TAG = (byte)0x90;
	private VariableString alias;
	private VariableString nuevoPass;
	private VariableString codigoRec;
	private VariableEntero tipoAppSpot;
	private VariableEntero idioma;
	
	
	public PdaSrvModificarPass(){
		alias = new VariableString();
		nuevoPass = new VariableString();
		codigoRec = new VariableString();
		tipoAppSpot = new VariableEntero();
		idioma = new VariableEntero();
	}
	
	
	/**
	 * pTipoAppSpot must not be null, because its valor is read here.
	 */
	public PdaSrvModificarPass (String pAliasUsuario, String pNuevoPass, String pCodigoRecuperacion, Enumerados.TipoAppSpotlinker pTipoAppSpot, int pIdioma){
		alias = new VariableString();
		nuevoPass = new VariableString();
		codigoRec = new VariableString();
		tipoAppSpot = new VariableEntero();
		idioma = new VariableEntero();
		
		alias.setValorString(pAliasUsuario);
		nuevoPass.setValorString(pNuevoPass);
		codigoRec.setValorString(pCodigoRecuperacion);
		tipoAppSpot.setValorEntero(pTipoAppSpot.valor);
		idioma.setValorEntero(pIdioma);
	}
	
	
	public String getAlias(){
		return alias.getValorString();
	}
	
	
	public String getNuevoPass(){
		return nuevoPass.getValorString();
	}
	
	
	public String getCodigoRecuperacion(){
		return codigoRec.getValorString();
	}
	
	/**
	 * Devuelve el tipo de aplicación, o Enumerados.TipoAppSpotlinker.SPOTLINKER.valor
	 * si no se puede leer.
	 */
	public int getTipoAppSpot(){
		// The default applies when the field never arrived (Integer.MIN_VALUE) or getValorEntero
		// throws. Any other value is passed through unchanged.
		int tipoAppSpot = Enumerados.TipoAppSpotlinker.SPOTLINKER.valor;
		try {
			int valor = this.tipoAppSpot.getValorEntero();
			if (valor != Integer.MIN_VALUE) {
				tipoAppSpot = valor;
			}
		} catch (Exception e) {}
		return tipoAppSpot;
	}
	
	
	/**
	 * Devuelve el idioma, o Enumerados.Idiomas.ESPANOL.valor si no se puede leer.
	 */
	public int getIdioma(){
		// As with getTipoAppSpot, the default is used for a missing field or on an exception.
		int tipoIdioma = Enumerados.Idiomas.ESPANOL.valor;
		try {
			int valor = idioma.getValorEntero();
			if (valor != Integer.MIN_VALUE) {
				tipoIdioma = valor;
			}
		} catch (Exception e) {}
		return tipoIdioma;
	}
	
	
	/**
	 * Codifica la clase del mensaje en formato ASN.1 BER
	 */
	public byte[] encode(){
		ArrayList<Byte>dest= new ArrayList<Byte>();
		byte[] destCod;
		
		alias.encode(dest,ALIAS_TAG);
		nuevoPass.encode(dest,NUEVO_PASS_TAG);
		codigoRec.encode(dest,CODIGO_REC_TAG);
		tipoAppSpot.encode(dest,TIPO_APP_SPOT_TAG);
		idioma.encode(dest,IDIOMA_TAG);
		
		if (dest.size()==0){
			destCod=null;
		}
		else{
			// Wraps all fields in one outer tag and length. The decoder reads only the length, at
			// offset 6.
			ASNPrimitivesTypesDecoder.addTagAndLength(dest,(byte)0xCC);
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


	private boolean decodeASN(byte[] dest){
		boolean todoOk=true;
		int longitudMensaje=0;
		
		//Como la clase va a leer los 6 primeros bytes que no le pertenecen debemos decirle
		//que desplace la lectura el numero que se ocupa la cabecera
		int off = 6;
		ArrayList<Integer>offset = new ArrayList<Integer>();
		offset.add(off);
		
		//Obtenemos la longitud del mensaje.
		longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);
		//Ahora obtenemos en que byte empieza nuestro mensaje.
		int offsetInicial = offset.get(0);
		
		//En esta linea hacemos una coversion del formato byte[] a Byte[].
		//Las clases variableXX necesitan de Byte[].
		Byte[] dest1= new Byte[dest.length];
		for (int i=0;i<dest.length;i++){
			dest1[i]=dest[i];
		}
		
		//Este bucle debe recorrer el bloque de bytes desde el offset inicial hasta la longitud del mensaje
		//ya que solo hemos de leer los bits que nos atañen.
		while (offset.get(0)<longitudMensaje+offsetInicial){
			// Reset per field, so a skipped unknown tag does not fail the message.
			todoOk = true;
			byte tag=dest[offset.get(0)];
			offset.set(0, offset.get(0)+1);
			
			//Bien, ahora con este if-else leeremos el campo adecuado y su contenido,
			//si no lo reconocemos lo ignoramos y seguimos.
			if (tag==ALIAS_TAG){
				todoOk = alias.decode(dest, offset);
			}
			else if(tag==NUEVO_PASS_TAG){
				todoOk = nuevoPass.decode(dest, offset);
			}
			else if(tag==CODIGO_REC_TAG){
				todoOk = codigoRec.decode(dest, offset);
			}
			else if(tag == TIPO_APP_SPOT_TAG){
				// The integer fields decode from the Byte[] copy, while the string fields read the
				// original byte[].
				todoOk = tipoAppSpot.decode(dest1, offset);
			}
			else if (tag == IDIOMA_TAG){
				todoOk = idioma.decode(dest1, offset);
			}
			else{
				ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
			}
			
			// The first failing field ends parsing and makes decode return false.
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
	 * Este método comprueba que ninguno de los campos de texto es nulo.
	 * Es decir, nos tiene que haber llegado todo bien.
	 */
	private boolean comprobarNulos(){
		// tipoAppSpot and idioma are optional, so a message without them still decodes as valid.
		// Their getters fall back to a default when they are missing or on an exception.
		return alias.getValorString() !=null && nuevoPass.getValorString() !=null && codigoRec.getValorString() !=null;
	}
}
