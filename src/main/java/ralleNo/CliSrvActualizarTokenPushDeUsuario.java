/*
 * Builds and parses the client message that sends a user's push token, together with the password,
 * operating-system code, app version and three optional fields. The full constructor fixes tipoSO
 * to ANDROID and fills all eight holders. encode writes the holders in a fixed order under their
 * tags, wraps them in an outer tag and length, and encodeConNumeroDeMensaje adds a message number
 * through CabeceraMensaje. decode parses with decodeASN, then requires only the first five fields.
 * For the three optional fields, the getters return defaults when no value is present.
 */
package ralleNo;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import elbeTia.Enumerados;

import java.util.ArrayList;

import selriVik.CabeceraMensaje;
import selriVik.Conversiones;

/*
	The Client inform to the server of the push token that identifies their client device.
	
	
	CliSrvActualizarTokenPushDeUsuario <temporal>::= {
		idUsuario <contextual, 1> INTEGER,
		pass <contextual, 5> UTCTime,
		tipoSO <contextual, 0> INTEGER,
		tokenPush <contextual, 9> UTCTime,
		versionApp <contextual, 6> INTEGER,
		tipoAplicacionSpotlinker INTEGER OPTIONAL, /contextual, 4/
		idIdioma INTEGER OPTIONAL /contextual, 2/
		versionExactaDeApp INTEGER OPTIONAL /contextual, 11/
	}    
	
*/

public class CliSrvActualizarTokenPushDeUsuario {

	/**
	 * These are the operating-system codes for tipoSO; the full constructor writes ANDROID.
	 */
	final int DESCONOCIDO = 0,
			  ANDROID = 1,
			  IOS = 2;

	/**
	 * encode and decodeASN share these tags, so changing one byte changes the wire format on both
	 * sides.
	 */
	private final byte ID_USUARIO_TAG = (byte)0xa1;
	private final byte PASS_TAG = (byte)0xa5;
	private final byte TIPO_SO_TAG = (byte)0xa0;
	private final byte TOKEN_TAG = (byte)0xa9;
	private final byte VERSION_APP_TAG = (byte)0xa6;
	private final byte TIPO_APLICACION_SPOTLINKER_TAG = (byte)0xa4;
	private final byte ID_IDIOMA_TAG = (byte)0xa2;
	private final byte VERSION_EXACTA_DE_APP_TAG = (byte)0xab;
	
	private VariableEntero idUsuario;
	private VariableString pass;
	private VariableEntero tipoSO;
	private VariableString tokenPush;
	private VariableEntero versionApp;
	private VariableEntero tipoAplicacionSpotlinker;
	private VariableEntero idIdioma;
	private VariableEntero versionExactaDeApp;
	
	public CliSrvActualizarTokenPushDeUsuario(){
		idUsuario = new VariableEntero();
		pass = new VariableString();
		tipoSO = new VariableEntero();
		tokenPush = new VariableString();
		versionApp = new VariableEntero();
		tipoAplicacionSpotlinker = new VariableEntero();
		idIdioma = new VariableEntero();
		versionExactaDeApp = new VariableEntero();
	}
	
	/**
	 * The constructor reads valor from pTipoAppSpotlinker, so passing null throws
	 * NullPointerException.
	 */
	public CliSrvActualizarTokenPushDeUsuario(int pIdUsuario, String pPass, String pTokenPush,	int pVersionApp,
												 Enumerados.TipoAppSpotlinker pTipoAppSpotlinker, int pIdioma, int pVersionExactaApp){
		
		idUsuario = new VariableEntero();
		pass = new VariableString();
		tipoSO = new VariableEntero();
		tokenPush = new VariableString();
		versionApp = new VariableEntero();
		tipoAplicacionSpotlinker = new VariableEntero();
		idIdioma = new VariableEntero();
		versionExactaDeApp  = new VariableEntero();
		
		tipoSO.setValorEntero(ANDROID); //De momento siempre es Android
		idUsuario.setValorEntero(pIdUsuario);
		pass.setValorString(pPass);
		tokenPush.setValorString(pTokenPush);
		versionApp.setValorEntero(pVersionApp);
		tipoAplicacionSpotlinker.setValorEntero(pTipoAppSpotlinker.valor);
		idIdioma.setValorEntero(pIdioma);
		versionExactaDeApp.setValorEntero(pVersionExactaApp);
	}
	
	public int getIdUsuario(){
		return idUsuario.getValorEntero();
	}	
	
	public String getPass(){
		return pass.getValorString();
	}
	
	public int getTipoSO(){
		return tipoSO.getValorEntero();
	}
	
	public String getTokenPush(){
		return tokenPush.getValorString();
	}
	
	public int getVersionApp(){
		return versionApp.getValorEntero();
	}
	
	public int getTipoAplicacionSpotlinker(){
		
		/**
		 * Valor por defecto. Si no se especifica, se considera que el tipo de aplicación es SPOTLINKER.
		 */
		int t = Enumerados.TipoAppSpotlinker.SPOTLINKER.valor;
		
		try {
			// Integer.MIN_VALUE marks an absent field. Any exception raised by the holder also
			// falls back to the SPOTLINKER value instead of propagating.
			if (  tipoAplicacionSpotlinker.getValorEntero() != Integer.MIN_VALUE  ) {
				
				t = tipoAplicacionSpotlinker.getValorEntero();
			}
		} catch (Exception e) {
		}
		
		return t;
	}
	
