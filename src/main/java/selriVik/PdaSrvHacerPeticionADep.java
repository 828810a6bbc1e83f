package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import elbeTia.Enumerados;

import java.util.ArrayList;

/**
 * Mensaje que envian las PDAs para realizar una peticion
 * para un departamento en concreto.
 */
public class PdaSrvHacerPeticionADep {
	
	/**
	 * These constants serve as switch case labels in decodeASN, so they must stay final with
	 * constant values and stay unique. They are specific to this message: PASS_USUARIO_TAG is 0x84
	 * here, while PdaSrvEnviarTarjeta uses 0x84 for the user id.
	 */
	private final byte ID_USUARIO_TAG = (byte)0x85;
	private final byte PASS_USUARIO_TAG = (byte)0x84;
	private final byte NUM_HABITACION_TAG = (byte)0x81;
	private final byte NOMBRE_TAG = (byte)0x88;
	private final byte APELLIDOS_TAG = (byte)0x86;
	private final byte PETICION_TAG = (byte)0x87;
	private final byte TIPO_PETICION_TAG = (byte)0x89;
	private final byte IDIOMA_TAG = (byte)0x8E;
	private final byte ID_DEPARTAMENTO_TAG = (byte)0x8C;
	
	//Variables ASN
	private VariableEntero idUsuario;
	private VariableString passUsuario;
	private VariableEntero numHabitacion;
	private VariableString nombre;
	private VariableString apellidos;
	private VariableString peticion;
	private VariableEntero tipoPeticion;
	private VariableEntero idioma;
	private VariableEntero idDepartamento;
	
	/**
	 * Getter para el id del usuario.
	 * @return idUsuario.
	 */
	public int getIdUsuario(){
		return idUsuario.getValorEntero();
	}
	
	/**
	 * Funcion para obtener la contraseña del usuario.
	 * @return Contraseña.
	 */
	public String getPassUsuario(){
		return passUsuario.getValorString();
	}
	
	/**
	 * Obtiene el numero de la habitacion.
	 * @return numHabitacion
	 */
	public int getNumHabitacion(){
		return numHabitacion.getValorEntero();
	}
	
	/**
	 * Obtiene el nombre del usuario que realiza la peticion.
	 * @return nombre
	 */
	public String getNombre(){
		return nombre.getValorString();
	}
	
	/**
	 * Obtiene los apellidos del usuario.
	 * @return apellidos
	 */
	public String getApellidos(){
		return apellidos.getValorString();
	}
	
	/**
	 * Obtiene la peticion a realizar.
	 * @return peticion
	 */
	public String getPeticion(){
		return peticion.getValorString();
	}
	
	/**
	 * Obtiene el tipo que es la peticion a realizar.
	 * @return TipoPeticion
	 */
	public int getTipoPeticion(){
		// The value falls back to PETICION only when reading it throws. A missing field returns
		// whatever getValorEntero gives.
		int t = Enumerados.TipoPeticion.PETICION.valor;
		try{ 
			t = tipoPeticion.getValorEntero();
		} catch(Exception e){}
		return t;
	}
	
	/**
	 * Obtiene el idioma del usuario que realiza la peticion.
	 * @return Idioma
	 */
	public int getIdioma(){
		return idioma.getValorEntero();
	}
	
	/**
	 * Obtiene el id del departamento al que se realiza la peticion.
	 * @return IdDepartamento.
	 */
	public int getIdDepartamento(){
		return idDepartamento.getValorEntero();
	}

	/**
	 * Constructora de la clase por defecto
	 */
	public PdaSrvHacerPeticionADep(){
		idUsuario = new VariableEntero();
		passUsuario = new VariableString();
		numHabitacion = new VariableEntero();
		nombre = new VariableString();
		apellidos = new VariableString();
		peticion = new VariableString();
		tipoPeticion = new VariableEntero();
		idioma = new VariableEntero();
		idDepartamento = new VariableEntero();
	}
	
	/**
	 * Constructora de la clase con todos los campos a rellenas.
	 * @param pIdUsuario Id del usuario.
	 * @param pPassUsuario Password del usuario.
	 * @param pNumHabitacion Numero de la habitacion donde se realiza la peticion.
	 * @param pNombre Nombre del usuario que realiza la peticion.
	 * @param pApellidos Apellidos del usuario que realiza la peticion.
	 * @param pPeticion Peticion a ralizar.
	 * @param pTipoPeticion Tipo de la peticion.
	 * @param pIdioma Idioma del usuario que realiza la peticion.
	 * @param pIdDepartamento Id del departamento al que se hace la peticion.
	 */
	public PdaSrvHacerPeticionADep(int pIdUsuario, String pPassUsuario, int pNumHabitacion, String pNombre,
			String pApellidos, String pPeticion, int pTipoPeticion, int pIdioma, int pIdDepartamento){
		idUsuario = new VariableEntero();
		passUsuario = new VariableString();
		numHabitacion = new VariableEntero();
		nombre = new VariableString();
		apellidos = new VariableString();
		peticion = new VariableString();
		tipoPeticion = new VariableEntero();
		idioma = new VariableEntero();
		idDepartamento = new VariableEntero();
		//Inicializamos las variables.
		idUsuario.setValorEntero(pIdUsuario);
		passUsuario.setValorString(pPassUsuario);
		numHabitacion.setValorEntero(pNumHabitacion);
		nombre.setValorString(pNombre);
		apellidos.setValorString(pApellidos);
		peticion.setValorString(pPeticion);
		tipoPeticion.setValorEntero(pTipoPeticion);
		idioma.setValorEntero(pIdioma);
		idDepartamento.setValorEntero(pIdDepartamento);
	}
	
