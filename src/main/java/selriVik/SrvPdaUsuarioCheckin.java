/*
 * Carries a user's check-in data and converts it to and from a tagged byte message: alias, photo,
 * room number, names, and entry and exit dates. Dates are stored as strings. The constructor and
 * modificarDatos format them with Conversiones, and the date getters parse them back.
 * encodeConNumeroDeMensaje is the only public way to encode; it wraps the fields under tag 0x76
 * and passes the result to CabeceraMensaje. decode parses tag-length-value entries starting at
 * index 6 and then requires every field to be filled.
 */
package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import java.util.ArrayList;
import java.util.Date;

/**
 * Clase para el envio a la PDA de los datos de checkin de un usuario
 *
 */
public class SrvPdaUsuarioCheckin{
	
	/**
	 * These tags serve as switch case labels in decodeASN. That compiles only because they are
	 * final bytes initialised with constant expressions, so making any of them non-constant would
	 * break the switch.
	 */
	private final byte ALIAS_TAG= (byte)(0x8B);
	private final byte FOTO_USUARIO_TAG= (byte)(0x8D);
	private final byte NUM_HABITACION_TAG=(byte)(0x81);
	private final byte NOMBRE_TAG=(byte)(0x88);
	private final byte APELLIDOS_TAG=(byte)(0x86);
	private final byte FECHA_ENTRADA_TAG=(byte)(0x8E);
	private final byte FECHA_SALIDA_TAG=(byte)(0x87);
			
	private VariableString alias;
	private VariableString fotoUsuario;
	private VariableEntero numHabitacion;
	private VariableString nombre;
	private VariableString apellidos;
	private VariableString fechaEntrada;
	private VariableString fechaSalida;

	/**
	 * Constructor por defecto, sin valores y cercioramos que no hay nulos
	 */
	public SrvPdaUsuarioCheckin(){
		super();
		this.alias=new VariableString();	
		this.fotoUsuario=new VariableString();	
		// Every holder is created up front so that encode, decode and the getters always work on
		// an existing field object.
		this.numHabitacion=new VariableEntero();	
		this.nombre=new VariableString();	
		this.apellidos=new VariableString();	
		this.fechaEntrada=new VariableString();
		this.fechaSalida=new VariableString();
	}
	
	/**
	 * Constructor con valores
	 * @param pAliasUsuario
	 * @param pFotoUsuario
	 * @param pNumHabitacion
	 * @param pNombre
	 * @param pApellidos
	 * @param pFechaEntrada
	 * @param pFechaSalida
	 */
	public SrvPdaUsuarioCheckin(String pAliasUsuario, String pFotoUsuario,int pNumHabitacion,String pNombre,String pApellidos,Date pFechaEntrada,Date pFechaSalida){
		super();
		this.alias=new VariableString();	
		this.fotoUsuario=new VariableString();	
		this.numHabitacion=new VariableEntero();	
		this.nombre=new VariableString();	
		this.apellidos=new VariableString();	
		this.fechaEntrada=new VariableString();
		this.fechaSalida=new VariableString();
		this.alias.setValorString(pAliasUsuario);
		this.fotoUsuario.setValorString(pFotoUsuario);
		this.numHabitacion.setValorEntero(pNumHabitacion);
		this.nombre.setValorString(pNombre);
		this.apellidos.setValorString(pApellidos);
		// Dates are kept in their formatted string form; getFechaEntrada and getFechaSalida
		// rebuild Date values from that string with a separate Conversiones parser.
		this.fechaEntrada.setValorString(Conversiones.convertirFechaAStringConHora(pFechaEntrada));
		this.fechaSalida.setValorString(Conversiones.convertirFechaAStringConHora(pFechaSalida));

	}
	
	
	public String getAlias(){
		return this.alias.getValorString();
	}
	
	public String getFotoUsuario(){
		return this.fotoUsuario.getValorString();
	}
	
	public int getNumHabitacion(){
		return this.numHabitacion.getValorEntero();
	}
	
	public String getNombre(){
		return this.nombre.getValorString();
	}
	
	public String getApellidos(){
		return this.apellidos.getValorString();
	}
	
	public Date getFechaEntrada(){
		return Conversiones.convertirStringAFechaConHoraDesdeVictor(this.fechaEntrada.getValorString());
	}
	
	public Date getFechaSalida(){
		return Conversiones.convertirStringAFechaConHoraDesdeVictor(this.fechaSalida.getValorString());
	}
	
