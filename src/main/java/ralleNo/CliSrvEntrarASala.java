/*
 * Holds the fields of a client request to enter a room and converts them to and from bytes. The
 * constructors fill ten Variable wrappers. encodeConNumeroDeMensaje writes them as tagged fields
 * inside an outer element with tag 0x40 and adds a message-number header. decode walks a received
 * buffer field by field back into the same wrappers, then rejects the result if any required field
 * is still unset. One instance serves one direction: build it with values and encode, or build it
 * empty and decode.
 */
package ralleNo;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import elbeTia.Enumerados;

import java.util.ArrayList;

import selriVik.CabeceraMensaje;
import selriVik.Conversiones;

/**
 * 		CliSrvEntrarASala ::= CONSTRUCTED {
		idUsuario	[9] IMPLICIT INTEGER,
		passUsuario	[5] IMPLICIT UTF8String,
		-- Datos de la sala
		idSala		[10] IMPLICIT INTEGER,
		passSala	[12] IMPLICIT UTF8String,
		esDePago	[2] IMPLICIT INTEGER, -- 1 = sala de pago / 0 = No es de pago
		--
		recibirDatosSala [14] IMPLICIT INTEGER, -- Enviar users, idHiloSesion, etc al cliente (sesion de servidor anyadida)
		idSalaParaSalir [11] IMPLICIT INTEGER,
		tipoEntradaASala [6] IMPLICIT INTEGER,
		entrarComoInvisible [7] IMPLICIT INTEGER,
		esStaff [1] IMPLICIT INTEGER }
 *
 */
public class CliSrvEntrarASala {
	
	/**
	 * Each tag is the context-specific primitive form 0x80 plus the ASN.1 tag number from the
	 * class comment, e.g. idUsuario [9] gives 0x80 + 9 = 0x89 and esStaff [1] gives 0x81.
	 */
	private final byte ID_USUARIO_TAG = (byte)0x89;
	private final byte PASS_USUARIO_TAG = (byte)0x85;
	private final byte ID_SALA_TAG = (byte)0x8a;
	private final byte PASS_SALA_TAG = (byte)0x8c;
	private final byte ES_DE_PAGO_TAG = (byte)0x82;
	private final byte RECIBIR_DATOS_SALA_TAG = (byte)0x8e;
	private final byte ID_SALA_PARA_SALIR_TAG = (byte) 0x8b;
	private final byte TIPO_ENTRADA_A_SALA_TAG = (byte) 0x86;
	private final byte ENTRAR_COMO_INVISIBLE_TAG = (byte) 0x87;
	private final byte ES_STAFF_TAG = (byte) 0x81;
	
	
	
	//Atributos-valores de entrada
	private VariableEntero idUsuario;
	/**
	 * comprobarNulos treats a string left at null, or an integer left at Integer.MIN_VALUE, as not
	 * received.
	 */
	private VariableString passUsuario;
	private VariableEntero idSala;
	private VariableString passSala;
	private VariableEntero esDePago;
	private VariableEntero recibirDatosSala;
	private VariableEntero idSalaParaSalir;
	private VariableEntero tipoEntradaASala;
	private VariableEntero entrarComoInvisible;
	private VariableEntero esStaff;
	
	
	
	
	//Constructores
	public CliSrvEntrarASala(){
		// Leaves every field unset, so this constructor is the one to use before decode.
		this.idUsuario = new VariableEntero();
		this.passUsuario = new VariableString();
		this.idSala = new VariableEntero();
		this.passSala = new VariableString();
		this.esDePago = new VariableEntero();
		this.recibirDatosSala = new VariableEntero();
		this.idSalaParaSalir = new VariableEntero();
		this.tipoEntradaASala = new VariableEntero();
		this.entrarComoInvisible = new VariableEntero();
		this.esStaff = new VariableEntero();
	}
	
