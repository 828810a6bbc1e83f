/*
 * Packs a room id, a user id and a room entry password into a tagged byte message and reads them
 * back. encode writes the three fields and wraps them under an outer tag and length, or returns
 * null when nothing was written. decode parses from index 6, dispatching on each tag, and succeeds
 * only if all three fields hold values.
 */
package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import java.util.ArrayList;

public class PdaSrvDameDatosSalaHtml {
	
	/**
	 * Tags identify fields only within this message. The room id tag here equals the profile-type
	 * tag of PdaSrvDameDatosPropiosDePerfil.
	 */
	private final byte ID_SALA_TAG = -121;
	private final byte ID_USUARIO_TAG = -125;
	private final byte PASS_ENTRADA_A_SALA_TAG = -119;
	
	private VariableEntero idSala;
	private VariableEntero idUsuario;
	private VariableString passDeEntradaASala;
	
	public PdaSrvDameDatosSalaHtml(){
		idSala = new VariableEntero();
		idUsuario = new VariableEntero();
		this.passDeEntradaASala = new VariableString(); 
	}
	
	public PdaSrvDameDatosSalaHtml(int pIdSala,int pIdUsuario,String pPassDeEntradaASala){
		idSala = new VariableEntero();
		idUsuario = new VariableEntero();
		this.passDeEntradaASala = new VariableString(); 
		this.idSala.setValorEntero(pIdSala);
		this.idUsuario.setValorEntero(pIdUsuario);
		this.passDeEntradaASala.setValorString(pPassDeEntradaASala);
	}

	public int getIdSala(){
		return idSala.getValorEntero();
	}
	
	public int getIdUsuario(){
		return idUsuario.getValorEntero();
	}
	
	public String getPassDeEntradaASala(){
		return passDeEntradaASala.getValorString();
	}
	
	public byte[] encode(){
		ArrayList<Byte> dest = new ArrayList<Byte>();
		idSala.encode(dest, ID_SALA_TAG);
		idUsuario.encode(dest, ID_USUARIO_TAG);
		passDeEntradaASala.encode(dest, PASS_ENTRADA_A_SALA_TAG);
		byte[] destCod;
		if (dest.size() == 0){
			destCod = null;
		}
		else{
			ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte)-5);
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
		// The cursor must stay inside the length window read at index 6. Each branch's decode call
		// advances it, and a false result ends the loop with that failure.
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
			else if(tag == PASS_ENTRADA_A_SALA_TAG){
				// The string field decodes from the original byte[], while the integer fields
				// decode from the boxed copy.
				todoOk = passDeEntradaASala.decode(dest,offset);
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
	 * A message that lacks the password fails here even when decodeASN itself returned true.
	 */
	private boolean comprobarNulos(){
		return (idSala.getValorEntero() != Integer.MIN_VALUE &&
				idUsuario.getValorEntero() != Integer.MIN_VALUE &&
				passDeEntradaASala.getValorString() != null);
	}
	
	

}
