/*
 * Carries one detailed request record (requester, room, text, type, state, replies, department and
 * the assigned staff member) between a typed object and a tagged BER byte message. Values are set
 * through the full constructor or modificarDatos, written by encodeConNumeroDeMensaje, and read
 * back by decode, which fills the same fields in place. Each field lives in a VariableEntero or
 * VariableString wrapper, and both encoding and decoding go through those wrappers with the tag
 * constants below. decode accepts a message only if every field ended up with a value, so a sender
 * must fill all twenty fields.
 */
package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import elbeTia.Enumerados;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SrvPdaPeticionesStaffDetallada 
{
	/**
	 * Context tags that identify each field on the wire; encode and decodeASN must use the same
	 * byte for a field, and the tags must stay distinct for the switch to compile.
	 */
	private final byte ID_PETICION_TAG		        = (byte)0x85;
	private final byte ALIAS_TAG		            = (byte)0x84;
	private final byte FOTO_USUARIO_TAG		        = (byte)0x82;
	private final byte FECHA_TAG		            = (byte)0x83;
	private final byte NUM_HABITACION_TAG		    = (byte)0x81;
	private final byte NOMBRE_TAG		            = (byte)0x88;
	private final byte APELLIDOS_TAG		        = (byte)0x86;
	private final byte PETICION_TAG		            = (byte)0x87;
	private final byte TIPO_PETICION_TAG		    = (byte)0x89;
	private final byte ESTADO_PETICION_TAG		    = (byte)0x8E;
	private final byte RESPUESTAS_TAG		        = (byte)0x8A;
	private final byte ID_DEPARTAMENTO_TAG		    = (byte)0x8C;
	private final byte DEPARTAMENTO_TAG		        = (byte)0x8D;
	private final byte GESTIONADA_POR_MI_TAG		= (byte)0x9A;
	private final byte TIENE_CHECKIN_TAG		    = (byte)0x9D;
	private final byte ID_SALA_TAG		            = (byte)0x94;
	private final byte ALIAS_STAFF_TAG              = (byte)0x92;
	private final byte NOMBRE_STAFF_TAG             = (byte)0x93;
	private final byte APELLIDOS_STAFF_TAG          = (byte)0x95;
	private final byte FOTO_STAFF_TAG               = (byte)0x96;

	
	
	/**
	 * Integer and text wrappers; comprobarNulos treats Integer.MIN_VALUE or a null string as a
	 * missing value after decoding.
	 */
	private VariableEntero idPeticion ;
	private VariableString alias ;
	private VariableString fotoUsuario ;
	private VariableString fecha ;
	private VariableEntero numHabitacion ;
	private VariableString nombre ;
	private VariableString apellidos ;
	private VariableString peticion ;
	private VariableEntero tipoPeticion ;
	private VariableEntero estadoPeticion;
	private VariableString respuestas ;
	private VariableEntero idDepartamento ;
	private VariableString departamento ;
	private VariableEntero gestionadaPorMi ;
	private VariableEntero tieneCheckin ;
	private VariableEntero idSala ;
	private VariableString aliasStaff;
	private VariableString nombreStaff;
	private VariableString apellidosStaff;
	private VariableString fotoStaff;
	
	/**
	 * Builds empty wrappers so decode can fill them; every other method assumes these objects
	 * exist.
	 */
	public SrvPdaPeticionesStaffDetallada() 
	{
		this.idPeticion = new VariableEntero() ;
		this.alias = new VariableString() ;
		this.fotoUsuario = new VariableString() ;
		this.fecha = new VariableString() ;
		this.numHabitacion = new VariableEntero() ;
		this.nombre = new VariableString() ;
		this.apellidos = new VariableString() ;
		this.peticion = new VariableString() ;
		this.tipoPeticion = new VariableEntero() ;
		this.estadoPeticion = new VariableEntero() ;
		this.respuestas = new VariableString() ;
		this.idDepartamento = new VariableEntero() ;
		this.departamento = new VariableString();
		this.gestionadaPorMi = new VariableEntero();
		this.tieneCheckin = new VariableEntero();
		this.idSala = new VariableEntero();
		this.aliasStaff = new VariableString();
		this.nombreStaff = new VariableString();
		this.apellidosStaff = new VariableString();
		this.fotoStaff = new VariableString();
	}
	
	
	public SrvPdaPeticionesStaffDetallada(int pIdPeticion, String pAlias, String pFotoUsuario, Date pFecha,	int pNumHabitacion, String pNombre, String pApellidos, String pPeticion, int pTipoPeticion, 
			 int pEstadoPeticion, String pRespuestas, int pIdDepartamento, String pDepartamento, boolean pGestionadaPorMi, boolean pTieneCheckin, int pIdSala,
			 String pAliasStaff, String pNombreStaff, String pApellidosStaff, String pFotoStaff)
	{

		// Runs the no-argument constructor first so the wrappers exist before their values are
		// set.
		this();
		this.idPeticion.setValorEntero(pIdPeticion);
		this.alias.setValorString(pAlias);
		this.fotoUsuario.setValorString(pFotoUsuario);
		// The date is held as text and converted back by getFecha, so its pattern must match the
		// one getFecha parses.
		this.fecha.setValorString(Conversiones.convertirFechaAStringConHora(pFecha));
		this.numHabitacion.setValorEntero(pNumHabitacion);
		this.nombre.setValorString(pNombre);
		this.apellidos.setValorString(pApellidos);
		this.peticion.setValorString(pPeticion);
		this.tipoPeticion.setValorEntero(pTipoPeticion);
		this.estadoPeticion.setValorEntero(pEstadoPeticion);
		this.respuestas.setValorString(pRespuestas);
		this.idDepartamento.setValorEntero(pIdDepartamento);
		this.departamento.setValorString(pDepartamento);
		// Booleans travel as integers, 1 for true and 0 for false.
		this.gestionadaPorMi.setValorEntero(pGestionadaPorMi?1:0);
		this.tieneCheckin.setValorEntero(pTieneCheckin?1:0);
		this.idSala.setValorEntero(pIdSala);
		this.aliasStaff.setValorString(pAliasStaff);
		this.nombreStaff.setValorString(pNombreStaff);
		this.apellidosStaff.setValorString(pApellidosStaff);
		this.fotoStaff.setValorString(pFotoStaff);

	}	
	/**
	 * Widens the stored int to long.
	 */
	public long getIdPeticion() {
		return this.idPeticion.getValorEntero();
	}

	public String getAlias() {
		return this.alias.getValorString();
	}

	public String getFotoUsuario()
	{
		return this.fotoUsuario.getValorString();
	}
	/**
	 * Parses the stored text with the pattern day/month/year hours:minutes:seconds; if parsing
	 * fails, the stack trace is printed and the current time is returned instead of an error.
	 */
	public Date getFecha() 
	{
		SimpleDateFormat formatoDelTexto = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		Date f = new Date();
		try 
		{
			f = formatoDelTexto.parse(this.fecha.getValorString());
		} 
		catch (ParseException e) 
		{
			e.printStackTrace();
		}

		return f;
	}

	public int getNumHabitacion() 
	{
		return this.numHabitacion.getValorEntero();
	}

	public String getNombre() 
	{
		return this.nombre.getValorString();
	}

	public String getApellidos() 
	{
		return this.apellidos.getValorString();
	}

	public String getPeticion() 
	{
		return this.peticion.getValorString();
	}

	/**
	 * Maps the stored code to the enum; if the lookup throws, the result stays PETICION.
	 */
	public Enumerados.TipoPeticion getTipoPeticion() 
	{
		Enumerados.TipoPeticion t = Enumerados.TipoPeticion.PETICION;
		
		try
		{
			t = Enumerados.TipoPeticion.get(this.tipoPeticion.getValorEntero());
		}
		catch (Exception e)
		{
			
		}
		
		return t;
	}
	
	/**
	 * Maps the stored code to the enum; if the lookup throws, the result stays ABIERTO.
	 */
	public Enumerados.EstadoPeticion getEstadoPeticion() 
	{
		Enumerados.EstadoPeticion t = Enumerados.EstadoPeticion.ABIERTO;
		
		try
		{
			t = Enumerados.EstadoPeticion.get(this.estadoPeticion.getValorEntero());
		}
		catch (Exception e)
		{
			
		}
		
		return t;
	}

	public String getRespuestas() 
	{
		return this.respuestas.getValorString();
	}

	public int getIdDepartamento()
	{
		return this.idDepartamento.getValorEntero();
	}

	public String getDepartamento()
	{
		return this.departamento.getValorString();
	}

	/**
	 * True only for exactly 1, so a decoded 2 or -1 reads as false.
	 */
	public boolean getGestionadaPorMi() 
	{
		return (this.gestionadaPorMi.getValorEntero() == 1);
	}
	
	public boolean getTieneCheckin() 
	{
		return (this.tieneCheckin.getValorEntero() == 1);
	}
	
	public int getIdSala() {
		return this.idSala.getValorEntero();
	}

	public String getAliasStaff() {
		return this.aliasStaff.getValorString();
	}

	public String getNombreStaff() {
		return this.nombreStaff.getValorString();
	}
	
	public String getApellidosStaff() {
		return this.apellidosStaff.getValorString();
	}
	
	public String getFotoStaff() {
		return this.fotoStaff.getValorString();
	}
	
	/**
	 * Overwrites every field in place, in the same way as the full constructor, so one instance
	 * can be reused for several messages.
	 */
	public void modificarDatos(int pIdPeticion, String pAlias, String pFotoUsuario, Date pFecha, int pNumHabitacion, String pNombre, String pApellidos, String pPeticion, int pTipoPeticion, 
							   int pEstadoPeticion, String pRespuestas, int pIdDepartamento, String pDepartamento, boolean pGestionadaPorMi, boolean pTieneCheckin, int pIdSala,
							   String  pAliasStaff, String pNombreStaff, String pApellidosStaff, String pFotoStaff)
	{
		this.idPeticion.setValorEntero(pIdPeticion);
		this.alias.setValorString(pAlias);
		this.fotoUsuario.setValorString(pFotoUsuario);
		this.fecha.setValorString(Conversiones.convertirFechaAStringConHora(pFecha));
		this.numHabitacion.setValorEntero(pNumHabitacion);
		this.nombre.setValorString(pNombre);
		this.apellidos.setValorString(pApellidos);
		this.peticion.setValorString(pPeticion);
		this.tipoPeticion.setValorEntero(pTipoPeticion);
		this.estadoPeticion.setValorEntero(pEstadoPeticion);
		this.respuestas.setValorString(pRespuestas);
		this.idDepartamento.setValorEntero(pIdDepartamento);
		this.departamento.setValorString(pDepartamento);
		this.gestionadaPorMi.setValorEntero(pGestionadaPorMi?1:0);
		this.tieneCheckin.setValorEntero(pTieneCheckin?1:0);
		this.idSala.setValorEntero(pIdSala);
		this.aliasStaff.setValorString(pAliasStaff);
		this.nombreStaff.setValorString(pNombreStaff);
		this.apellidosStaff.setValorString(pApellidosStaff);
		this.fotoStaff.setValorString(pFotoStaff);
		
	}
	
	
	/**
	 * Appends each field as a tag-length-value element into one byte list. The list is then
	 * wrapped under an outer tag and length. If nothing was written, it returns null.
	 */
	private byte[] encode() 
	{
		byte[] destCod;
		ArrayList<Byte> dest = new ArrayList<Byte>() ;
		
		this.idPeticion.encode(dest,ID_PETICION_TAG);
		this.alias.encode(dest,ALIAS_TAG);
		this.fotoUsuario.encode(dest,FOTO_USUARIO_TAG);
		this.fecha.encode(dest,FECHA_TAG);
		this.numHabitacion.encode(dest,NUM_HABITACION_TAG);
		this.nombre.encode(dest,NOMBRE_TAG);
		this.apellidos.encode(dest,APELLIDOS_TAG);
		this.peticion.encode(dest,PETICION_TAG);
		this.tipoPeticion.encode(dest,TIPO_PETICION_TAG);
		this.estadoPeticion.encode(dest,ESTADO_PETICION_TAG);
		this.respuestas.encode(dest,RESPUESTAS_TAG);
		this.idDepartamento.encode(dest,ID_DEPARTAMENTO_TAG);
		this.departamento.encode(dest,DEPARTAMENTO_TAG);
		this.gestionadaPorMi.encode(dest,GESTIONADA_POR_MI_TAG);
		this.tieneCheckin.encode(dest,TIENE_CHECKIN_TAG);
		this.idSala.encode(dest,ID_SALA_TAG);
		this.aliasStaff.encode(dest,ALIAS_STAFF_TAG);
		this.nombreStaff.encode(dest,NOMBRE_STAFF_TAG);
		this.apellidosStaff.encode(dest, APELLIDOS_STAFF_TAG);
		this.fotoStaff.encode(dest, FOTO_STAFF_TAG);

		if (dest.size() == 0)
			destCod = null;
		else 
		{
			// Prepends the outer tag and the total length so that decodeASN can read the length
			// and know where the fields end.
			ASNPrimitivesTypesDecoder.addTagAndLength(dest,(byte)0x6E);
			destCod = Conversiones.convertirListaArray(dest);
			dest.clear();
		}
		
		return destCod;
	}
	
	
	/**
	 * Prefixes the encoded body with a message number; the body may be null if encode wrote
	 * nothing.
	 */
	public byte[] encodeConNumeroDeMensaje(int numMensaje) 
	{
		return CabeceraMensaje.anadirNumMensajeAMensaje(this.encode(), numMensaje);
	}
	
	
	/**
	 * Returns true only when parsing succeeds and every field has a value; any exception counts as
	 * failure. Fields decoded before a failure keep their new values.
	 */
	public boolean decode(byte[] dest)
	{
		boolean todoOk = false;
		
		try
		{
			todoOk = decodeASN(dest);
			if (todoOk) todoOk = comprobarNulos();
		}
		catch (Exception e)
		{ }
		
		
		return todoOk;
	}
	
	/**
	 * Walks the fields one tag at a time and lets each wrapper consume its own length and value.
	 */
	private boolean decodeASN(byte[] dest) 
	{
		boolean todoOk=true;
		
		// Reading starts at byte 6, so the first six bytes are skipped before the BER length is
		// read.
		int off=6 ;
		// The cursor sits in a one-element list so that the decoders called below can advance it
		// and the loop sees the new position.
		ArrayList<Integer> offset = new ArrayList<Integer>(); offset.add(off);
		int longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);
		// Start of the field area; fields end at offsetInicial + longitudMensaje, e.g. start 8
		// with length 120 stops at 128.
		int offsetInicial = offset.get(0);
		byte tag ;

		//conversión de byte[] a Byte[]
		Byte[] dest1 = new Byte[dest.length];
		// Integer wrappers decode from this boxed copy, while string wrappers read the original
		// array.
		for (int i=0 ; i<dest.length ; i++) dest1[i]=dest[i];
		
		while(offset.get(0) < longitudMensaje+offsetInicial) 
		{
			// Reset for each field, so an unknown tag that is skipped does not keep an earlier
			// failure.
			todoOk = true;
			tag=dest[offset.get(0)] ; offset.set(0,offset.get(0)+1);//leo el tag
			switch(tag) 
			{
				case ID_PETICION_TAG: 
					todoOk = this.idPeticion.decode(dest1, offset);
					break;
				case ALIAS_TAG: 
					todoOk = this.alias.decode(dest, offset);
					break;
				case FOTO_USUARIO_TAG:
					todoOk = this.fotoUsuario.decode(dest, offset);
					break;
				case FECHA_TAG: 
					todoOk = this.fecha.decode(dest, offset);
					break;
				case NUM_HABITACION_TAG: 
					todoOk = this.numHabitacion.decode(dest1, offset);
					break;
				case NOMBRE_TAG: 
					todoOk = this.nombre.decode(dest, offset);
					break;	
				case APELLIDOS_TAG: 
					todoOk = this.apellidos.decode(dest, offset);
					break;
				case PETICION_TAG: 
					todoOk = this.peticion.decode(dest, offset);
					break;
				case TIPO_PETICION_TAG: 
					todoOk = this.tipoPeticion.decode(dest1, offset);
					break;
				case ESTADO_PETICION_TAG: 
					todoOk = this.estadoPeticion.decode(dest1, offset);
					break;
				case RESPUESTAS_TAG: 
					todoOk = this.respuestas.decode(dest, offset);
					break;
				case ID_DEPARTAMENTO_TAG: 
					todoOk = this.idDepartamento.decode(dest1, offset);
					break;
				case DEPARTAMENTO_TAG: 
					todoOk = this.departamento.decode(dest, offset);
					break;	
				case GESTIONADA_POR_MI_TAG:
					todoOk = this.gestionadaPorMi.decode(dest1, offset);
					break;
				case TIENE_CHECKIN_TAG:
					todoOk = this.tieneCheckin.decode(dest1, offset);
					break;
				case ID_SALA_TAG:
					todoOk = this.idSala.decode(dest1, offset);
					break;
				case ALIAS_STAFF_TAG:
					todoOk = this.aliasStaff.decode(dest, offset);
					break;
				case NOMBRE_STAFF_TAG: 
					todoOk = this.nombreStaff.decode(dest, offset);
					break;
				case APELLIDOS_STAFF_TAG:
					todoOk = this.apellidosStaff.decode(dest, offset);
					break;
				case FOTO_STAFF_TAG:
					todoOk = this.fotoStaff.decode(dest, offset);
					break;
				// Unknown tags are skipped, which lets messages carry extra fields without
				// failing.
				default:
					ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
					break;
			}
			// Stops at the first field that fails to decode, and returns false.
			if (!todoOk)break;
		}
		return todoOk;
	}
	
	/**
	 * Integer.MIN_VALUE marks an integer that was never set, and null marks a missing string, so a
	 * message without any field is rejected.
	 */
	private boolean comprobarNulos()
	{
		
		return (this.idPeticion.getValorEntero() != Integer.MIN_VALUE &&
				this.alias.getValorString() != null &&
				this.fotoUsuario.getValorString() != null &&
				this.fecha.getValorString() != null &&
				this.numHabitacion.getValorEntero() != Integer.MIN_VALUE &&
				this.nombre.getValorString() != null &&
				this.apellidos.getValorString() != null &&
				this.peticion.getValorString() != null &&
				this.tipoPeticion.getValorEntero() != Integer.MIN_VALUE &&
				this.estadoPeticion.getValorEntero() != Integer.MIN_VALUE &&
				this.respuestas.getValorString() != null &&
				this.idDepartamento.getValorEntero() != Integer.MIN_VALUE &&
				this.departamento.getValorString() != null &&
				this.gestionadaPorMi.getValorEntero() != Integer.MIN_VALUE &&
				this.tieneCheckin.getValorEntero() != Integer.MIN_VALUE &&
				this.idSala.getValorEntero() != Integer.MIN_VALUE && 
				this.aliasStaff.getValorString() != null &&
				this.fotoStaff.getValorString() != null &&
				this.nombreStaff.getValorString() != null &&
				this.apellidosStaff.getValorString() != null
				);
	}
	
}
