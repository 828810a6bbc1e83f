/*
 * Describes a profile that is not fully filled in, using three integers: profile type, percentage
 * to fill and percentage filled. It converts them to and from a tagged byte message with an outer
 * 0x92 tag. Decoding reads from index 6, dispatches on each field tag, skips unknown tags, and
 * succeeds only when all three values differ from Integer.MIN_VALUE. The class has no
 * modificarDatos, so its values come only from the constructor or from decode.
 */
package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;

import java.util.ArrayList;

public class SrvPdaInfoPerfilSinRellenar {

	/**
	 * The 0x85 tag is also the group id tag in SrvPdaGrupoDeUsuario; tags are matched only within
	 * this message.
	 */
	private final byte TIPO_PERFIL_TAG=(byte)0x85;
	private final byte PORCENTAJE_A_RELLENAR_TAG=(byte)0x88;
	private final byte PORCENTAJE_RELLENADO_TAG=(byte)0x82;
	
	
	private VariableEntero tipoPerfil;
	private VariableEntero porcentajeARellenar;
	private VariableEntero porcentajeRellenado;
	
	public SrvPdaInfoPerfilSinRellenar(){
		
		tipoPerfil=new VariableEntero();
		porcentajeARellenar=new VariableEntero();
		porcentajeRellenado=new VariableEntero();
	}
	
	/**
	 * The percentages are not range-checked, so any int, including one above 100 or below 0, is
	 * stored and encoded.
	 */
	public SrvPdaInfoPerfilSinRellenar(int pTipoPefil, int pPorcentajeARellenar, int pPorcentajeRellenado){
		
		tipoPerfil=new VariableEntero();
		porcentajeARellenar=new VariableEntero();
		porcentajeRellenado=new VariableEntero();
		
		tipoPerfil.setValorEntero(pTipoPefil);
		porcentajeARellenar.setValorEntero(pPorcentajeARellenar);
		porcentajeRellenado.setValorEntero(pPorcentajeRellenado);
	}
	
	public int getTipoPerfil(){
		return tipoPerfil.getValorEntero();
	}
	
	public int getPorcentajeARellenar(){
		return porcentajeARellenar.getValorEntero();
	}
	
	public int getPorcentajeRellenado(){
		return porcentajeRellenado.getValorEntero();
	}
	
	public byte[] encode( ){
		
	    ArrayList<Byte> dest = new ArrayList<Byte>();
	    byte [] destCod;
	    
	    
	    tipoPerfil.encode( dest, TIPO_PERFIL_TAG);
	    porcentajeARellenar.encode( dest, PORCENTAJE_A_RELLENAR_TAG);
	    porcentajeRellenado.encode( dest, PORCENTAJE_RELLENADO_TAG);
		
			
		  // Returns null when none of the three fields wrote any bytes.
		  if(dest.size() == 0){
		        destCod = null;	
		  }else{
		      ASNPrimitivesTypesDecoder.addTagAndLength( dest, (byte)0x92);  
		  	  destCod = Conversiones.convertirListaArray(dest);
			  dest.clear();	
		  }
			    	  
			      
		return destCod;
	}
	
	public byte[] encodeConNumeroDeMensaje(int numMensaje){
		byte [] dest1 = this.encode();
		
		return CabeceraMensaje.anadirNumMensajeAMensaje(dest1,numMensaje);
	}

	public boolean decode(byte[] dest){
		
		boolean todoOk = false;
		
		try{
			
			todoOk = decodeASN( dest);
			if( todoOk) 
				todoOk = comprobarNulos();
		
			
		}catch(Exception e){
			todoOk=false;	

		}
			
		return todoOk;
	}
	
	private boolean decodeASN(byte[] dest) {
		
		boolean todoOk=true;

		// The outer length is read at index 6, and the one-element list carries the offset shared
		// with the decoders.
		int off=6;
		ArrayList<Integer> offset=new ArrayList<Integer>();
		offset.add(off);
		
		int longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);
		
		
		int offsetInicial = offset.get(0);
		//conversion
		Byte dest1[] = new Byte[dest.length];
		for( int i=0;i<dest.length;i++){
			dest1[i]=dest[i];	
		}
		
		// For example, an offset of 7 after the length and a length of 9 mean tags are read while
		// the offset is below 16.
		while(offset.get(0)<(longitudMensaje+offsetInicial)){
			
			todoOk=true;
			
			byte tag = dest[offset.get(0)]; 
			offset.set(0,offset.get(0)+1);
			
			if(tag == TIPO_PERFIL_TAG){
				todoOk = tipoPerfil.decode( dest1, offset);
			}else if(tag == PORCENTAJE_A_RELLENAR_TAG){
				todoOk = porcentajeARellenar.decode( dest1, offset);
			}else if(tag == PORCENTAJE_RELLENADO_TAG){
				todoOk = porcentajeRellenado.decode( dest1, offset);		
			}else{
				// An unlisted tag is skipped whole and ignored.
				ASNPrimitivesTypesDecoder.bypassTag( dest, offset);
			}
			
			if(!todoOk)
	    		break;
		
		}			
		return todoOk;
	}
	
	private boolean comprobarNulos() {
		
		// A value of Integer.MIN_VALUE in any of the three fields makes the decode fail.
		if (	tipoPerfil.getValorEntero()!=Integer.MIN_VALUE 		&&
				porcentajeARellenar.getValorEntero()!=Integer.MIN_VALUE 			&&
				porcentajeRellenado.getValorEntero()!=Integer.MIN_VALUE 			 		)
			return true;
		else
			return false;
			
	}
	
}