	/**
	 * A language decoded as exactly Integer.MIN_VALUE cannot be told apart from an absent one, so
	 * it is reported as the default.
	 */
	public int getIdIdioma(){

		/**
		 * Valor por defecto. Si no se especifica, se considera que el idioma es ESPAÑOL.
		 */
		return idIdioma.getValorEntero() == Integer.MIN_VALUE ? Enumerados.Idiomas.ESPANOL.valor : idIdioma.getValorEntero();
	}

	/* Si no se especifica, se considera que la versionExacta de la app es la 1.*/
	public int getVersionExactaDeApp() {
		return versionExactaDeApp.getValorEntero() == Integer.MIN_VALUE ? 1 : versionExactaDeApp.getValorEntero();
	}
	
	public byte[] encode(){
		byte[] destCod;
		ArrayList<Byte> dest = new ArrayList<Byte>();
		
		idUsuario.encode(dest,ID_USUARIO_TAG);
		pass.encode(dest,PASS_TAG);
		tipoSO.encode(dest,TIPO_SO_TAG);
		tokenPush.encode(dest,TOKEN_TAG);
		versionApp.encode(dest,VERSION_APP_TAG);
		tipoAplicacionSpotlinker.encode(dest,TIPO_APLICACION_SPOTLINKER_TAG);
		idIdioma.encode(dest,ID_IDIOMA_TAG);
		versionExactaDeApp.encode(dest,VERSION_EXACTA_DE_APP_TAG);
		
		// If no holder wrote bytes the result is null, and encodeConNumeroDeMensaje passes that
		// null on to CabeceraMensaje.
		if (dest.size() == 0)
			destCod = null;		
		else{	
			ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte)0x44);
			destCod = Conversiones.convertirListaArray(dest);
			dest.clear();
		}		
		return destCod;
	}
	
	public byte [] encodeConNumeroDeMensaje(int numMensaje){
		return (CabeceraMensaje.anadirNumMensajeAMensaje(encode(), numMensaje));
	}
	
	/**
	 * Hay que capturar la excepción en el nivel superior.
	 * @param dest
	 * @return resultado de la operación.
	 */
	
	private boolean decodeASN(byte [] dest){

		boolean todoOk = true;
		int off = 6;
		byte tag;
		
		// The offset is a one-element list because decodeBERLenght and the field decoders advance
		// it in place. The length is read from index 6, and offsetInicial is where the first
		// field's tag starts.
		@SuppressWarnings("serial")
		ArrayList<Integer> offset = new ArrayList<Integer>(){{add(off);}};
		
		int longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);
		int offsetInicial = offset.get(0);
		
		// Integer holders decode from a boxed Byte copy, while string holders and bypassTag read
		// the primitive array, so both forms are kept.
		Byte[] dest1 = new Byte[dest.length];
		
		for(int i = 0; i < dest.length;i++)
			dest1[i] = dest[i];
		
		// The loop stays inside the outer length: with a length of 20 and offsetInicial of 8, tags
		// are read while the offset is below 28. An unrecognised tag is skipped, and the first
		// field that fails stops the loop with false.
		while( offset.get(0) < (longitudMensaje + offsetInicial) ){
			
			todoOk = true;
			
			tag = dest[offset.get(0)];
			
			offset.set(0, offset.get(0) + 1);	
			
			if(tag == ID_USUARIO_TAG)
				todoOk = idUsuario.decode(dest1, offset);
			else if(tag == PASS_TAG)
				todoOk = pass.decode(dest, offset);
			else if(tag == TIPO_SO_TAG)
				todoOk = tipoSO.decode(dest1, offset);
			else if(tag == TOKEN_TAG)
				todoOk = tokenPush.decode(dest, offset);
			else if(tag == VERSION_APP_TAG)
				todoOk = versionApp.decode(dest1, offset);
			else if(tag == TIPO_APLICACION_SPOTLINKER_TAG)
				todoOk = tipoAplicacionSpotlinker.decode(dest1, offset);
			else if(tag == ID_IDIOMA_TAG)
				todoOk = idIdioma.decode(dest1, offset);
			else if(tag == VERSION_EXACTA_DE_APP_TAG)
				todoOk = versionExactaDeApp.decode(dest1, offset);
			else
				ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
			
			if(!todoOk)
				break;
		}			

		return todoOk;
	}
	
	public boolean decode(byte [] dest){
		
		boolean todoOk = false;
		
		try{
		
			todoOk = decodeASN(dest);
			
			if(todoOk)
				todoOk = comprobarNulos();
		} 
		catch(Exception e){
		
		}
			
		return todoOk;
	}
	
	private boolean comprobarNulos(){
		
		// The three optional fields are not checked here, because their getters supply defaults
		// when they are missing.
		return
		idUsuario.getValorEntero() != Integer.MIN_VALUE
		&& pass.getValorString() != null
		&& tipoSO.getValorEntero() != Integer.MIN_VALUE
		&& tokenPush.getValorString() != null
		&& versionApp.getValorEntero() != Integer.MIN_VALUE
		;
	}
	
}
