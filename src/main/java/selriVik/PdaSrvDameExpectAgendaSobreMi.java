/*
 * Builds and parses a request with six wrapped values: idUsuario, pass, minIdAgenda, maxIdAgenda,
 * tipoConsulta and maxNumUsuarios. encode appends the tagged fields in that order and wraps them
 * with the outer tag 0x50 and a length. encodeConNumeroDeMensaje passes the result to
 * CabeceraMensaje to add a message number. decode parses a received array after a six-byte prefix,
 * dispatching each field by tag. It succeeds only if every one of the six fields was filled.
 */
package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import elbeTia.Enumerados;

import java.util.ArrayList;

public class PdaSrvDameExpectAgendaSobreMi {

	/**
	 * These tag values apply inside this message only. Other messages give PASS_TAG and
	 * ID_USUARIO_TAG different bytes, so an edit here must match whatever produces or reads these
	 * bytes.
	 */
	private final byte ID_USUARIO_TAG = (byte)0x84;
	private final byte PASS_TAG = (byte) 0x87;
	private final byte MIN_ID_AGENDA_TAG = (byte)0x8C;
	private final byte MAX_ID_AGENDA_TAG = (byte)0x82;
	private final byte TIPO_CONSULTA_TAG = (byte)0x89;
	private final byte MAX_NUM_USUARIOS_TAG = (byte)0x8E;
	
	
	private VariableEntero idUsuario;
	private VariableString pass;
	private VariableEntero minIdAgenda;
	private VariableEntero maxIdAgenda;
	private VariableEntero tipoConsulta;
	private VariableEntero maxNumUsuarios;
	
	public PdaSrvDameExpectAgendaSobreMi() {
		idUsuario = new VariableEntero();
		pass = new VariableString();
		minIdAgenda = new VariableEntero();
		maxIdAgenda = new VariableEntero();
		tipoConsulta = new VariableEntero();
		maxNumUsuarios = new VariableEntero();
	}

	public PdaSrvDameExpectAgendaSobreMi(int pIdUsuario, String pPass, int pMinIdAgenda, int pMaxIdAgenda, int pTipoConsulta, int pMaxNumUsuarios) {
		idUsuario = new VariableEntero();
		pass = new VariableString();
		minIdAgenda = new VariableEntero();
		maxIdAgenda = new VariableEntero();
		tipoConsulta = new VariableEntero();
		maxNumUsuarios = new VariableEntero();
	
		idUsuario.setValorEntero(pIdUsuario);
		pass.setValorString(pPass);
		minIdAgenda.setValorEntero(pMinIdAgenda);
		maxIdAgenda.setValorEntero(pMaxIdAgenda);
		tipoConsulta.setValorEntero(pTipoConsulta);
		maxNumUsuarios.setValorEntero(pMaxNumUsuarios);

	}

	public int getIdUsuario(){
		return idUsuario.getValorEntero();
	}
	
	public String getPass(){
		return pass.getValorString();
	}
	
	public int getMinIdAgenda(){
		return minIdAgenda.getValorEntero();
	}

	public int getMaxIdAgenda(){
		return maxIdAgenda.getValorEntero();
	}
	
	public int getTipoConsulta(){
		// If reading the wrapper throws, the getter returns the DESCONOCIDA value from Enumerados
		// instead of propagating the exception.
		int t = Enumerados.TipoConsultaUsuarios.DESCONOCIDA.valor;
		try{
			t = tipoConsulta.getValorEntero();
		}catch(Exception e){
			
		}
		return t;
	}
	
	public int getMaxNumUsuarios(){
		return maxNumUsuarios.getValorEntero();
	}

