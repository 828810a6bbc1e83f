package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import elbeTia.Enumerados;

import java.util.ArrayList;

/**
 * Request with user id, MAC list, position, and optional app type and language. The fields are
 * sent as tagged values inside an outer element tagged 53.
 */
public class PdaSrvDameSalasDeWifisYGPS {

	private final byte ID_USUARIO_TAG = (byte) 0x80;
	private final byte MACS_TAG = (byte) 0x81;
	private final byte LONGITUD_TAG = (byte) 0x82;
	private final byte LATITUD_TAG = (byte) 0x83;
	private final byte TIPO_APP_SPOT_TAG = (byte) 0x89;
	private final byte IDIOMA_TAG = (byte) 0x90;
	
	private VariableEntero idUsuario = new VariableEntero();
	private VariableString macs = new VariableString();
	private VariableEntero longitud = new VariableEntero();
	private VariableEntero latitud = new VariableEntero();
	private VariableEntero tipoAppSpot = new VariableEntero();
	private VariableEntero idioma = new VariableEntero();
	
	
	public PdaSrvDameSalasDeWifisYGPS() {}
	
	public PdaSrvDameSalasDeWifisYGPS(int pIdUsuario, String pMacs, int pLongitud, int pLatitud,
			Enumerados.TipoAppSpotlinker pTipoAppSpot, int pIdioma) {
		idUsuario.setValorEntero(pIdUsuario);
		macs.setValorString(pMacs);
		longitud.setValorEntero(pLongitud);
		latitud.setValorEntero(pLatitud);
		tipoAppSpot.setValorEntero(pTipoAppSpot.valor);
		idioma.setValorEntero(pIdioma);
	}

	public int getIdUsuario() {
		return idUsuario.getValorEntero();
	}

	public String getMacs() {
		return macs.getValorString();
	}

	public int getLongitud() {
		return longitud.getValorEntero();
	}

	public int getLatitud() {
		return latitud.getValorEntero();
	}
	
	/**
	 * The app type is not required when decoding, so if it is missing or reading it throws, the
	 * getter falls back to SPOTLINKER instead of failing.
	 */
	public int getTipoAppSpot(){
		int tipoAppSpot = Enumerados.TipoAppSpotlinker.SPOTLINKER.valor;//SPOTLINKER por defecto
		try{
			int valor = this.tipoAppSpot.getValorEntero();
			if(valor != Integer.MIN_VALUE){
				tipoAppSpot = valor;
			}
		}catch(Exception e){}
		return tipoAppSpot;
	}

	public int getIdioma() {
		// Same fallback for the language, which defaults to Spanish.
		int tipoIdioma = Enumerados.Idiomas.ESPANOL.valor;//Español por defecto
		try{
			int valor = idioma.getValorEntero();
			if(valor != Integer.MIN_VALUE){
				tipoIdioma = valor;
			}
		}catch(Exception e){}
		return tipoIdioma;
	}

	public byte[] encode(){
		
		ArrayList<Byte> dest = new ArrayList<Byte>();
		byte[] destCod;
		
		// This order only fixes the byte layout. decodeASN dispatches on tags, so it accepts the
		// fields in any order.
		idUsuario.encode(dest, ID_USUARIO_TAG);
		macs.encode(dest, MACS_TAG);
		longitud.encode(dest, LONGITUD_TAG);
		latitud.encode(dest, LATITUD_TAG);
		tipoAppSpot.encode(dest, TIPO_APP_SPOT_TAG);
		idioma.encode(dest, IDIOMA_TAG);				
		
		// Returns null when no field wrote anything, so callers must handle a missing payload.
		if(dest.size()==0){
			destCod=null;
		}else{														
			ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte) 53);
			destCod = Conversiones.convertirListaArray(dest);			
			dest.clear();
		}
			
		return destCod;		
	}
	
	public byte[] encodeConNumeroDeMensaje(int numMensaje){
		return CabeceraMensaje.anadirNumMensajeAMensaje(encode(),  numMensaje);		
	}
	
	private boolean decodeASN(byte[] dest){
		boolean todoOk = true;
		ArrayList<Integer> offset = new ArrayList<Integer>();
		offset.add(6);//La longitud del mensaje comienza en la posición 6
		
		// Reads the content length found at index 6 and leaves the cursor on the first field tag.
		// The loop end is measured from there: a length of 20 with the cursor left at 8 stops the
		// loop at 28.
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
			// Reset for each field so that a skipped unknown tag counts as success.
			todoOk = true;
			tag = dest[offset.get(0)];
			offset.set(0, offset.get(0)+1);//Pasamos al siguiente carácter --> La longitud del parámetro
			//Comparamos el elemento decodificado con cada uno de los posibles tags
			if (tag == ID_USUARIO_TAG){
				todoOk = idUsuario.decode(destBoxed, offset);
			}else if(tag == MACS_TAG){
				todoOk = macs.decode(dest, offset);
			}else if(tag == LONGITUD_TAG){
				todoOk = longitud.decode(destBoxed, offset);
			}else if(tag == LATITUD_TAG){
				todoOk = latitud.decode(destBoxed, offset);
			}else if (tag == TIPO_APP_SPOT_TAG){
				todoOk = tipoAppSpot.decode(destBoxed, offset);
			}else if (tag == IDIOMA_TAG){
				todoOk = idioma.decode(destBoxed, offset);				
			}else{//Caso por defecto: nos saltamos el tag y el valor correspondiente
				// Unknown tags are skipped, so extra fields from a newer sender do not break
				// decoding.
				ASNPrimitivesTypesDecoder.bypassTag(dest, offset);				
			}
			
			if(!todoOk){
				break;
			}
		}//EO While
		return todoOk;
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
	
	/**
	 * App type and language are not checked here, so a message without them still decodes and the
	 * getters return their defaults.
	 */
	private boolean comprobarNulos(){
		boolean todoOk = true;
		/**
		 * Los datos del objeto se marcan a valores "nulos" cuando no se produce un decode correcto del campo ASN
		 */
	
		if(idUsuario.getValorEntero()==Integer.MIN_VALUE ||
		   macs.getValorString()==null ||
		   longitud.getValorEntero()==Integer.MIN_VALUE ||
		   latitud.getValorEntero()==Integer.MIN_VALUE
		   ){
			todoOk = false;
		}
		return todoOk;
	}
}
