/*
 * Builds and parses a search for rooms by a key string, limited to a range of room ids and
 * carrying the caller's position and app type. The request has seven tagged fields, six integers
 * and one string. encode() writes them under their context tags and wraps them under 0x7B.
 * decode() walks the tags from a shared offset, then requires all seven fields to be set.
 * getTipoAppSpot turns the stored integer back into an Enumerados.TipoAppSpotlinker value.
 */
package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import elbeTia.Enumerados;

import java.util.ArrayList;

public class PdaSrvBuscarSalasPorClave {

	private final byte ID_USUARIO_TAG = (byte)0x80;
	private final byte TIPO_APP_SPOT_TAG = (byte)0x89;
	private final byte CLAVE_BUSQ_TAG = (byte)0x81;
	private final byte ID_SALA_COTA_MIN_TAG = (byte)0x8D;
	private final byte ID_SALA_COTA_MAX_TAG = (byte)0x8C;
	private final byte LONGITUD_TAG = (byte)0x82;
	private final byte LATITUD_TAG = (byte)0x83;

	private VariableEntero idUsuario;
	private VariableEntero tipoAppSpot;
	private VariableString claveBusq;
	private VariableEntero idSalaCotaMin;
	private VariableEntero idSalaCotaMax;
	private VariableEntero longitud;
	private VariableEntero latitud;
	
	public PdaSrvBuscarSalasPorClave() {

		idUsuario = new VariableEntero();
		tipoAppSpot = new VariableEntero();
		claveBusq = new VariableString();
		idSalaCotaMin = new VariableEntero();
		idSalaCotaMax = new VariableEntero();
		longitud = new VariableEntero();
		latitud = new VariableEntero();
	}

	/**
	 * Fills all seven fields. pTipoAppSpot must not be null, because its valor is read directly.
	 */
	public PdaSrvBuscarSalasPorClave(int pIdUsuario,
			Enumerados.TipoAppSpotlinker pTipoAppSpot, String pClaveBusq,
			int pIdSalaCotaMin, int pIdSalaCotaMax, int pLongitud,
			int pLatitud) {

		idUsuario = new VariableEntero();
		tipoAppSpot = new VariableEntero();
		claveBusq = new VariableString();
		idSalaCotaMin = new VariableEntero();
		idSalaCotaMax = new VariableEntero();
		longitud = new VariableEntero();
		latitud = new VariableEntero();

		idUsuario.setValorEntero(pIdUsuario);
		tipoAppSpot.setValorEntero(pTipoAppSpot.valor);
		claveBusq.setValorString(pClaveBusq);
		idSalaCotaMin.setValorEntero(pIdSalaCotaMin);
		idSalaCotaMax.setValorEntero(pIdSalaCotaMax);
		longitud.setValorEntero(pLongitud);
		latitud.setValorEntero(pLatitud);
	}
	
	public int getIdUsuario()
	  {
	      return idUsuario.getValorEntero();
	  }
	  
	  public String getClaveBusq()
	  {
	      return claveBusq.getValorString();
	  }
	  
	  public int getIdSalaCotaMin()
	  {
	      return idSalaCotaMin.getValorEntero();
	  }
	  
	  public int getIdSalaCotaMax()
	  {
	      return idSalaCotaMax.getValorEntero();
	  }
	  
	  public int getLongitud()
	  {
	      return longitud.getValorEntero();
	  }
	  
	  public int getLatitud()
	  {
	      return latitud.getValorEntero();
	  }
	  
	  /**
	   * The conversion relies on TipoAppSpotlinker.get. What that method returns for an unknown or
	   * unset value is decided there.
	   */
	  public Enumerados.TipoAppSpotlinker getTipoAppSpot()
	  {
	      return Enumerados.TipoAppSpotlinker.get(tipoAppSpot.getValorEntero());
	  }
	
