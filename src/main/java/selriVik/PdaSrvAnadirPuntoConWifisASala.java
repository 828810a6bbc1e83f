package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import java.util.ArrayList;

/**
 * Permite a un usuario añadir un punto(con sus wifis) juntas a las que ya tiene una sala existente
 * 
 * Estructura ASN1:
 * PdaSrvAnadirPuntoConWifisASala ::= SEQUENCE {
 * 		idUsuario[10]	 		INTEGER,
 * 	 	passUsuario[5]			OCTETSTRING,
 * 	 	idSala[0]				INTEGER,
 * 	 	lisWifis[11]			OCTETSTRING,
 * 	 	longitud[2]				INTEGER,
 * 	 	latitud[8]				INTEGER,
 * 	 	nombrePunto[13]			OCTETSTRING,
 * 	 	resetearWifis[7]		INTEGER
 * }
 *  
 */
public class PdaSrvAnadirPuntoConWifisASala {
	
	// =========ETIQUETAS MENSAJE=========== //
	private final byte ID_USUARIO_TAG	=(byte)138;
	/**
	 * Tags above 127 wrap to negative bytes, for example (byte)138 becomes -118. They must stay
	 * final with constant values, because decodeASN uses them as switch case labels. They must
	 * also stay distinct, or the switch will not compile.
	 */
	private final byte PASS_USUARIO_TAG	=(byte)133;
	private final byte ID_SALA_TAG		=(byte)128;
	private final byte LIS_WIFIS_TAG	=(byte)139;
	private final byte LONGITUD_TAG		=(byte)130;
	private final byte LATITUD_TAG		=(byte)136;
	private final byte NOMBRE_PUNTO_TAG	=(byte)141;
	private final byte RESETEAR_WIFIS_TAG=(byte)135;
		
	// =========OBJETOS MENSAJE=========== //
	private VariableEntero 	idUsuario;
	private VariableString	passUsuario;
	private VariableEntero 	idSala;
	private VariableString	lisWifis;
	private VariableEntero	longitud;
	private VariableEntero	latitud;
	private VariableString	nombreDelPunto;
	private VariableEntero	resetearWifis;
	
	//=======CONSTRUCTOR====================
	public PdaSrvAnadirPuntoConWifisASala(){
		// decode fills this object in place, so a field the message omits keeps its value from
		// here. comprobarNulos then rejects Integer.MIN_VALUE and null.
		idUsuario   	=new VariableEntero();
		passUsuario  	=new VariableString();
		idSala        	=new VariableEntero();
		lisWifis 		=new VariableString();
		longitud 		=new VariableEntero();
		latitud 		=new VariableEntero();
		nombreDelPunto 	=new VariableString();
		resetearWifis 	=new VariableEntero();
	}
	
	/**
	 * Crea el mensaje con los valores indicados
	 * @param pIdUsuario
	 * @param pPassUsuario
	 * @param pIdSala
	 * @param pMacWifi Todas las wifis concatenadas 
	 * @param pLongitud 
	 * @param pLatitud 
	 * @param pNombreDelPunto 
	 * @param pResetearWifis 
	 */
	public PdaSrvAnadirPuntoConWifisASala(int pIdUsuario,
			String pPassUsuario, int pIdSala, String pMacWifi,int pLongitud, int pLatitud,
			String pNombreDelPunto, boolean pResetearWifis) {
		// The fields are built again here instead of calling the no-argument constructor, so both
		// constructors must list the same fields.
		idUsuario   	=new VariableEntero();
		passUsuario  	=new VariableString();
		idSala        	=new VariableEntero();
		lisWifis 		=new VariableString();
		longitud 		=new VariableEntero();
		latitud 		=new VariableEntero();
		nombreDelPunto 	=new VariableString();
		resetearWifis 	=new VariableEntero();
		
		idUsuario.			setValorEntero(pIdUsuario);
		passUsuario.		setValorString(pPassUsuario);
		idSala.				setValorEntero(pIdSala);
		lisWifis.			setValorString(pMacWifi);
		longitud.			setValorEntero(pLongitud);
		latitud.			setValorEntero(pLatitud);
		nombreDelPunto.		setValorString(pNombreDelPunto);
		//El valor sera 1 si es true y 0 si es false
		resetearWifis.		setValorEntero(pResetearWifis?1:0);
		
	}
	
	//=======GETTERS========================
	public int getIdUsuario() {
		return idUsuario.getValorEntero();
	}
	public String getPassUsuario() {
		return passUsuario.getValorString();
	}
	public int getIdSala() {
		return idSala.getValorEntero();
	}
	public String getLisWifis() {
		return lisWifis.getValorString();
	}
	public int getLongitud(){
		return longitud.getValorEntero();
	}
	public int getLatitud(){
		return latitud.getValorEntero();
	}
	public String getNombreDelPunto(){
		return nombreDelPunto.getValorString();
	}
	/**
	 * El valor sera true si es 1 y false en otro caso
	 * @return
	 */
	public boolean getResetearWifis(){
		return resetearWifis.getValorEntero()==1;
	}
	
