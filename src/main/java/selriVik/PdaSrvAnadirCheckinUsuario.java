/*
 * Holds a request made of integer and string fields, with a date kept as text and an optional
 * integer idPetAModificar, and converts it to and from tagged BER bytes using the quaroLin
 * primitives. The value constructor fills each wrapper. encodeConNumeroDeMensaje then serializes
 * the fields in a fixed order under an outer tag and hands the bytes to CabeceraMensaje to add a
 * message number. decode goes the other way: decodeASN reads tagged fields in any order past a
 * six-byte prefix, then comprobarNulos rejects the result if a required field holds its absent
 * marker.
 */
package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import java.util.ArrayList;
import java.util.Date;

public class PdaSrvAnadirCheckinUsuario{
	/*	CheckinUsuario**=>SEQUENCE{
	**idUsuario  Entero, 
	**passUsuario  VisibleString,
	**idSala  Entero,
	**aliasParaCheckin  VisibleString,
	**numHabitacion  Entero,
	**nombre  VisibleString,
	**apellidos  VisibleString,
	**fechaSalida  VisibleString,
	**idPetAModificar  Entero
	**}
	*/
	
	private final byte ID_USUARIO_STAFF_TAG = (byte)0x85;
	/**
	 * Each tag byte here, including ID_USUARIO_STAFF_TAG above, binds one field to its context
	 * tag. encode and decodeASN must use the same byte for a field, and the bytes must stay
	 * distinct because they are case labels in the decodeASN switch.
	 */
	private final byte PASS_USUARIO_TAG = (byte)0x84;
	private final byte ID_SALA_TAG = (byte)0x8C;
	private final byte ALIAS_PARA_CHECKIN_TAG = (byte)0x89;
	private final byte NUM_HABITACION_TAG = (byte)0x81;
	private final byte NOMBRE_TAG = (byte)0x88;
	private final byte APELLIDOS_TAG = (byte)0x86;
	private final byte FECHA_SALIDA_TAG = (byte)0x87;
	private final byte ID_PET_A_MODIFICAR_TAG = (byte)0x83;
	private VariableEntero idUsuario;
	private VariableString passUsuario;
	private VariableEntero idSala;
	private VariableString aliasParaCheckin;
	private VariableEntero numHabitacion;
	private VariableString nombre;
	private VariableString apellidos;
	private VariableString fechaSalida;
	private VariableEntero idPetAModificar;
	
	/**
	 * Creates empty wrappers so that decode has objects to fill.
	 */
	public PdaSrvAnadirCheckinUsuario(){
		this.idUsuario = new VariableEntero();
		this.passUsuario =  new VariableString();
		this.idSala = new VariableEntero();
		this.aliasParaCheckin = new VariableString();
		this.numHabitacion = new VariableEntero();
		this.nombre = new VariableString();
		this.apellidos = new VariableString();
		this.fechaSalida = new VariableString();
		this.idPetAModificar = new VariableEntero();
	}
	