	public byte[] encode(){
		ArrayList<Byte> dest = new ArrayList<Byte>();
		
		idUsuario.encode(dest, ID_USUARIO_TAG);
		tipoAppSpot.encode(dest, TIPO_APP_SPOT_TAG);
		claveBusq.encode(dest, CLAVE_BUSQ_TAG);
		idSalaCotaMin.encode(dest, ID_SALA_COTA_MIN_TAG);
		idSalaCotaMax.encode(dest, ID_SALA_COTA_MAX_TAG);
		longitud.encode(dest, LONGITUD_TAG);
		latitud.encode(dest, LATITUD_TAG);
		byte[] destCod;
		// An empty list gives null instead of an array.
		if(dest.size()==0){
			destCod = null;
		} else {
			// The fields are wrapped using 0x7B as the message tag, then copied into a byte array.
			ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte)0x7B);
			destCod = Conversiones.convertirListaArray(dest);
			dest.clear();
		}
		
		return destCod;
	}
	
	public byte[] encodeConNumeroDeMensaje(int numMensaje){
		return CabeceraMensaje.anadirNumMensajeAMensaje(encode(), numMensaje);
	}
	
	private boolean decodeASN(byte[] dest) {

		boolean todoOk = true;
		// Parsing begins after the first six bytes. The one-element list holds the offset that
		// decodeBERLenght and every field decoder move forward.
		int off = 6;
		ArrayList<Integer> offset = new ArrayList<Integer>();
		offset.add(off);
		int longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(dest,
				offset);
		// Content starts here. For example, a length of 30 with the offset at 8 means tags are
		// read until offset 38.
		int offsetInicial = offset.get(0);
		// Conversion de "byte[]" a "Byte[]"
		Byte[] dest1 = new Byte[dest.length];
		for (int i = 0; i < dest.length; i++) {
			dest1[i] = dest[i];
		}

		while (todoOk && offset.get(0) < longitudMensaje + offsetInicial) {
			todoOk = true;
			byte tag = dest[offset.get(0)];
			offset.set(0, offset.get(0) + 1);
			// The tag constants are final fields with constant initializers. That makes them
			// constant expressions, which is why they can be used as case labels for the byte
			// switch.
			switch (tag) {
			case ID_USUARIO_TAG:
				todoOk = idUsuario.decode(dest1, offset);
				break;
			case TIPO_APP_SPOT_TAG:
				todoOk = tipoAppSpot.decode(dest1, offset);
				break;
			case CLAVE_BUSQ_TAG:
				// The string field reads the raw byte[], while the integer fields read the boxed
				// copy.
				todoOk = claveBusq.decode(dest, offset);
				break;
			case ID_SALA_COTA_MIN_TAG:
				todoOk = idSalaCotaMin.decode(dest1, offset);
				break;
			case ID_SALA_COTA_MAX_TAG:
				todoOk = idSalaCotaMax.decode(dest1, offset);
				break;
			case LONGITUD_TAG:
				todoOk = longitud.decode(dest1, offset);
				break;
			case LATITUD_TAG:
				todoOk = latitud.decode(dest1, offset);
				break;
			default:
				ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
			}
		}
		return todoOk;
	}
	
	/**
	 * Any exception during parsing, such as reading past the end of a truncated frame, is
	 * swallowed, and the method returns false.
	 */
	public boolean decode(byte[] dest) {

		boolean todoOk = false;
		try {
			todoOk = decodeASN(dest);
			if (todoOk) {
				todoOk = comprobarNulos();
			}
		} catch (Exception e) {
			// Lo mismo: error en la trama o codificacion/decodificacion
		}
		return todoOk;
	}
	
	private boolean comprobarNulos() {

		// All seven fields are required. A missing tag leaves its field null or Integer.MIN_VALUE,
		// and the whole decode fails.
		return (idUsuario.getValorEntero() != Integer.MIN_VALUE
				&& tipoAppSpot.getValorEntero() != Integer.MIN_VALUE
				&& claveBusq.getValorString() != null
				&& idSalaCotaMin.getValorEntero() != Integer.MIN_VALUE
				&& idSalaCotaMax.getValorEntero() != Integer.MIN_VALUE
				&& longitud.getValorEntero() != Integer.MIN_VALUE
				&& latitud.getValorEntero() != Integer.MIN_VALUE);
	}
}
