/*
 * Builds and parses the request for users checked in to a room, which carries a user id, a
 * password, a room id and a minimum and maximum room number as tagged ASN fields. encode is
 * private, so callers reach it only through encodeConNumeroDeMensaje, which adds a message number
 * to the bytes wrapped under outer tag 118. decode reads the field list after the length at
 * position 6 and dispatches each tag through a switch. It succeeds only if parsing finished and
 * all five fields left their null markers.
 */
package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import java.util.ArrayList;

public class PdaSrvDameUsuariosConCheckin {
	
/**
 * Tags written before each field; decodeASN matches incoming tags against these same constants, so
 * changing one changes the wire format in both directions.
 */
private final byte ID_USUARIO_TAG = (byte) 0x82;
private final byte PASS_TAG = (byte) 0x87;
private final byte ID_SALA_TAG = (byte) 0x8A;
private final byte NUM_HABITACION_MIN_TAG = (byte) 0x84;
private final byte NUM_HABITACION_MAX_TAG = (byte) 0x8D;

	private VariableEntero idUsuario = new VariableEntero();
	private VariableString pass = new VariableString();
	private VariableEntero idSala = new VariableEntero();
	private VariableEntero numHabitacionMin = new VariableEntero();
	private VariableEntero numHabitacionMax = new VariableEntero();
	
	public PdaSrvDameUsuariosConCheckin() {}

	public PdaSrvDameUsuariosConCheckin(int pIdUsuario, String pPass, int pIdSala, int pNumHabitacionMin,
			int pNumHabitacionMax) {
		idUsuario.setValorEntero(pIdUsuario);
		pass.setValorString(pPass);
		idSala.setValorEntero(pIdSala);
		numHabitacionMin.setValorEntero(pNumHabitacionMin);
		numHabitacionMax.setValorEntero(pNumHabitacionMax);
	}

	public int getIdUsuario() {
		return idUsuario.getValorEntero();
	}

	public String getPassUsuario() {
		return pass.getValorString();
	}

	public int getIdSala() {
		return idSala.getValorEntero();
	}

	public int getNumHabitacionMin() {
		return numHabitacionMin.getValorEntero();
	}
	
	public int getNumHabitacionMax() {
		return numHabitacionMax.getValorEntero();
	}
	
	private byte[] encode(){
		
		ArrayList<Byte> dest = new ArrayList<Byte>();
		byte[] destCod;

		idUsuario.encode(dest, ID_USUARIO_TAG);
		pass.encode(dest, PASS_TAG);
		idSala.encode(dest, ID_SALA_TAG);
		numHabitacionMin.encode(dest, NUM_HABITACION_MIN_TAG);
		numHabitacionMax.encode(dest, NUM_HABITACION_MAX_TAG);
								
		if(dest.size()==0){
			destCod=null;
		}else{														
			// Outer tag 118 plus the total length of the fields; if no field wrote any bytes, the
			// method returns null instead.
			ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte) 118);
			destCod = Conversiones.convertirListaArray(dest);			
			dest.clear();
		}
			
		return destCod;		
	}
	
	public byte[] encodeConNumeroDeMensaje(int numMensaje){
		return CabeceraMensaje.anadirNumMensajeAMensaje(encode(),  numMensaje);		
	}
	
	/**
	 * Returns false on an exception, a failed field or a missing value; fields decoded before a
	 * failure keep their values in the holders.
	 */
	public boolean decode(byte[] dest){		
		boolean todoOk = false;
		try{	
			todoOk = decodeASN(dest);
			if(todoOk){
				todoOk = comprobarNulos();
			}
		}catch(Exception e){
		}
		return todoOk;
	}
	
	private boolean decodeASN(byte[] dest){
		boolean todoOk = true;
		ArrayList<Integer> offset = new ArrayList<Integer>();
		offset.add(6);//La longitud del mensaje comienza en la posición 6
		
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
		
		// Each pass reads one tag byte and hands the cursor, now on that field's length, to the
		// matching decoder, until it reaches offsetInicial + longitudMensaje.
		while(offset.get(0)<(longitudMensaje+offsetInicial)){
			todoOk = true;
			tag = dest[offset.get(0)];
			offset.set(0, offset.get(0)+1);//Pasamos al siguiente carácter --> La longitud del parámetro
			//Comparamos el elemento decodificado con cada uno de los posibles tags
			
			switch(tag){
				case ID_USUARIO_TAG: 		todoOk = idUsuario.decode(destBoxed, offset); 			 break;
				// The password decodes from the raw array and the integers from the boxed copy,
				// matching the two decoder signatures.
				case PASS_TAG:				todoOk = pass.decode(dest, offset);						 break;
				case ID_SALA_TAG:			todoOk = idSala.decode(destBoxed, offset);				 break;
				case NUM_HABITACION_MIN_TAG:todoOk = numHabitacionMin.decode(destBoxed, offset);	 break;
				case NUM_HABITACION_MAX_TAG:todoOk = numHabitacionMax.decode(destBoxed, offset);	 break;
				// Unrecognised tags are skipped along with their value, so extra fields do not
				// stop the parse.
				default: ASNPrimitivesTypesDecoder.bypassTag(dest, offset);			 break;
			}
			if(!todoOk){
				break;
			}
		}//EO While
		return todoOk;
	}
	
	
	
	/**
	 * Integer.MIN_VALUE for numbers and null for the password mark a field that never decoded, so
	 * an absent field, range bounds included, fails the request.
	 */
	private boolean comprobarNulos(){
		boolean todoOk = true;
		/**
		 * Los datos del objeto se marcan a valores "nulos" cuando no se produce un decode correcto del campo ASN
		 */
	
		if(idUsuario.getValorEntero()==Integer.MIN_VALUE ||
		   pass.getValorString()       == null			 || 
		   idSala.getValorEntero()     ==Integer.MIN_VALUE ||
		   numHabitacionMin.getValorEntero()==Integer.MIN_VALUE ||
		   numHabitacionMax.getValorEntero()==Integer.MIN_VALUE
		   ){
			todoOk = false;
		}
		
		return todoOk;
	}
}
