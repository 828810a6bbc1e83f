/*
 * Holds one user group's summary and converts it to and from a tagged byte message: the group id,
 * name and photo, the last message's id, date and text, a muted flag and the id of the last
 * message read. Each field sits in a VariableEntero or VariableString wrapper that writes itself
 * under its own tag in encode and reads itself back in decodeASN. encode wraps the fields in an
 * outer 0x9a tag, and encodeConNumeroDeMensaje passes that result to CabeceraMensaje with a
 * message number. decode runs decodeASN and then comprobarNulos, so a message is accepted only
 * when no field is left at Integer.MIN_VALUE or null.
 */
package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import java.util.ArrayList;

public class SrvPdaGrupoDeUsuario {

	
	/**
	 * encode writes these tags and decodeASN matches on them, so changing a value here changes
	 * both the tag written and the tag accepted.
	 */
	private final byte ID_GRUPO_TAG = (byte)0x85;
	private final byte NOMBRE_GRUPO_TAG = (byte)0x87;
	private final byte FOTO_DE_GRUPO_TAG = (byte)0x81;
	private final byte ID_ULTIMO_MENSAJE_TAG = (byte)0x82; 
	private final byte FECHA_ULTIMO_MENSAJE_TAG = (byte)0x86;
	private final byte TEXTO_ULTIMO_MENSAJE_TAG = (byte)0x84;
	private final byte GRUPO_SILENCIADO_TAG = (byte)0x8b;
	private final byte ID_ULTIMO_MENSAJE_LEIDO_TAG = (byte)0x8d;
	
	
	private VariableEntero idGrupo;
	private VariableString fotoDeGrupo;
	private VariableString nombreGrupo;
	private VariableEntero idUltimoMensaje;
	private VariableString fechaUltimoMensaje;
	private VariableString textoUltimoMensaje;
	private VariableEntero grupoSilenciado;//0 --> no ; 1 --> si ;
	private VariableEntero idUltimoMensajeLeido;
	
	public SrvPdaGrupoDeUsuario(){
		
		idGrupo=new VariableEntero();
		fotoDeGrupo=new VariableString();
		nombreGrupo=new VariableString();
		idUltimoMensaje=new VariableEntero();
		fechaUltimoMensaje=new VariableString();
		textoUltimoMensaje=new VariableString();
		grupoSilenciado=new VariableEntero();
		idUltimoMensajeLeido=new VariableEntero();
		
	}
	
	/**
	 * Builds its own eight wrappers before setting them, so no holder is shared between instances;
	 * the boolean is stored as 1 or 0 because it is sent as an integer field.
	 */
	public SrvPdaGrupoDeUsuario(int pIdGrupo, String pNombreDeGrupo, String pFotoDeGrupo, int pidUltimoMensaje, String pFechaUltimoMensaje , String pTextoUltimoMensaje,boolean pGrupoSilenciado, int pIdUltimoMensajeLeido){
		
		idGrupo=new VariableEntero();
		fotoDeGrupo=new VariableString();
		nombreGrupo=new VariableString();
		idUltimoMensaje=new VariableEntero();
		fechaUltimoMensaje=new VariableString();
		textoUltimoMensaje=new VariableString();
		grupoSilenciado=new VariableEntero();
		idUltimoMensajeLeido=new VariableEntero();
		
		idGrupo.setValorEntero(pIdGrupo);
		nombreGrupo.setValorString(pNombreDeGrupo);
		fotoDeGrupo.setValorString(pFotoDeGrupo);
		idUltimoMensaje.setValorEntero(pidUltimoMensaje);
		fechaUltimoMensaje.setValorString(pFechaUltimoMensaje);
		textoUltimoMensaje.setValorString(pTextoUltimoMensaje);
		if(pGrupoSilenciado){
			grupoSilenciado.setValorEntero(1);
		}else{
			grupoSilenciado.setValorEntero(0);
		}
		idUltimoMensajeLeido.setValorEntero(pIdUltimoMensajeLeido);

	}
	
	public int getIdGrupo(){
		return idGrupo.getValorEntero();
		
	}
	
	public String getNombreGrupo(){
		return nombreGrupo.getValorString();
	}
	
	public String getFotoDeGrupo(){
		return fotoDeGrupo.getValorString();
	}
	
	public int getIdUltimoMensaje(){
		return idUltimoMensaje.getValorEntero();
	}
	
	public String getFechaUltimoMensaje(){
		return fechaUltimoMensaje.getValorString();
	}
	
	public String getTextoUltimoMensaje(){
		return textoUltimoMensaje.getValorString();
	}
	
	/**
	 * Only exactly 1 gives true, so any other stored value gives false, for example a decoded 2.
	 */
	public boolean getGrupoSilenciado(){

		if( grupoSilenciado.getValorEntero() == 1){
			return true;
		}
		return false;
	}
	
	public int getIdUltimoMensajeLeido(){
		return idUltimoMensajeLeido.getValorEntero();

	}
	