	public CliSrvEntrarASala(int pIdUsuario, String pPassUsuario, int pIdSala, String pPassSala, boolean pEsDePago, boolean pRecibirDatosSala, int pIdSalaParaSalir, int pTipoEntradaASala, boolean pEntrarComoInvisible, boolean pesStaff){
		this.idUsuario = new VariableEntero();
		this.passUsuario = new VariableString();
		this.idSala = new VariableEntero();
		this.passSala = new VariableString();
		this.esDePago = new VariableEntero();
		this.recibirDatosSala = new VariableEntero();
		this.idSalaParaSalir = new VariableEntero();
		this.tipoEntradaASala = new VariableEntero();
		this.entrarComoInvisible = new VariableEntero();
		this.esStaff = new VariableEntero();
		
		this.idUsuario.setValorEntero(pIdUsuario);
		this.passUsuario.setValorString(pPassUsuario);
		this.idSala.setValorEntero(pIdSala);
		this.passSala.setValorString(pPassSala);
		// Booleans travel as 1 or 0, and the getters test for exactly 1, so any other decoded
		// value reads as false.
		this.esDePago.setValorEntero(pEsDePago ? 1 : 0);
		this.recibirDatosSala.setValorEntero(pRecibirDatosSala ? 1 : 0);
		this.idSalaParaSalir.setValorEntero(pIdSalaParaSalir);
		this.tipoEntradaASala.setValorEntero(pTipoEntradaASala);
		this.entrarComoInvisible.setValorEntero(pEntrarComoInvisible ? 1 : 0);
		this.esStaff.setValorEntero(pesStaff ? 1 : 0);
	}
	
	
	
	
	//Metodos "getter"
	public int getIdUsuario(){
		return this.idUsuario.getValorEntero();
	}
	public String getPassUsuario(){
		return this.passUsuario.getValorString();
	}
	public int getIdSala(){
		return this.idSala.getValorEntero();
	}
	public String getPassSala(){
		return this.passSala.getValorString();
	}
	public boolean getEsDePago(){
		return this.esDePago.getValorEntero() == 1;
	}
	public boolean getRecibirDatosSala(){
		return this.recibirDatosSala.getValorEntero() == 1;
	}
	public int getIdSalaParaSalir(){
		return this.idSalaParaSalir.getValorEntero();
	}
	public boolean getEsStaff(){
		return this.esStaff.getValorEntero() == 1;
			
	}
	public int getTipoEntradaASala(){
		// tipoEntradaASala is not checked by comprobarNulos, so a message without it keeps
		// Integer.MIN_VALUE and this getter falls back to NORMAL.
		int t = Enumerados.TipoEntradaASala.NORMAL.valor;
		
		if(this.tipoEntradaASala.getValorEntero() > Integer.MIN_VALUE) {
		    try {
		    	t = this.tipoEntradaASala.getValorEntero();
		    } catch (Exception e) {
		    }
		}
		return t;
	}
	public boolean getEntrarComoInvisible(){
		return this.entrarComoInvisible.getValorEntero() == 1;
	}
	
	
	
	
	//Metodos codificadores ASN
	private byte[] encode(){
		ArrayList<Byte> dest = new ArrayList<Byte>();

		// Fields are written in this order, but decodeASN dispatches on each tag, so a reader
		// accepts them in any order.
		this.idUsuario.encode(dest, ID_USUARIO_TAG);					
									
		this.passUsuario.encode(dest, PASS_USUARIO_TAG);
		
		this.idSala.encode(dest, ID_SALA_TAG);
		
		this.passSala.encode(dest, PASS_SALA_TAG);
		
		this.esDePago.encode(dest, ES_DE_PAGO_TAG);
		
		this.recibirDatosSala.encode(dest, RECIBIR_DATOS_SALA_TAG);
		
		this.idSalaParaSalir.encode(dest, ID_SALA_PARA_SALIR_TAG);
		
	    this.tipoEntradaASala.encode(dest, TIPO_ENTRADA_A_SALA_TAG);
	    
	    this.entrarComoInvisible.encode(dest, ENTRAR_COMO_INVISIBLE_TAG);
	    
	    this.esStaff.encode(dest, ES_STAFF_TAG);
		
		
		//Montamos el array de bytes para devolver a la clase principal
		byte[] destCod;
		// If no field wrote any bytes, the method returns null instead of an empty outer element.
		if(dest.size() == 0){
			destCod = null;
		}
		else{
			// Prepends the outer tag 0x40 and the length of all field bytes gathered in dest.
			ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte)0x40);
			destCod = Conversiones.convertirListaArray(dest);
			dest.clear();
		}
		
		return destCod;
	}
	
	
	public byte[] encodeConNumeroDeMensaje(int numMensaje){
		// The header is added in front of the encoded body. decodeASN starts reading the outer
		// length at index 6, so the header and outer tag must fill exactly the bytes before that
		// index.
		return CabeceraMensaje.anadirNumMensajeAMensaje(this.encode(), numMensaje);
	}
	
	
	
	
	//Metodos decodificadores ASN
	public boolean decode(byte[] dest){
		// Any exception during parsing, such as an index past the end of a truncated buffer, makes
		// decode return false.
		boolean todoOk = false;
		
		try{
			todoOk=decodeASN(dest);
		
			if(todoOk)
				todoOk = comprobarNulos(); 
		}
		catch(Exception e){
			
		}
		
		return todoOk;
	}


	
	
	private boolean decodeASN(byte[] dest){
		boolean todoOk = true;
		
		//Para el decodificado
		int off = 6, longitudMensaje;
		// The cursor is a one-element list so that decodeBERLenght and the field decoders can
		// advance the shared position in place.
		ArrayList<Integer> offset = new ArrayList<Integer>();
		offset.add(off);
		longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);
					
		// Content begins after the length bytes, so the loop stops at offsetInicial +
		// longitudMensaje. For example, a length of 20 starting at index 7 ends at index 27.
		int offsetInicial = offset.get(0);		
		//Array para poderlo pasar a los decoders de Variable a los que el byte[] no les vale
		Byte[] dest1 = new Byte [dest.length];
		// The integer decoders take a boxed Byte[] copy, while the string decoders take the
		// original byte[].
		for(int i = 0; i < dest.length; i++)
			dest1[i] = dest[i];
		byte tag;

	
		//Bucle para los campos
		while(offset.get(0) < longitudMensaje + offsetInicial){
			//Flag inicial de todo bien
			todoOk = true;
			
			
			// Reads the one-byte tag and moves the cursor to that field's length. A tag not listed
			// below is skipped by its length.
			tag = dest[offset.get(0)];
			offset.set(0, offset.get(0) + 1);

			if(tag == ID_USUARIO_TAG)
				todoOk = this.idUsuario.decode(dest1, offset);
			else if(tag == PASS_USUARIO_TAG)
				todoOk = this.passUsuario.decode(dest, offset);
			else if(tag == ID_SALA_TAG)
				todoOk = this.idSala.decode(dest1, offset);
			else if(tag == PASS_SALA_TAG)
				todoOk = this.passSala.decode(dest, offset);
			else if(tag == ES_DE_PAGO_TAG)
				todoOk = this.esDePago.decode(dest1, offset);
			else if(tag == RECIBIR_DATOS_SALA_TAG)
				todoOk = this.recibirDatosSala.decode(dest1, offset);
			else if(tag == ID_SALA_PARA_SALIR_TAG)
				todoOk = this.idSalaParaSalir.decode(dest1, offset);
			else if(tag == TIPO_ENTRADA_A_SALA_TAG)
				todoOk = this.tipoEntradaASala.decode(dest1, offset);
			else if (tag == ENTRAR_COMO_INVISIBLE_TAG)
				todoOk = this.entrarComoInvisible.decode(dest1, offset);
			else if(tag == ES_STAFF_TAG)
				todoOk = this.esStaff.decode(dest1, offset);
			else{
				//Tag no reconocido, saltamos su longitud y a otro valor
				ASNPrimitivesTypesDecoder.bypassTag(dest, offset);		
			}

			//Si algun tag ha devuelto false es todo mal
			if(!todoOk)
				break;
		}
		
		// The result reflects the last field decoded, and empty content leaves it true. A single
		// failing field stops the loop at once.
		return todoOk;
	}	
	
	
	

	//Metodo para comprobar si hay nulos en variables
	private boolean comprobarNulos(){
		boolean todoOk = true;
		
		// Only the first six fields are required. For example, a message with no esStaff field
		// still passes, and getEsStaff then reads false because MIN_VALUE is not 1.
		if(this.idUsuario.getValorEntero() == Integer.MIN_VALUE
				|| this.passUsuario.getValorString() == null
				|| this.idSala.getValorEntero() == Integer.MIN_VALUE
				|| this.passSala.getValorString() == null
				|| this.esDePago.getValorEntero() == Integer.MIN_VALUE
				|| this.recibirDatosSala.getValorEntero() == Integer.MIN_VALUE)
			todoOk = false;
					
		
		return todoOk;
	}
	
}
