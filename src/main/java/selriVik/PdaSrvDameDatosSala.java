/*
 * Packs a room id, a user id and a room-availability flag into a tagged byte message and reads
 * them back through the same encode, decodeASN and comprobarNulos path as the other message
 * classes. The flag travels as the integer 1 or 0. decode requires only the two ids, so a message
 * without the flag still decodes.
 */
package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;

import java.util.ArrayList;

public class PdaSrvDameDatosSala {
	
	/**
	 * Tag values are local to this message: -127 marks the user id here but the password in
	 * PdaSrvDameDatosPropiosDePerfil.
	 */
	private final byte ID_SALA_TAG = -128;
	private final byte ID_USUARIO_TAG = -127;
	private final byte ESTA_SALA_DISPONIBLE_TAG = -123;
	
	private VariableEntero idSala;
	private VariableEntero idUsuario;
	private VariableEntero estaSalaDisponible;
	
	public PdaSrvDameDatosSala(){
		idSala = new VariableEntero();
		idUsuario = new VariableEntero();
		this.estaSalaDisponible = new VariableEntero(); 
	}
	
	public PdaSrvDameDatosSala(int pIdSala,int pIdUsuario,boolean pEstaSalaDisp){
		idSala = new VariableEntero();
		idUsuario = new VariableEntero();
		this.estaSalaDisponible = new VariableEntero(); 
		this.idSala.setValorEntero(pIdSala);
		this.idUsuario.setValorEntero(pIdUsuario);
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
	
	/**
	 * Only the value 1 reads as available. Every other value gives false, including 0 and the
	 * Integer.MIN_VALUE that comprobarNulos treats as missing.
	 */
	public boolean getEstaSalaDisponible(){
		return (estaSalaDisponible.getValorEntero() == 1);
	}
	
	public byte[] encode(){
		ArrayList<Byte> dest = new ArrayList<Byte>();
		idSala.encode(dest, ID_SALA_TAG);
		idUsuario.encode(dest, ID_USUARIO_TAG);
		estaSalaDisponible.encode(dest, ESTA_SALA_DISPONIBLE_TAG);
		byte[] destCod;
		if (dest.size() == 0){
			destCod = null;
		}
		else{
			ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte)-88);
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
		// Integer fields are decoded from this boxed Byte[] copy, while tags are read from the
		// original array. Both hold the same bytes.
		Byte[] destCopia = new Byte[dest.length];
		for (int i = 0; i< dest.length; i++){
			destCopia[i] = dest[i];
		}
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
			else if(tag == ESTA_SALA_DISPONIBLE_TAG){
				todoOk = estaSalaDisponible.decode(destCopia,offset);
			}
			else{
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
	
	/**
	 * estaSalaDisponible is not checked, so it is optional on decode. Integer.MIN_VALUE in either
	 * id means that id is missing, and the decode fails.
	 */
	private boolean comprobarNulos(){
		return (idSala.getValorEntero() != Integer.MIN_VALUE &&
				idUsuario.getValorEntero() != Integer.MIN_VALUE);
	}
	
	


}
