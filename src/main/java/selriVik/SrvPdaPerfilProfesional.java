/*
 * Holds ten text fields of a professional profile and converts them to and from a tagged binary
 * message, using VariableString holders and the ASN routines in quaroLin. encode writes each field
 * with its own context tag into one byte list, wraps the list in an outer tag and length, and
 * returns it as an array. encodeConNumeroDeMensaje passes that array to CabeceraMensaje together
 * with a message number. decode walks the received tag-value pairs into the holders and then
 * requires every field to have a non-null text.
 */
package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableString;

import java.util.ArrayList;

public class SrvPdaPerfilProfesional {

    /**
     * Each field has its own one-byte tag. encode writes them in field order, not tag order, and
     * decode matches each tag by value, so the order of fields on the wire does not matter.
     */
    private final static byte EMPRESA_TAG = (byte) 0x80;											
    private final static byte SECTOR_TAG = (byte) 0x83; 
    private final static byte PUESTO_ACTUAL_TAG = (byte) 0x82;
    private final static byte ESTUDIOS_TAG = (byte) 0x81;
    private final static byte PUESTOS_ANTERIORES_TAG = (byte) 0x86;
    private final static byte WEBS_TAG = (byte) 0x87; 
    private final static byte ZONA_TAG = (byte) 0x84;
    private final static byte TEXTO_LIBRE_TAG = (byte) 0x85;
    private final static byte ENLACE_LINKEDIN_TAG = (byte) 0x89;
    private final static byte USUARIO_TWITTER_TAG = (byte) 0x88;
    
  
    /**
     * The value constructor or decode fills these holders. The setters below replace a holder
     * object itself, so after a setter call the holder is shared with the caller.
     */
    private VariableString empresa = new VariableString();
    private VariableString sector = new VariableString();
    private VariableString puestoActual = new VariableString();
    private VariableString estudios = new VariableString();
    private VariableString puestosAnteriores = new VariableString(); 
    private VariableString webs = new VariableString();
    private VariableString zona = new VariableString();
    private VariableString textoLibre = new VariableString();
    private VariableString enlaceLinkedin = new VariableString();
    private VariableString usuarioTwitter = new VariableString();
    
    public SrvPdaPerfilProfesional(){

    }
    
    /**
     * Builds a profile ready for encode by storing each argument as the text of its holder.
     */
    public SrvPdaPerfilProfesional(String pEmpresa,
    								String pSector,
    								String pPuestoActual,
    								String pEstudios,
    								String pPuestosAnteriores,
    								String pWebs,
    								String pZona,
    								String pTextoLibre,
    								String pEnlaceLinkedin,
    								String pUsuarioTwitter){
    	
    	empresa.setValorString(pEmpresa);
    	sector.setValorString(pSector);
    	puestoActual.setValorString(pPuestoActual);
    	estudios.setValorString(pEstudios);
    	puestosAnteriores.setValorString(pPuestosAnteriores);
    	webs.setValorString(pWebs);
    	zona.setValorString(pZona);
    	textoLibre.setValorString(pTextoLibre);
    	enlaceLinkedin.setValorString(pEnlaceLinkedin);
    	usuarioTwitter.setValorString(pUsuarioTwitter);
    }
    
    /**
     * Serializes the fields into one growing byte list, so the order of these calls is the order
     * of the fields in the output.
     */
    public byte[] encode(){
   	 
    	 ArrayList<Byte> dest = new ArrayList<Byte>();	 
    	 byte[] destCod = null;	 	 
    	 
    	 empresa.encode(dest, EMPRESA_TAG);    	           
         sector.encode(dest, SECTOR_TAG);    	  
         puestoActual.encode(dest, PUESTO_ACTUAL_TAG);  
         estudios.encode(dest, ESTUDIOS_TAG);  
         puestosAnteriores.encode(dest, PUESTOS_ANTERIORES_TAG); 
         webs.encode(dest, WEBS_TAG);  
         zona.encode(dest, ZONA_TAG);  
         textoLibre.encode(dest, TEXTO_LIBRE_TAG);  
         enlaceLinkedin.encode(dest, ENLACE_LINKEDIN_TAG);  
         usuarioTwitter.encode(dest, USUARIO_TWITTER_TAG);  
                              
         // When no field wrote any bytes there is nothing to wrap, so null is returned instead of
         // a message, and callers must handle that case.
         if (dest.size() == 0)
    	 {
    		 destCod = null;
    	 }
    	 else
    	 {         
    		 // Puts the outer tag and length around all field bytes already in the list, so this
    		 // step must come after every field has been encoded.
    		 ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte) -71);
         
	         destCod = Conversiones.convertirListaArray(dest);
	         