	/**
	 * Funcion para codificar un objeto de esta clase en bytes
	 * @return secuencia de bytes que corresponde al codigo correspondiente al objeto seguro
	 */
	private byte[] encode(){
		byte [] destCod;
		ArrayList<Byte> dest = new ArrayList<Byte>();
		
		//Añadimos las variables
		idUsuario.encode(dest, ID_USUARIO_TAG);
		passUsuario.encode(dest, PASS_USUARIO_TAG);
		numHabitacion.encode(dest, NUM_HABITACION_TAG);
		nombre.encode(dest, NOMBRE_TAG);
		apellidos.encode(dest, APELLIDOS_TAG);
		peticion.encode(dest, PETICION_TAG);
		tipoPeticion.encode(dest, TIPO_PETICION_TAG);
		idioma.encode(dest, IDIOMA_TAG);
		idDepartamento.encode(dest, ID_DEPARTAMENTO_TAG);
		
		// The result is null only when none of the nine fields wrote any byte. Otherwise they are
		// wrapped in one outer tag and length.
		if(dest.size() == 0){
			destCod = null;
		}else{			
			//Añadimos el tag y la longitud a la secuencia, y convertimos
			ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte)0x70);
			destCod = Conversiones.convertirListaArray(dest);
			//Vaciamos la lista
			dest.clear();
		}
		return destCod;
	}
	
	/**
	 * encode is private, so callers always get the bytes with a message number added. A null
	 * result from encode is passed on as is.
	 */
	public byte[] encodeConNumeroDeMensaje(int numMensaje){
		return CabeceraMensaje.anadirNumMensajeAMensaje(encode(), numMensaje);
	}
	
	/**
     * Metodo para decodificar el mensaje.
     * @param dest Bytes a decodificar.
     * @return Si todo ha ido bien.
     */
	public boolean decode(byte[] dest) {
		// Any exception during decoding, including from a short or null array, is turned into
		// false.
		boolean todoOk = false;		
		try{
			//Decodificamos el mensaje
			todoOk = decodeASN(dest);
			if (todoOk){
				todoOk = comprobarNulos();
			}
		}catch (Exception e) {
		}
		return todoOk;
	}
	
	private boolean decodeASN(byte[] dest) {
		//Creamos el resultado
		boolean todoOk = true;
		//Creamos el offset y lo inicializamos tras la cabecera
		int off = 6;
		// The position is kept in a one-element list so the field decoders can advance it. The
		// length is read starting at byte 6. The fields run from offsetInicial up to offsetInicial
		// plus that length, so trailing bytes beyond it are ignored.
		ArrayList<Integer> offset = new ArrayList<Integer>();
		offset.add(off);
		int longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);
		int offsetInicial = offset.get(0);
		//Hacemos una copia con el tipo Byte
		Byte[] dest1 = new Byte[dest.length];
		// Integer fields decode from this Byte copy and string fields from dest. Both must cover
		// the same bytes.
		for(int i = 0; i < dest.length; i++){
			dest1[i] = Byte.valueOf(dest[i]);
		}			
		//Recorremos el bucle
		while(offset.get(0) < (longitudMensaje+offsetInicial)){
			//Inicializamos todoOk
			todoOk = true;
			//Obtenemos el tag
			byte tag = dest[offset.get(0)];
			// Move past the tag byte so the field decoder starts right after it.
			offset.set(0, offset.get(0)+1);
			//Obtenemos la variable que corresponde con ese tag y la decodificamos.
			switch(tag){
				case ID_USUARIO_TAG:todoOk = idUsuario.decode(dest1, offset);
			    break;
			    case PASS_USUARIO_TAG:todoOk = passUsuario.decode(dest, offset);
			    break;
			    case NUM_HABITACION_TAG:todoOk = numHabitacion.decode(dest1, offset);
			    break;
			    case NOMBRE_TAG:todoOk = nombre.decode(dest, offset);
			    break;
			    case APELLIDOS_TAG:todoOk = apellidos.decode(dest, offset);
			    break;
			    case PETICION_TAG:todoOk = peticion.decode(dest, offset);
			    break;
			    case TIPO_PETICION_TAG:todoOk = tipoPeticion.decode(dest1, offset);
			    break;
			    case IDIOMA_TAG:todoOk = idioma.decode(dest1, offset);
			    break;
			    case ID_DEPARTAMENTO_TAG:todoOk = idDepartamento.decode(dest1, offset);
			    break;
			    // Tags not listed above are skipped without error. A field that repeats overwrites
			    // its earlier value, and a field absent from the message keeps whatever it held
			    // before.
			    default:ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
			}
			//Si ha ocurrido algun error en el proceso, lo dejamos de hacer y salimos
			if (!todoOk) break;
		}
		// This is the result of the last field read, or false from the first failure. When no
		// field is read at all it is still true, and comprobarNulos then rejects the message.
		return todoOk;
	}
	
	/**
	 * Funcion para comprobar si las variables que son obligatorias tengan algun valor.
	 * @return Si todo ha ido bien.
	 */
	private boolean comprobarNulos(){
		// All nine fields are required. Integer.MIN_VALUE counts as missing even when it was
		// really sent, and a null string counts as missing.
		return ((idUsuario.getValorEntero() != Integer.MIN_VALUE) && (passUsuario.getValorString() != null) &&
				(numHabitacion.getValorEntero() != Integer.MIN_VALUE) && (nombre.getValorString() != null) &&
				(apellidos.getValorString() != null) && (peticion.getValorString() != null) &&
				(tipoPeticion.getValorEntero() != Integer.MIN_VALUE) && (idioma.getValorEntero() != Integer.MIN_VALUE) &&
				(idDepartamento.getValorEntero() != Integer.MIN_VALUE));
	}

}
