/*
 * Holds a request made of two ids, comment text, photo text and three boolean flags kept as
 * integers 1 or 0, and converts it to and from tagged BER bytes with the quaroLin primitives.
 * encode writes each field under its context tag inside outer tag 169, and
 * encodeConNumeroDeMensaje prefixes a message number through CabeceraMensaje. decode reads fields
 * in any order past a six-byte prefix and skips unknown tags. comprobarNulos then requires the
 * ids, the comment and two of the flags, while fotoComentario and esPublico may be missing.
 */
package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import java.util.ArrayList;

public class PdaSrvAnadirComentarioSala{

	/**
	 * These tag bytes must stay distinct, because decodeASN compares the read tag against each in
	 * turn and the first match wins.
	 */
	private final byte ID_SALA_TAG = (byte)0x80;
	private final byte ID_USUARIO_TAG = (byte)0x81;
	private final byte COMENTARIO_TAG = (byte)0x82;
	private final byte ES_ANONIMO_TAG = (byte)0x83;
	private final byte DESDE_SALA_TAG = (byte)0x88;
	private final byte FOTO_COMENTARIO_TAG = (byte)0x89;
	private final byte ES_PUBLICO_TAG = (byte)0x8b;
   	/*AnadirComentarioSala**=>SEQUENCE{
   	**idSala  Entero, 
   	**idUsuario  Entero,
   	**comentario  VisibleString,
   	**esAnonimo  Entero,
   	**desdeSala  Entero,
   	**fotoComentario  VisibleString,
   	**esPublico  Entero
   	**}
   	*/
	private VariableEntero idSala;
	/**
	 * Flags are carried as integer wrappers: the constructor stores 1 for true and 0 for false,
	 * and the getters treat only 1 as true.
	 */
	private VariableEntero idUsuario;
	private VariableString comentario;
	private VariableEntero esAnonimo;
	private VariableEntero desdeSala;
	private VariableString fotoComentario;
	private VariableEntero esPublico;
	
	public PdaSrvAnadirComentarioSala(){
		this.idSala = new VariableEntero();
		this.idUsuario = new VariableEntero();
		this.comentario =  new VariableString();
		this.esAnonimo=new VariableEntero();
		this.desdeSala=new VariableEntero();
		this.fotoComentario=new VariableString();
		this.esPublico=new VariableEntero();
	}
	
	/**
	 * Each boolean is mapped to 1 or 0 before it is stored; pFotoComentario is stored as given.
	 */
	public PdaSrvAnadirComentarioSala(int pIdSala , int pIdUsuario, String pComentario, boolean pEsAnonimo, boolean pDesdeSala, String pFotoComentario, boolean pEsPublico){
		this.idSala = new VariableEntero();
		this.idUsuario = new VariableEntero();
		this.comentario =  new VariableString();
		this.esAnonimo=new VariableEntero();
		this.desdeSala=new VariableEntero();
		this.fotoComentario=new VariableString();
		this.idSala.setValorEntero(pIdSala);
		this.idUsuario.setValorEntero(pIdUsuario);
		this.comentario.setValorString(pComentario);
		this.esPublico=new VariableEntero();
		if(pEsAnonimo){
			this.esAnonimo.setValorEntero(1);
		}else{
			this.esAnonimo.setValorEntero(0);
		}
		if(pDesdeSala){
			this.desdeSala.setValorEntero(1);
		}else{
			this.desdeSala.setValorEntero(0);
		}
		this.fotoComentario.setValorString(pFotoComentario);
		this.esPublico.setValorEntero(pEsPublico?1:0);
	}
	
	public int getIdSala() {
		return idSala.getValorEntero();
	}


	public int getIdUsuario() {
		return idUsuario.getValorEntero();
	}

	public String getComentario() {
		return comentario.getValorString();
	}

	/**
	 * Any stored value other than 1, such as a decoded 2 or Integer.MIN_VALUE, reads as false.
	 */
	public boolean getEsAnonimo() {
		return this.esAnonimo.getValorEntero()==1;
	}
	
	public boolean getDesdeSala() {
		return this.desdeSala.getValorEntero()==1;
	}

	public String getFotoComentario() {
		return fotoComentario.getValorString();
	}
	
	/**
	 * esPublico is not checked by comprobarNulos, so a message may decode without tag 0x8b; this
	 * returns false unless 1 was stored.
	 */
	public boolean getEsPublico() {
		return (this.esPublico.getValorEntero()==1);
	}