	/**
	 * pFechaSalida is stored as text via Conversiones, so getFechaSalida returns a newly parsed
	 * Date rather than the object passed in.
	 */
	public PdaSrvAnadirCheckinUsuario(int pIdUsuario , String pPassUsuario, int pIdSala, String pAliasParaCheckin, int pNumHabitacion, String pNombre, String pApellidos, Date pFechaSalida, int pIdPetAModificar){
		this.idUsuario = new VariableEntero();
		this.passUsuario =  new VariableString();
		this.idSala = new VariableEntero();
		this.aliasParaCheckin = new VariableString();
		this.numHabitacion = new VariableEntero();
		this.nombre = new VariableString();
		this.apellidos = new VariableString();
		this.fechaSalida = new VariableString();
		this.idPetAModificar = new VariableEntero();
		this.idUsuario.setValorEntero(pIdUsuario);
		this.passUsuario.setValorString(pPassUsuario);
		this.idSala.setValorEntero(pIdSala);
		this.aliasParaCheckin.setValorString(pAliasParaCheckin);
		this.numHabitacion.setValorEntero(pNumHabitacion);
		this.nombre.setValorString(pNombre);
		this.apellidos.setValorString(pApellidos);
		this.fechaSalida.setValorString(Conversiones.convertirFechaAStringConHora(pFechaSalida));
		this.idPetAModificar.setValorEntero(pIdPetAModificar);
	}
	public int getIdUsuario() {
		return idUsuario.getValorEntero();
	}
	public String getPassUsuario() {
		return passUsuario.getValorString();
	}
	public int getIdSala() {
		return idSala.getValorEntero();
	}
	public String getAliasParaCheckin() {
		return aliasParaCheckin.getValorString();
	}
	public int getNumHabitacion() {
		return numHabitacion.getValorEntero();
	}
	public String getNombre() {
		return nombre.getValorString();
	}
	public String getApellidos() {
		return apellidos.getValorString();
	}
	/**
	 * Builds a new Date from the stored text on every call, using the Conversiones counterpart of
	 * the conversion the constructor used.
	 */
	public Date getFechaSalida() {
		return Conversiones.convertirStringAFechaConHora(fechaSalida.getValorString());
	}
	/**
	 * idPetAModificar is the one field comprobarNulos does not require. When it holds
	 * Integer.MIN_VALUE, the value the checks treat as absent, this returns 0 instead; a decoded 7
	 * is returned as 7.
	 */
	public int getIdPetAModificar() {
		int idPetAMod=0;
		if(idPetAModificar.getValorEntero()!=Integer.MIN_VALUE){
			idPetAMod=idPetAModificar.getValorEntero();
		}
		return idPetAMod;
	}
	/**
	 * Writes the fields in declaration order, each under its own tag. This order differs from
	 * numeric tag order, but decodeASN dispatches by tag, so it need not match. If no byte was
	 * written, null is returned.
	 */
	private byte[] encode(){
		ArrayList<Byte> dest= new ArrayList<Byte>();
		this.idUsuario.encode(dest, ID_USUARIO_STAFF_TAG);
		this.passUsuario.encode(dest, PASS_USUARIO_TAG);
		this.idSala.encode(dest, ID_SALA_TAG);
		this.aliasParaCheckin.encode(dest, ALIAS_PARA_CHECKIN_TAG);
		this.numHabitacion.encode(dest, NUM_HABITACION_TAG);
		this.nombre.encode(dest, NOMBRE_TAG);
		this.apellidos.encode(dest, APELLIDOS_TAG);
		this.fechaSalida.encode(dest, FECHA_SALIDA_TAG);
		this.idPetAModificar.encode(dest, ID_PET_A_MODIFICAR_TAG);
		byte[] destCod;
		if(dest.size()==0){
			destCod=null;
		}else{
			// Adds outer tag 0x74 and the content length to the field bytes, copies them to an
			// array, and clears the list.
			ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte) 0x74);
			destCod=Conversiones.convertirListaArray(dest);
			dest.clear();
		}
		return destCod;
	}
	/**
	 * Prefixes the encoded bytes with numMensaje through CabeceraMensaje; a null from encode is
	 * passed on to that call as is.
	 */
	public byte[] encodeConNumeroDeMensaje(int numMensaje){
		byte[] result;
		byte[] codASN=this.encode();
		result=CabeceraMensaje.anadirNumMensajeAMensaje(codASN, numMensaje);
		return result;
	}
	/**
	 * Any exception during decoding, such as indexing past the array end on a truncated message,
	 * is swallowed and reported as false. The required-field check runs only after decodeASN
	 * succeeds.
	 */
	public boolean decode(byte[] dest){
		boolean todoOk=false;
		try{
			todoOk=this.decodeASN(dest);
			if(todoOk){
				todoOk=this.comprobarNulos();
			}
		}
		catch(Exception ignored){
		}
		return todoOk;
	}
	private boolean decodeASN(byte[] dest){
		boolean todoOk;
		todoOk=true;
		int off = 6;// Los 6 bytes primeros se saltan
		byte tag;
		int longitudMensaje;
		ArrayList<Integer> offset = new ArrayList<Integer>();	
		offset.add(off);
		// Reads the outer length starting at byte 6 and advances the shared offset past it, so
		// offsetInicial marks the first field byte.
		longitudMensaje=ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);
		int offsetInicial=offset.get(0);
	
		// Integer wrappers decode from this boxed Byte copy and string wrappers from the primitive
		// array. Both advance the same single-element offset list.
		Byte[] dest1=new Byte[dest.length];
		for(int i=0; i<dest.length;i++){
			dest1[i]=dest[i];
		}
		
		while(offset.get(0) < longitudMensaje+offsetInicial){
			todoOk=true;
			tag = dest[offset.get(0)];
			offset.set(0, offset.get(0) + 1);
			switch(tag){
			case ID_USUARIO_STAFF_TAG:
				todoOk=this.idUsuario.decode(dest1, offset);
				break;
			case PASS_USUARIO_TAG:
				todoOk=this.passUsuario.decode(dest, offset);
				break;
	    	case ID_SALA_TAG:
	    		todoOk=this.idSala.decode(dest1, offset);
	    		break;
	    	case ALIAS_PARA_CHECKIN_TAG:
	    		todoOk=this.aliasParaCheckin.decode(dest, offset);
	    		break;
	        case NUM_HABITACION_TAG:
	        	todoOk=this.numHabitacion.decode(dest1, offset);
	        	break;
	        case NOMBRE_TAG:
	        	todoOk=this.nombre.decode(dest, offset);
	        	break;
	        case APELLIDOS_TAG:
	        	todoOk=this.apellidos.decode(dest, offset);
	        	break;
	        case FECHA_SALIDA_TAG:
	        	todoOk=this.fechaSalida.decode(dest, offset);
	        	break;
	        case ID_PET_A_MODIFICAR_TAG:
	        	todoOk=this.idPetAModificar.decode(dest1, offset);
	        	break;
	        // Unrecognized tags are stepped over with bypassTag instead of failing the decode.
	        default:
	        	ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
	        	break;
			}
			// The first failing field stops the loop, and false is returned without reading the
			// remaining bytes.
			if(!todoOk){
				break;
			}
		}
		return todoOk;
	}
	/**
	 * Requires every field except idPetAModificar: integers must differ from Integer.MIN_VALUE and
	 * strings must be non-null.
	 */
	private boolean comprobarNulos() {
		return(idUsuario.getValorEntero()!=Integer.MIN_VALUE && passUsuario.getValorString()!=null &&
				idSala.getValorEntero()!=Integer.MIN_VALUE && aliasParaCheckin.getValorString()!=null &&
				numHabitacion.getValorEntero()!=Integer.MIN_VALUE &&  nombre.getValorString()!=null && 
				apellidos.getValorString()!=null && fechaSalida.getValorString()!=null);
	}
	
	
	
}