	/**
	 * Public here, so callers can get the bytes without a message number. It returns null when no
	 * field produced any byte.
	 */
	public byte[] encode(){
		byte[] destCod;
		ArrayList<Byte> dest = new ArrayList<Byte>();

		idUsuario.encode(dest, ID_USUARIO_TAG);
		pass.encode(dest, PASS_TAG);
		minIdAgenda.encode(dest, MIN_ID_AGENDA_TAG);
		maxIdAgenda.encode(dest, MAX_ID_AGENDA_TAG);
		tipoConsulta.encode(dest, TIPO_CONSULTA_TAG);
		maxNumUsuarios.encode(dest, MAX_NUM_USUARIOS_TAG);
		
		
		if(dest.size() == 0) destCod = null;
		else{
			ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte) 0x50);
			destCod = Conversiones.convertirListaArray(dest);
			dest.clear();
		}
		return destCod;
	}
	
	public byte[] encodeConNumeroDeMensaje(int numMensaje){
		byte[] destCod = encode();
		destCod = CabeceraMensaje.anadirNumMensajeAMensaje(destCod, numMensaje);
		return destCod;
	}
	
	/**
	 * Exceptions raised while parsing are caught and leave the result false, so a truncated array
	 * gives false rather than an error.
	 */
	public boolean decode(byte[] dest ){
		boolean todoOk = false;
		try{
			todoOk = decodeASN(dest);
			if(todoOk){
				todoOk = comprobarNulos();
			}
		}
		catch(Exception e){

		}
		return todoOk;
	}

	private boolean decodeASN(byte[] dest){
		boolean todoOk = true;
		byte tag;

		// Reading of the BER length starts at index 6. The one-element list acts as a shared
		// cursor that each decode call advances past the value it reads.
		int off = 1+4+1; //byte identificación del mensaje y numero de mensaje
		
		ArrayList<Integer> offset = new ArrayList<Integer>();
		offset.add(off);
		
		int longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);

		// Fields are read until the cursor reaches offsetInicial plus longitudMensaje. For
		// example, with a length of 20 and the cursor at 8, the loop runs while the cursor is
		// below 28.
		int offsetInicial = offset.get(0);
		// VariableEntero.decode needs a boxed Byte[] copy, while VariableString.decode takes the
		// original byte[].
		Byte[] destBytes = new Byte[dest.length];
		for(int i=0; i< dest.length; i++){
			destBytes[i] = dest[i];
		}
		
		while((offset.get(0) < (longitudMensaje +offsetInicial)) ){
			
			todoOk = true;
			tag = dest[offset.get(0)];
			offset.set(0, offset.get(0) + 1);					

			// This if-else chain picks the matching wrapper for each tag. Every tag constant is
			// distinct, so at most one branch runs per field.
			if(tag == ID_USUARIO_TAG){
				todoOk = idUsuario.decode(destBytes, offset);
			}
			else if(tag == PASS_TAG){				
				todoOk = pass.decode(dest, offset);
			}
			else if(tag == MIN_ID_AGENDA_TAG){				
				todoOk = minIdAgenda.decode(destBytes, offset);
			}
			else if(tag == MAX_ID_AGENDA_TAG){				
				todoOk = maxIdAgenda.decode(destBytes, offset);
			}
			else if(tag == TIPO_CONSULTA_TAG){				
				todoOk = tipoConsulta.decode(destBytes, offset);
			}
			else if(tag == MAX_NUM_USUARIOS_TAG){				
				todoOk = maxNumUsuarios.decode(destBytes, offset);
			}
			else{
				// An unrecognised tag is skipped rather than treated as an error.
				ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
			}

			// The first failed field ends the loop with false.
			if(!todoOk) {
				break;
			}	
		}
		return todoOk;
	}

	/**
	 * All six fields are mandatory, with Integer.MIN_VALUE or null meaning the field was never
	 * set.
	 */
	private boolean comprobarNulos(){
		return  idUsuario.getValorEntero() !=Integer.MIN_VALUE &&
				pass.getValorString() !=null &&
				minIdAgenda.getValorEntero() != Integer.MIN_VALUE &&
				maxIdAgenda.getValorEntero() != Integer.MIN_VALUE &&
				tipoConsulta.getValorEntero() != Integer.MIN_VALUE &&
				maxNumUsuarios.getValorEntero() != Integer.MIN_VALUE;
	}
	
}
