/*
 * Carries a notice that a group was changed, made of four integers: group id, modification type,
 * modification number and value. It converts that notice to and from a tagged byte message. encode
 * writes each field under its own tag inside an outer 0x25 tag. decode reads from index 6,
 * dispatches on each tag, and then requires all four values to differ from Integer.MIN_VALUE. The
 * flow is the same as in SrvPdaGrupoDeUsuario, with a different set of fields and tags.
 */
package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;

import java.util.ArrayList;

public class SrvPdaInfoModificacionDeGrupo {

	/**
	 * This group id tag, 0x88, differs from the one in SrvPdaGrupoDeUsuario; tag values only have
	 * meaning within this message.
	 */
	private final byte ID_GRUPO=(byte)0x88;
	private final byte TIPO_MODIFICACION_TAG = (byte)0x8a;
	private final byte NUM_MODIFICACION_TAG = (byte)0x81;
	private final byte VALOR_TAG = (byte)0x82;
	
	
	private VariableEntero idGrupo;
	private VariableEntero tipoModificacion;
	private VariableEntero numModificacion;
	private VariableEntero valor;
	
	
	public SrvPdaInfoModificacionDeGrupo(){
		
		idGrupo=new VariableEntero();
		tipoModificacion=new VariableEntero();
		numModificacion=new VariableEntero();
		valor=new VariableEntero();

		
	}
	
	public SrvPdaInfoModificacionDeGrupo( int pIdGrupo, int pTipoModificacion, int pNumModificacion, int pValor ){
		
		idGrupo=new VariableEntero();
		tipoModificacion=new VariableEntero();
		numModificacion=new VariableEntero();
		valor=new VariableEntero();
		
		idGrupo.setValorEntero(pIdGrupo);
		tipoModificacion.setValorEntero(pTipoModificacion);
		numModificacion.setValorEntero(pNumModificacion);
		valor.setValorEntero(pValor);

		
	}

	public int getIdGrupo(){
		return idGrupo.getValorEntero();
	}
	
	public int getTipoModificacion(){
		return tipoModificacion.getValorEntero();
	}
	
	public int getNumModificacion(){
		return numModificacion.getValorEntero();
	}
	
	public int getValor(){
		return valor.getValorEntero();
	}
	
	
	/**
	 * Overwrites all four values in place through the existing wrappers, so the caller must supply
	 * every field.
	 */
	public void modificarDatos( int pIdGrupo, int pTipoModificacion, int pNumModificacion, int pValor ){
				
		
			idGrupo.setValorEntero(pIdGrupo);
			tipoModificacion.setValorEntero(pTipoModificacion);
			numModificacion.setValorEntero(pNumModificacion);
			valor.setValorEntero(pValor);
	
		
	}
	
	
	public byte[] encode( ){
		
	    ArrayList<Byte> dest = new ArrayList<Byte>();
	    byte [] destCod;
	    
	    
	    idGrupo.encode( dest, ID_GRUPO);
	    tipoModificacion.encode( dest, TIPO_MODIFICACION_TAG);
	    numModificacion.encode( dest, NUM_MODIFICACION_TAG);
	    valor.encode( dest, VALOR_TAG);
		
			
		  // Returns null when none of the four fields wrote any bytes.
		  if(dest.size() == 0){
		        destCod = null;	
		  }else{
		      // Adds the outer 0x25 tag and the total length around the four fields.
		      ASNPrimitivesTypesDecoder.addTagAndLength( dest, (byte)0x25);  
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
			if(todoOk) 
				todoOk = comprobarNulos();
			
		}catch(Exception e){
			todoOk=false;	

		}
			
		return todoOk;
	}
	
	private boolean decodeASN(byte[] dest) {
		
		boolean todoOk=true;

		// Index 6 holds the outer length; the one-element list is a mutable offset that the field
		// decoders move forward.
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
		
		// A declared length larger than the array can end in an out-of-bounds exception, which
		// decode turns into false.
		while(offset.get(0)<(longitudMensaje+offsetInicial)){
			
			// Reset for each tag so that a skipped unknown tag counts as success.
			todoOk=true;
			
			byte tag = dest[offset.get(0)]; 
			offset.set(0,offset.get(0)+1);
			
			if(tag == ID_GRUPO){
				todoOk = idGrupo.decode(dest1, offset);
			}else if(tag == TIPO_MODIFICACION_TAG){
				todoOk = tipoModificacion.decode(dest1, offset);
			}else if(tag == NUM_MODIFICACION_TAG){
				todoOk = numModificacion.decode(dest1, offset);		
			}else if(tag == VALOR_TAG){
				todoOk = valor.decode(dest1, offset);
				
			}else{
				// Unknown tags are skipped whole instead of failing the decode.
				ASNPrimitivesTypesDecoder.bypassTag( dest, offset);
			}
			
			if(!todoOk)
	    		break;
			
			
		}			
		
		return todoOk;
	}

	private boolean comprobarNulos() {
		
		// Any value of Integer.MIN_VALUE fails the check, even when that value was really sent.
		if (	idGrupo.getValorEntero()!=Integer.MIN_VALUE	&&
				tipoModificacion.getValorEntero()!=Integer.MIN_VALUE 		&&
				numModificacion.getValorEntero()!=Integer.MIN_VALUE 			&&
				valor.getValorEntero()!=Integer.MIN_VALUE 	 		)
			return true;
		else
			return false;
			
	}
	
	
	
}