	         dest.clear();
    	 }
         
         return destCod;
     }
    
    /**
     * Returns the bytes from encode combined with the message number by CabeceraMensaje; a null
     * from encode is passed on as well.
     */
    public byte[] encodeConNumeroDeMensaje(int numMensaje){
    	
    	return CabeceraMensaje.anadirNumMensajeAMensaje(encode(), numMensaje);
    }
    
    /**
     * Reads a BER length at offset 6 and then parses tag-value pairs until the offset reaches the
     * end of that length. For example, a length of 20 whose encoding ends at offset 8 parses
     * fields while the offset is below 28. The offset is kept in a one-element list so that each
     * field decoder can advance it in place.
     */
    private boolean decodeASN(byte[] dest){
    	
    	boolean todoOk = true; 
    	
    	// Saltar cabecera del mensaje
    	int offsetBase = 6;
    	
    	ArrayList<Integer> offset = new ArrayList<Integer>();
    	offset.add(offsetBase);
    	
    	// Obtener tamaño datos
    	int longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);
    	int offsetInicial = offset.get(0);
    	
    	Byte destBytes[] = new Byte[dest.length];
    	for (int i=0;i<dest.length;i++) destBytes[i] = dest[i];
    	
    	while (offset.get(0) < (longitudMensaje + offsetInicial)) 
    	{
    		// Reset for each field, so the result reflects only the most recent field; a skipped
    		// tag leaves it true.
    		todoOk = true;
	        byte tag = dest[offset.get(0)];
	        offset.set(0, offset.get(0)+1);    	        
	                
	        if(tag == EMPRESA_TAG)
	        {    	    	    		    		    	
	        	todoOk = empresa.decode(dest, offset);
	        }
	        else if (tag == SECTOR_TAG) 
	        {
	        	todoOk = sector.decode(dest, offset);
	        }
	        else if (tag == PUESTO_ACTUAL_TAG) 
	        {
	        	todoOk = puestoActual.decode(dest, offset);
	        }
	        else if (tag == ESTUDIOS_TAG) 
	        {
	        	todoOk = estudios.decode(dest, offset);
	        }
	        else if (tag == PUESTOS_ANTERIORES_TAG) 
	        {
	        	todoOk = puestosAnteriores.decode(dest, offset);
	        }
	        else if (tag == WEBS_TAG) 
	        {
	        	todoOk = webs.decode(dest, offset);
	        }
	        else if (tag == ZONA_TAG) 
	        {
	        	todoOk = zona.decode(dest, offset);
	        }
	        else if (tag == TEXTO_LIBRE_TAG) 
	        {
	        	todoOk = textoLibre.decode(dest, offset);
	        }
	        else if (tag == ENLACE_LINKEDIN_TAG) 
	        {
	        	todoOk = enlaceLinkedin.decode(dest, offset);
	        }
	        else if (tag == USUARIO_TWITTER_TAG) 
	        {
	        	todoOk = usuarioTwitter.decode(dest, offset);
	        }
	        else
	        {
	        	// Tags not listed above are skipped, not rejected, so they do not end the parse.
	        	ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
	        }	        
	        
	        
	        // Stops at the first field that fails and returns false without reading the rest.
	        if (!todoOk) break;	        	                    
        
        }
    		
    	return todoOk;
    }
    
    /**
     * Returns true only when the parse succeeds and the null check passes. Any exception thrown
     * while parsing, such as indexing past the end of the array, is swallowed and reported as
     * false, and fields decoded before the failure stay set.
     */
    public boolean decode(byte[] dest){
    
    	
    	boolean todoOk = false;
    	
		try{
    	todoOk = decodeASN(dest);
    	
    	if(todoOk)
    		todoOk = comprobarNulos();
		}
		catch(Exception e){}
    	
        return todoOk;
    }

    /**
     * Requires a non-null text in all ten holders. A field whose tag never appears keeps whatever
     * its holder held before, so the result also depends on that earlier state.
     */
    private boolean comprobarNulos(){
    	
    	return (empresa.getValorString()!=null && sector.getValorString()!=null && puestoActual.getValorString()!=null && 
    			estudios.getValorString()!=null && puestosAnteriores.getValorString()!=null && webs.getValorString()!=null && 
    			zona.getValorString()!=null && textoLibre.getValorString()!=null && enlaceLinkedin.getValorString()!=null && usuarioTwitter.getValorString()!=null);
    }
    
	/**
	 * Getters return the plain text, while the setters take a whole VariableString holder.
	 */
	public String getEmpresa() {
		return empresa.getValorString();
	}

	public void setEmpresa(VariableString empresa) {
		this.empresa = empresa;
	}

	public String getSector() {
		return sector.getValorString();
	}

	public void setSector(VariableString sector) {
		this.sector = sector;
	}

	public String getPuestoActual() {
		return puestoActual.getValorString();
	}

	public void setPuestoActual(VariableString puestoActual) {
		this.puestoActual = puestoActual;
	}

	public String getEstudios() {
		return estudios.getValorString();
	}

	public void setEstudios(VariableString estudios) {
		this.estudios = estudios;
	}

	public String getPuestosAnteriores() {
		return puestosAnteriores.getValorString();
	}

	public void setPuestosAnteriores(VariableString puestosAnteriores) {
		this.puestosAnteriores = puestosAnteriores;
	}

	public String getWebs() {
		return webs.getValorString();
	}

	public void setWebs(VariableString webs) {
		this.webs = webs;
	}

	public String getZona() {
		return zona.getValorString();
	}

	public void setZona(VariableString zona) {
		this.zona = zona;
	}

	public String getTextoLibre() {
		return textoLibre.getValorString();
	}

	public void setTextoLibre(VariableString textoLibre) {
		this.textoLibre = textoLibre;
	}

	public String getEnlaceLinkedin() {
		return enlaceLinkedin.getValorString();
	}

	public void setEnlaceLinkedin(VariableString enlaceLinkedin) {
		this.enlaceLinkedin = enlaceLinkedin;
	}

	public String getUsuarioTwitter() {
		return usuarioTwitter.getValorString();
	}

	public void setUsuarioTwitter(VariableString usuarioTwitter) {
		this.usuarioTwitter = usuarioTwitter;
	}
}