	/**
	 * Fields go out in declaration order. If no byte was written, null is returned; otherwise the
	 * content gets outer tag 169 and its length, is copied to an array, and the list is cleared.
	 */
	public byte[] encode(){
		ArrayList<Byte> dest= new ArrayList<Byte>();
		byte[] destCod;
		this.idSala.encode(dest, ID_SALA_TAG);
		this.idUsuario.encode(dest, ID_USUARIO_TAG);
		this.comentario.encode(dest, COMENTARIO_TAG);
		this.esAnonimo.encode(dest, ES_ANONIMO_TAG);
		this.desdeSala.encode(dest, DESDE_SALA_TAG);
		this.fotoComentario.encode(dest, FOTO_COMENTARIO_TAG);
		this.esPublico.encode(dest, ES_PUBLICO_TAG);
		if(dest.size()==0){
			destCod=null;
		}else{
			ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte) 169);
			destCod=Conversiones.convertirListaArray(dest);
			dest.clear();
		}
		return destCod;
	}
	/**
	 * Prefixes encode's result with numMensaje through CabeceraMensaje, passing null on when
	 * encode produced nothing.
	 */
	public byte[] encodeConNumeroDeMensaje(int numMensaje){
		byte[] result;
		byte[] codASN=this.encode();
		result=CabeceraMensaje.anadirNumMensajeAMensaje(codASN, numMensaje);
		return result;
	}
	/**
	 * The outer length read at byte 6 bounds the field loop; for example, length 15 with
	 * offsetInicial 8 stops at offset 23.
	 */
	private boolean decodeASN(byte[] dest){
			boolean todoOk;
			todoOk=true;
			int off = 6;// Los 6 bytes primeros se saltan
			byte tag;
			int longitudMensaje;
			ArrayList<Integer> offset = new ArrayList<Integer>();	
			offset.add(off);
			longitudMensaje=ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);
			int offsetInicial=offset.get(0);
			
			// Integer fields decode from this boxed copy and string fields from the raw array.
			// Both advance the shared single-element offset list.
			Byte[] dest1=new Byte[dest.length];
			for(int i=0; i<dest.length;i++){
				dest1[i]=dest[i];
			}
			
	        while(offset.get(0) < longitudMensaje+offsetInicial){
	        	todoOk=true;
	            tag = dest[offset.get(0)];
	            offset.set(0, offset.get(0) + 1);
	            if (tag == ID_SALA_TAG){
	            	todoOk=this.idSala.decode(dest1, offset);
	            }else if(tag == ID_USUARIO_TAG){
	            	todoOk=this.idUsuario.decode(dest1, offset);
	            }else if(tag == COMENTARIO_TAG){
	            	todoOk=this.comentario.decode(dest, offset);
	            } else if(tag == ES_ANONIMO_TAG){
	            	todoOk=this.esAnonimo.decode(dest1, offset);
	            } else if(tag == DESDE_SALA_TAG){
	            	todoOk=this.desdeSala.decode(dest1, offset);
	            } else if(tag == FOTO_COMENTARIO_TAG){
	            	todoOk=this.fotoComentario.decode(dest, offset);
	            }else if(tag == ES_PUBLICO_TAG){
	            	todoOk=this.esPublico.decode(dest1, offset);
	            }else{
	            	ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
	            }
	            if(!todoOk){
					break;
				}
	          }
			return todoOk;
	}
	/**
	 * Exceptions from malformed or truncated input are swallowed and reported as false.
	 * comprobarNulos runs only after decodeASN succeeds.
	 */
	public boolean decode(byte[] dest){
		boolean todoOk=false;
		try{
			todoOk=this.decodeASN(dest);
			if(todoOk){
				todoOk=this.comprobarNulos();
			}
		}
		catch(Exception ignored){
		}
		return todoOk;
	}
	/**
	 * fotoComentario and esPublico are not checked and so are optional. Every other field must
	 * hold a non-null string or an integer other than Integer.MIN_VALUE.
	 */
	private boolean comprobarNulos() {
		return(idSala.getValorEntero()!=Integer.MIN_VALUE && idUsuario.getValorEntero()!=Integer.MIN_VALUE &&
				comentario.getValorString()!=null && esAnonimo.getValorEntero()!=Integer.MIN_VALUE &&
				desdeSala.getValorEntero()!=Integer.MIN_VALUE );
	}

	
	
}
