/*
 * Packs a room id, a user id, a maximum room-configuration type and an availability flag into a
 * tagged byte message and reads them back. encode writes the four fields under their tags and
 * wraps them with an outer tag and length, returning null if nothing was written. decode parses
 * from index 6 with decodeASN and accepts the result only if both ids are present, which leaves
 * the configuration type and the flag optional.
 */
package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;

import java.util.ArrayList;

public class PdaSrvDameDatosSalaConId {
	
	
	private final byte ID_SALA_TAG = -123;
	private final byte ID_USUARIO_TAG = -121;
	private final byte TIPO_CONFIG_SALA_MAXIMO = -118;
	private final byte ESTA_SALA_DISPONIBLE_TAG = -127;
	
	private VariableEntero idSala;
	private VariableEntero idUsuario;
	private VariableEntero tipoConfigSalaMaximo;
	private VariableEntero estaSalaDisponible;
	
	public PdaSrvDameDatosSalaConId(){
		idSala = new VariableEntero();
		idUsuario = new VariableEntero();
		this.tipoConfigSalaMaximo = new VariableEntero(); 
		this.estaSalaDisponible = new VariableEntero(); 
	}
	
	public PdaSrvDameDatosSalaConId(int pIdSala,int pIdUsuario,int ptipoConfigSalaMaximo, boolean pEstaSalaDisp){
		idSala = new VariableEntero();
		idUsuario = new VariableEntero();
		this.tipoConfigSalaMaximo = new VariableEntero(); 
		this.estaSalaDisponible = new VariableEntero(); 
		
		this.idSala.setValorEntero(pIdSala);
		this.idUsuario.setValorEntero(pIdUsuario);
		this.tipoConfigSalaMaximo.setValorEntero(ptipoConfigSalaMaximo);
		if(pEstaSalaDisp == true){
			this.estaSalaDisponible.setValorEntero(1); 
		}
		else{
			this.estaSalaDisponible.setValorEntero(0);
		}
	}

	public int getIdSala(){
		return idSala.getValorEntero();
	}
	
	public int getIdUsuario(){
		return idUsuario.getValorEntero();
	}
	
	public boolean getEstaSalaDisponible(){
		return (estaSalaDisponible.getValorEntero() == 1);
	}
	
	/**
	 * Falls back to 4 when the field holds Integer.MIN_VALUE, the value comprobarNulos treats as
	 * missing. Any other value, including 0 or a negative number, is returned unchanged.
	 */
	public int gettipoConfigSalaMaximo(){
		if(this.tipoConfigSalaMaximo.getValorEntero() == Integer.MIN_VALUE){
			return 4;
		}
		else{
			return this.tipoConfigSalaMaximo.getValorEntero();
		}
	}
	
	/**
	 * The output order is room, user, configuration type, flag. Decoding does not rely on this
	 * order because it dispatches on tags.
	 */
	public byte[] encode(){
		ArrayList<Byte> dest = new ArrayList<Byte>();
		idSala.encode(dest, ID_SALA_TAG);
		idUsuario.encode(dest, ID_USUARIO_TAG);
		tipoConfigSalaMaximo.encode(dest, TIPO_CONFIG_SALA_MAXIMO);
		estaSalaDisponible.encode(dest, ESTA_SALA_DISPONIBLE_TAG);
		byte[] destCod;
		if (dest.size() == 0){
			destCod = null;
		}
		else{
			ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte)28);
			destCod = Conversiones.convertirListaArray(dest);
			dest.clear();
		}
		return destCod;
	}
	
	public byte[] encodeConNumeroDeMensaje(int numMensaje){
		return CabeceraMensaje.anadirNumMensajeAMensaje (this.encode(),numMensaje);
	}
	
	private boolean decodeASN(byte[] dest){
		boolean todoOk = true;
		int off = 6;
		ArrayList<Integer> offset = new ArrayList<Integer>();
		offset.add(off);
		int longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(dest,offset);
		
		int offsetInicial = offset.get(0).intValue();
		Byte[] destCopia = new Byte[dest.length];
		for (int i = 0; i< dest.length; i++){
			destCopia[i] = dest[i];
		}
		// The loop ends when the cursor passes the BER length window or when a field decode
		// returns false. For example, if decodeBERLenght leaves the cursor at 7 and reports 12,
		// tags are read starting anywhere from index 7 through 18.
		while (offset.get(0).intValue() < (longitudMensaje + offsetInicial) && todoOk == true){
			todoOk = true;
			byte tag = dest[offset.get(0).intValue()];
			offset.set(0,offset.get(0).intValue()+1);
			if(tag == ID_SALA_TAG){
				todoOk = idSala.decode(destCopia,offset);
			}
			else if(tag == ID_USUARIO_TAG){
				todoOk = idUsuario.decode(destCopia,offset);
			}
			else if(tag == TIPO_CONFIG_SALA_MAXIMO){
				todoOk = tipoConfigSalaMaximo.decode(destCopia,offset);
			}
			else if(tag == ESTA_SALA_DISPONIBLE_TAG){
				todoOk = estaSalaDisponible.decode(destCopia,offset);
			}
			else{
				// bypassTag skips an unknown tag. It must move the cursor past the whole field, or
				// the loop would read that field's contents as tags.
				ASNPrimitivesTypesDecoder.bypassTag(dest,offset);
			}
		}
		return todoOk;
	}
	
	public boolean decode(byte[] dest){
		boolean todoOk = false;
		try{
			todoOk = decodeASN(dest);
			if(todoOk){
				todoOk = comprobarNulos();
			}
		}
		catch (Exception e){}
		return todoOk;
	}
	
	private boolean comprobarNulos(){
		return (idSala.getValorEntero() != Integer.MIN_VALUE &&
				idUsuario.getValorEntero() != Integer.MIN_VALUE);
	}
	
	


}