	/**
	 * Overwrites all seven fields on the existing holders, using the same date formatting as the
	 * constructor.
	 */
	public void modificarDatos(String pAliasUsuario, String pFotoUsuario,int pNumHabitacion,String pNombre,String pApellidos,Date pFechaEntrada,Date pFechaSalida){
		this.alias.setValorString(pAliasUsuario);
		this.fotoUsuario.setValorString(pFotoUsuario);
		this.numHabitacion.setValorEntero(pNumHabitacion);
		this.nombre.setValorString(pNombre);
		this.apellidos.setValorString(pApellidos);
		this.fechaEntrada.setValorString(Conversiones.convertirFechaAStringConHora(pFechaEntrada));
		this.fechaSalida.setValorString(Conversiones.convertirFechaAStringConHora(pFechaSalida));
	}


	private byte[] encode (){

		byte[] destCod;
		ArrayList<Byte> dest = new ArrayList<Byte>();                         		
		this.alias.encode(dest, ALIAS_TAG);
		this.fotoUsuario.encode(dest, FOTO_USUARIO_TAG);
		this.numHabitacion.encode(dest, NUM_HABITACION_TAG);
		this.nombre.encode(dest, NOMBRE_TAG);
		this.apellidos.encode(dest, APELLIDOS_TAG);
		this.fechaEntrada.encode(dest, FECHA_ENTRADA_TAG);
		this.fechaSalida.encode(dest, FECHA_SALIDA_TAG);
		// An encoding with no field bytes yields null rather than a frame holding only the 0x76
		// header.
		if (dest.size()==0)
			destCod=null;
		else{
			ASNPrimitivesTypesDecoder.addTagAndLength(dest,(byte)(0x76));
			destCod=Conversiones.convertirListaArray(dest);
			dest.clear();
		}
		return destCod;       

	}



	public byte[] encodeConNumeroDeMensaje (int numMensaje){
		return CabeceraMensaje.anadirNumMensajeAMensaje(encode(), numMensaje);                                

	}

	/**
	 * Returns false when a field fails to decode, when a field is absent, or when parsing throws,
	 * for instance on a message shorter than its declared length.
	 */
	public boolean decode (byte[] dest){

		boolean todoOk = false;
		try{          			
			todoOk=decodeASN(dest);
			if(todoOk){
				todoOk=this.comprobarNulos();
			}
		}catch(Exception e){

		}
		return todoOk;
	}

	private boolean decodeASN (byte[] dest){
		boolean todoOk = true;

		int off = 6;
		ArrayList<Integer> offset = new ArrayList<Integer>();
		offset.add(Integer.valueOf(off));

		// The length is read with the cursor at index 6; offsetInicial keeps the cursor position
		// after that read so the loop can compute where the field list ends.
		int longitudMensaje= ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);                                               
		int offsetInicial = offset.get(0).intValue();

		//Copia en Byte[] que usan los decode de VariableEntero
		Byte[] destBytes=new Byte[dest.length];
		for (int i=0;i<dest.length;i++)
			destBytes[i]=Byte.valueOf(dest[i]);

		while (offset.get(0).intValue()<longitudMensaje+offsetInicial){
			todoOk=true;

			byte tag = dest[offset.get(0).intValue()];
			offset.set(0,offset.get(0).intValue()+1);

			switch(tag){
			case ALIAS_TAG:
				todoOk=alias.decode(dest, offset);
				break;
			case FOTO_USUARIO_TAG:
				todoOk=fotoUsuario.decode(dest, offset);
				break;
			case NUM_HABITACION_TAG:
				// The room number decoder takes the boxed Byte copy made above, while the string
				// fields read the raw byte array.
				todoOk=numHabitacion.decode(destBytes, offset);
				break;
			case NOMBRE_TAG:
				todoOk=nombre.decode(dest, offset);
				break;
			case APELLIDOS_TAG:
				todoOk=apellidos.decode(dest, offset);
				break;
			case FECHA_ENTRADA_TAG:
				todoOk=fechaEntrada.decode(dest, offset);
				break;
			case FECHA_SALIDA_TAG:
				todoOk=fechaSalida.decode(dest, offset);
				break;
			// Tags that match no field are skipped, so extra entries in the message do not stop
			// decoding.
			default:
				ASNPrimitivesTypesDecoder.bypassTag(dest, offset);


			}

			if (!todoOk)
				break;

		}

		return todoOk;
	}

	private boolean comprobarNulos(){
		/*Se irá comprobando que no está en NULL ninguna variable. Este método
		 * sólo se llama desde decode, tras decodeASN*/
		if (this.alias.getValorString()==null)
			return false;
		if (this.fotoUsuario.getValorString()==null)
			return false;
		// A room number equal to Integer.MIN_VALUE counts as missing, so a message carrying that
		// exact value is rejected just like one without the field.
		if(this.numHabitacion.getValorEntero()==Integer.MIN_VALUE)
			return false;
		if(this.nombre.getValorString()==null)
			return false;
		if(this.apellidos.getValorString()==null)
			return false;
		if (this.fechaEntrada.getValorString()==null)
			return false;
		if (this.fechaSalida.getValorString()==null)
			return false;
		return true;
	}
}
