/*
 * Carries one point of a room (room id, a Wi-Fi list string, longitude, latitude and a name) to
 * and from a tagged BER byte message. Values are set by the full constructor or inicializar,
 * encode builds the message, and decode fills the same wrappers in place. decode reads from byte 6
 * and keeps track of its position in a one-element list. It accepts the message only when all five
 * fields are present.
 */
package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import java.util.ArrayList;

public class SrvPdaPuntoConWifisDeSalas 
{
	/**
	 * Field tags; they must match between encode and decodeASN, and the decoder does not need them
	 * in any set order.
	 */
	private final byte ID_SALA_TAG		            = (byte)0x80;
	private final byte LIS_WIFIS_TAG		        = (byte)0x8B;
	private final byte LONGITUD_TAG		            = (byte)0x82;
	private final byte LATITUD_TAG      		    = (byte)0x88;
	private final byte NOMBRE_PUNTO_TAG             = (byte)0x8D;

	
	private VariableEntero idSala;
	private VariableString lisWifis;
	/**
	 * Coordinates are stored as integers scaled by 100000; the getters ending in Double undo that
	 * scale.
	 */
	private VariableEntero longitud;
	private VariableEntero latitud;
	private VariableString nombreDelPunto;
	
	public SrvPdaPuntoConWifisDeSalas() 
	{
		this.idSala = new VariableEntero();
		this.lisWifis = new VariableString();
		this.longitud = new VariableEntero();
		this.latitud = new VariableEntero();
		this.nombreDelPunto = new VariableString();
	}
	
	/**
	 * The string given as pMacWifi is stored as the Wi-Fi list value.
	 */
	public SrvPdaPuntoConWifisDeSalas(int pIdSala, String pMacWifi, int pLongitud, int pLatitud, String pNombreDelPunto)
	{
		this();
		this.idSala.setValorEntero(pIdSala);
		this.lisWifis.setValorString(pMacWifi);
		this.longitud.setValorEntero(pLongitud);
		this.latitud.setValorEntero(pLatitud);
		this.nombreDelPunto.setValorString(pNombreDelPunto);
	}
	
	public int getIdSala() 
	{
		return this.idSala.getValorEntero();
	}
	public String getLisWifis() 
	{
		return this.lisWifis.getValorString();
	}
	public int getLongitud() 
	{
		return this.longitud.getValorEntero();
	}
	public int getLatitud() 
	{
		return this.latitud.getValorEntero();
	}
	public Double getLongitudDouble() 
	{
		// Scales back to degrees, e.g. 4041683 gives 40.41683.
		return this.longitud.getValorEntero()/100000.0;
	}
	public Double getLatitudDouble() 
	{
		return this.latitud.getValorEntero()/100000.0;
	}
	
	public String getNombreDelPunto() 
	{
		return this.nombreDelPunto.getValorString();
	}
	
	
	
	/**
	 * Overwrites all five values in place, in the same way as the full constructor.
	 */
	public void inicializar(int pIdSala, String pMacWifi, int pLongitud, int pLatitud, String pNombreDelPunto)
	{
		this.idSala.setValorEntero(pIdSala);
		this.lisWifis.setValorString(pMacWifi);
		this.longitud.setValorEntero(pLongitud);
		this.latitud.setValorEntero(pLatitud);
		this.nombreDelPunto.setValorString(pNombreDelPunto);
	}
	
	/**
	 * Writes the five fields as tag-length-value elements, then wraps them under an outer tag and
	 * length. It returns null if nothing was written.
	 */
	public byte[] encode() 
	{
		byte[] destCod;
		ArrayList<Byte> dest = new ArrayList<Byte>() ;
		
		this.idSala.encode(dest,ID_SALA_TAG);
		this.lisWifis.encode(dest,LIS_WIFIS_TAG);
		this.longitud.encode(dest,LONGITUD_TAG);
		this.latitud.encode(dest,LATITUD_TAG);
		this.nombreDelPunto.encode(dest,NOMBRE_PUNTO_TAG);

		if (dest.size() == 0)
			destCod = null;
		else 
		{
			ASNPrimitivesTypesDecoder.addTagAndLength(dest,(byte)0x62);
			destCod = Conversiones.convertirListaArray(dest);
			dest.clear();
		}
		
		return destCod;
	}
	
	public byte[] encodeConNumeroDeMensaje(int numMensaje) 
	{
		return CabeceraMensaje.anadirNumMensajeAMensaje(this.encode(), numMensaje);
	}
	
	/**
	 * Same walk as in the request record: it skips six bytes, reads the BER length, and dispatches
	 * each tag to its wrapper. Integers decode from the boxed copy and strings from the raw array.
	 * Unknown tags are skipped, and the first failure ends the loop.
	 */
	private boolean decodeASN(byte[] dest) 
	{
		boolean todoOk=true;
		
		int off=6 ;
		ArrayList<Integer> offset = new ArrayList<Integer>(); offset.add(off);
		int longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);
		int offsetInicial = offset.get(0);
		byte tag ;

		//conversión de byte[] a Byte[]
		Byte[] dest1 = new Byte[dest.length];
		for (int i=0 ; i<dest.length ; i++) dest1[i]=dest[i];
		
		while(offset.get(0) < longitudMensaje+offsetInicial) 
		{
			todoOk = true;
			tag=dest[offset.get(0)] ; offset.set(0,offset.get(0)+1);//leo el tag
			switch(tag) 
			{
				case ID_SALA_TAG: 
					todoOk = this.idSala.decode(dest1, offset);
					break;
				case LIS_WIFIS_TAG: 
					todoOk = this.lisWifis.decode(dest, offset);
					break;
				case LONGITUD_TAG:
					todoOk = this.longitud.decode(dest1, offset);
					break;
				case LATITUD_TAG: 
					todoOk = this.latitud.decode(dest1, offset);
					break;
				case NOMBRE_PUNTO_TAG: 
					todoOk = this.nombreDelPunto.decode(dest, offset);
					break;	
				default:
					ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
					break;
			}
			if (!todoOk)break;
		}
		return todoOk;
	}
	
	/**
	 * Any exception, including reading past the end of a short array, turns into a false result.
	 * Fields already decoded keep their values.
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
	 * Rejects the message when any integer is still Integer.MIN_VALUE or any string is null.
	 */
	private boolean comprobarNulos()
	{
		return (this.idSala.getValorEntero() != Integer.MIN_VALUE &&
				this.lisWifis.getValorString() != null &&
				this.longitud.getValorEntero() != Integer.MIN_VALUE &&
				this.latitud.getValorEntero() != Integer.MIN_VALUE &&
				this.nombreDelPunto.getValorString() != null
				);
	}
	
}