	/**
	 * Overwrites all eight values in place through the existing wrappers; no field can be skipped,
	 * so a caller passes the current value for any field it keeps.
	 */
	public void modificarDatos(int pIdGrupo, String pNombreDeGrupo, String pFotoDeGrupo, int pidUltimoMensaje, String pFechaUltimoMensaje , String pTextoUltimoMensaje,boolean pGrupoSilenciado, int pIdUltimoMensajeLeido){
				
		
			idGrupo.setValorEntero(pIdGrupo);
			nombreGrupo.setValorString(pNombreDeGrupo);
			fotoDeGrupo.setValorString(pFotoDeGrupo);
			idUltimoMensaje.setValorEntero(pidUltimoMensaje);
			fechaUltimoMensaje.setValorString(pFechaUltimoMensaje);
			textoUltimoMensaje.setValorString(pTextoUltimoMensaje);
			if(pGrupoSilenciado){
				grupoSilenciado.setValorEntero(1);
			}else{
				grupoSilenciado.setValorEntero(0);
			}
			idUltimoMensajeLeido.setValorEntero(pIdUltimoMensajeLeido);

		
	}

	
	public byte[] encode( ){
		
	    ArrayList<Byte> dest = new ArrayList<Byte>();
	    byte [] destCod;
	    
	    
	    // Fields are written in this fixed order, but decodeASN dispatches on each tag and does
	    // not rely on the order.
	    idGrupo.encode( dest, ID_GRUPO_TAG);
	    nombreGrupo.encode( dest, NOMBRE_GRUPO_TAG);
	    fotoDeGrupo.encode( dest, FOTO_DE_GRUPO_TAG);
	    idUltimoMensaje.encode( dest, ID_ULTIMO_MENSAJE_TAG);
	    fechaUltimoMensaje.encode( dest, FECHA_ULTIMO_MENSAJE_TAG);
	    textoUltimoMensaje.encode( dest, TEXTO_ULTIMO_MENSAJE_TAG);
	    grupoSilenciado.encode( dest, GRUPO_SILENCIADO_TAG);
	    idUltimoMensajeLeido.encode( dest, ID_ULTIMO_MENSAJE_LEIDO_TAG);


			
		  // When no field added any bytes the result is null rather than an empty frame, and
		  // encodeConNumeroDeMensaje passes that null on to CabeceraMensaje.
		  if(dest.size() == 0){
		        destCod = null;	
		  }else{
		      // Wraps the collected fields in the outer 0x9a tag and their total length before the
		      // list becomes an array.
		      ASNPrimitivesTypesDecoder.addTagAndLength( dest, (byte)0x9a);  
		  	  destCod = Conversiones.convertirListaArray(dest);
			  dest.clear();	
		  }
			    	  
			      
		return destCod;
	}

	public byte[] encodeConNumeroDeMensaje(int numMensaje){
		byte [] dest1 = this.encode();
		
		return CabeceraMensaje.anadirNumMensajeAMensaje(dest1,numMensaje);
	}
	
	
	/**
	 * Any exception while parsing, such as reading past the end of a truncated array, is reported
	 * as false instead of being thrown.
	 */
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

		// Reading begins at index 6, where the outer length is read; earlier bytes are not
		// inspected here. The one-element list acts as a mutable offset that each decoder call
		// moves forward.
		int off=6;
		ArrayList<Integer> offset=new ArrayList<Integer>();
		offset.add(off);
		
		int longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);
		
		
		// Fields run from the offset left after the length up to offsetInicial plus
		// longitudMensaje; for example, offset 7 and length 20 mean tags are read while the offset
		// is below 27.
		int offsetInicial = offset.get(0);
		//conversion
		Byte dest1[] = new Byte[dest.length];
		// Integer wrappers decode from this Byte[] copy, while string wrappers and bypassTag read
		// the raw byte[], so both views of the same bytes are kept.
		for( int i=0;i<dest.length;i++){
			dest1[i]=dest[i];	
		}
		
		while(offset.get(0)<(longitudMensaje+offsetInicial)){
			
			// Reset for each tag so that an unknown tag skipped by bypassTag does not leave a
			// failure from an earlier pass.
			todoOk=true;
			
			byte tag = dest[offset.get(0)]; 
			offset.set(0,offset.get(0)+1);
			
			if(tag == ID_GRUPO_TAG){
				todoOk = idGrupo.decode( dest1, offset);
			}else if(tag == NOMBRE_GRUPO_TAG){
				todoOk = nombreGrupo.decode( dest, offset);
			}else if(tag == FOTO_DE_GRUPO_TAG){
				todoOk = fotoDeGrupo.decode(dest, offset);
			}else if(tag == ID_ULTIMO_MENSAJE_TAG){
				todoOk = idUltimoMensaje.decode( dest1, offset);
			}else if(tag == FECHA_ULTIMO_MENSAJE_TAG){
				todoOk = fechaUltimoMensaje.decode( dest, offset);
			}else if(tag == TEXTO_ULTIMO_MENSAJE_TAG){
				todoOk = textoUltimoMensaje.decode( dest, offset);
			}else if(tag == GRUPO_SILENCIADO_TAG){
				todoOk = grupoSilenciado.decode( dest1, offset);
			}else if(tag == ID_ULTIMO_MENSAJE_LEIDO_TAG){
				todoOk = idUltimoMensajeLeido.decode( dest1, offset) ; 
			}else{
				// A tag not listed above is skipped whole and ignored rather than failing the
				// decode.
				ASNPrimitivesTypesDecoder.bypassTag( dest, offset);
			}
			
			if(!todoOk)
	    		break;
			
			
		}			
		
		return todoOk;
	}
	
	private boolean comprobarNulos() {
		
		// A field holding Integer.MIN_VALUE or null fails the check, and that includes a real id
		// equal to Integer.MIN_VALUE.
		if (	idGrupo.getValorEntero()!=Integer.MIN_VALUE	&&
				nombreGrupo.getValorString()!=null 		&&
				fotoDeGrupo.getValorString()!=null 		&&
				idUltimoMensaje.getValorEntero()!=Integer.MIN_VALUE 	&&
				fechaUltimoMensaje.getValorString()!=null	&&
				textoUltimoMensaje.getValorString()!=null	&&
				grupoSilenciado.getValorEntero()!=Integer.MIN_VALUE		&&
				idUltimoMensajeLeido.getValorEntero()!=Integer.MIN_VALUE 		)
			return true;
		else
			return false;
			
	}
}