	///=======FUNCIONES ASN1======================
	/**
	 * Devuelve un array de bytes codificado en ASN1 con los atributos del objeto
	 * @return dest El array de bytes codificado
	 */
	public byte[] encode() {
		ArrayList<Byte> dest=new ArrayList<Byte>();//El array que almacena el objeto codificado en ASN
		//Codificamos las variables del mensaje
		idUsuario.			encode(dest, ID_USUARIO_TAG);
		passUsuario.		encode(dest, PASS_USUARIO_TAG);
		idSala.				encode(dest, ID_SALA_TAG);		
		lisWifis.			encode(dest, LIS_WIFIS_TAG);
		longitud.			encode(dest, LONGITUD_TAG);
		latitud.			encode(dest, LATITUD_TAG);
		nombreDelPunto.		encode(dest, NOMBRE_PUNTO_TAG);
		resetearWifis.		encode(dest, RESETEAR_WIFIS_TAG);
		
		byte[] destCod; // El array que se devuelve con el objeto completamente codificado
		// The result is null only when nothing was encoded. Otherwise the fields are wrapped under
		// tag 0x5F with their total length.
		if(dest.size()==0)
			destCod=null;
		else{
			//Añadimos la secuencia de etiqueta y longutid
			ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte) 0X5F);
			//Convertimos el ArrayList a array de bytes para devolverlo
			destCod=Conversiones.convertirListaArray(dest);
			dest.clear();
		}
		return destCod;
	}

	/**
	 * Devuelve un array de bytes codificado en ASN1 con los atributos del objeto
	 * @param numMensaje El número de mensaje que tiene el mensaje
	 * @return El array de bytes codificado
	 */
	public byte[] encodeConNumeroDeMensaje(int numMensaje){
		return CabeceraMensaje.anadirNumMensajeAMensaje(encode(),numMensaje);
	}

	/**
	 * Decodifica un array de bytes para rellenar el objeto
	 * @param dest El array de bytes que queremos rellenar con los atributos del objeto
	 * @return todoOk true si se ha decodificado sin errores y false si no
	 */
	private boolean decodeASN(byte[] dest) {
		boolean todoOk=true; //El boolean que indica si ha ido todo correctamente o no
		// The first 6 bytes are skipped, then the BER length is read. The loop covers exactly that
		// many bytes after the length.
		int off=6;	//El offset que recorre el array de bytes
		ArrayList<Integer> offset=new ArrayList<Integer>(); //El offset en formato ArrayList
		offset.add(off);
		//Obtenemos la longitud del objeto
		int longitudMensaje=ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);
		int offsetInicial=offset.get(0);
		// Integer fields decode from this boxed copy, and string fields from the original array.
		Byte[] dest1=new Byte[dest.length];
		//Hacemos una copia de dest
		for(int i=0;i<dest.length;i++){
			dest1[i]=dest[i];
		}
		//Recorremos todas las variables del mensaje y las rellenamos
		while(offset.get(0)<(longitudMensaje+offsetInicial)){
			// Reset for each field, so a skipped unknown tag leaves the result true.
			todoOk=true;
			byte tag=dest[offset.get(0)];
			//Incrementamos el offset
			offset.set(0, offset.get(0)+1);
			switch (tag) {
			case ID_USUARIO_TAG:
				todoOk=idUsuario.			decode(dest1, offset);
				break;
			case PASS_USUARIO_TAG:
				todoOk=passUsuario.			decode(dest, offset);
				break;
			case ID_SALA_TAG:
				todoOk=idSala.				decode(dest1, offset);
				break;
			case LIS_WIFIS_TAG:
				todoOk=lisWifis.			decode(dest, offset);
				break;
			case LONGITUD_TAG:
				todoOk=longitud.			decode(dest1, offset);
				break;			
			case LATITUD_TAG:
				todoOk=latitud.		decode(dest1, offset);
				break;
			case NOMBRE_PUNTO_TAG:
				todoOk=nombreDelPunto.		decode(dest, offset);
				break;			
			case RESETEAR_WIFIS_TAG:
				todoOk=resetearWifis.		decode(dest1, offset);
				break;
			default:
				ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
				break;
			}
			// Decoding stops at the first field that fails, and false is returned.
			if(!todoOk)
				break;
		}
		return todoOk;
	}

	/**
	 * Decodifica un array de bytes para rellenar el objeto
	 * @param dest El array de bytes que queremos rellenar con los atributos del objeto
	 * @return todoOk true si se ha decodificado sin errores y false si no
	 */
	public boolean decode(byte[] dest) {
		boolean todoOk=false;
		// Any exception, such as reading past the end of a truncated array, leaves the result
		// false.
		try{
			todoOk=decodeASN(dest);
			if(todoOk)
				todoOk=comprobarNulos();
		}catch(Exception e){
			//Si se produce cualquier excepción no continuamos
		}
		return todoOk;
	}
	/**
	 * Comprueba si hay nulos
	 * @return
	 */
	private boolean comprobarNulos(){
		// All eight fields are required. Any integer still at Integer.MIN_VALUE or any string
		// still null rejects the message, so Integer.MIN_VALUE cannot be used as an id, coordinate
		// or flag.
		return !(
				idUsuario.			getValorEntero()==Integer.MIN_VALUE ||
				passUsuario.		getValorString() ==null				||
				idSala.				getValorEntero() ==Integer.MIN_VALUE||
				lisWifis.			getValorString() ==null 			||
				longitud.			getValorEntero()==Integer.MIN_VALUE	||
				latitud.		getValorEntero()==Integer.MIN_VALUE	||
				nombreDelPunto.		getValorString()==null				||
				resetearWifis.		getValorEntero()==Integer.MIN_VALUE	
				);
	}
}
