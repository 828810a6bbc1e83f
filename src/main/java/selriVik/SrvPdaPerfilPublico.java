/*
 * Holds a public profile of seventeen fields, text ones in VariableString and coded numeric ones
 * in VariableEntero, and converts it to and from a tagged binary message with the quaroLin ASN
 * routines. The value constructor fills every holder and turns the birth date into text through
 * Conversiones. encode writes each field with its own tag, wraps the result in an outer tag and
 * length, and returns an array, which encodeConNumeroDeMensaje hands to CabeceraMensaje. decode
 * parses tag-value pairs back into the holders and then checks the fields, treating
 * Integer.MIN_VALUE as a missing number and null as a missing text.
 */
package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import java.util.ArrayList;
import java.util.Date;

public class SrvPdaPerfilPublico {

    /**
     * One tag per field. encode writes them in an order that does not follow the tag values, and
     * decode matches tags by value, so the order on the wire does not matter.
     */
    private final byte TEXTO_LIBRE_TAG = (byte) 0x83;											
    private final byte RANGO_EDAD_TAG = (byte) 0x82; 
    private final byte AFICIONES_TAG = (byte) 0x80;
    private final byte SEXO_TAG = (byte) 0x81;
    private final byte PAIS_TAG = (byte) 0x84;
    private final byte ESTADO_CIVIL_TAG = (byte) 0x86;
    private final byte NIVEL_ESTUDIOS_TAG = (byte) 0x87;
    private final byte NIVEL_INGRESOS_TAG = (byte) 0x85;
    private final byte PROFESION_TAG = (byte) 0x8A;
    private final byte IDIOMAS_TAG = (byte) 0x89;
    private final byte HIJOS_TAG = (byte) 0x88;
    private final byte HOROSCOPO_TAG = (byte) 0x8E;
    private final byte FUMADOR_TAG = (byte) 0x8D;
    private final byte TIPO_MUSICA_TAG = (byte) 0x8C;
    private final byte TIPO_CINE_TAG = (byte) 0x8F;
    private final byte USUARIO_TWITTER_TAG = (byte) 0x91;
    private final byte FECHA_NACIMIENTO_TAG = (byte) 0x95;
    
  
    /**
     * Numeric codes such as sexo or pais use VariableEntero and free text uses VariableString. The
     * birth date is held as text and is converted only in the constructor and in
     * getFechaNacimiento.
     */
    private VariableString textoLibre = new VariableString();
    private VariableEntero rangoEdad = new VariableEntero();
    private VariableString aficiones = new VariableString();
    private VariableEntero sexo = new VariableEntero();
    private VariableEntero pais = new VariableEntero();
    private VariableEntero estadoCivil = new VariableEntero();
    private VariableEntero nivelEstudios = new VariableEntero();
    private VariableEntero nivelIngresos = new VariableEntero();
    private VariableEntero profesion = new VariableEntero();
    private VariableString idiomas = new VariableString();
    private VariableEntero hijos = new VariableEntero();
    private VariableEntero horoscopo = new VariableEntero();
    private VariableEntero fumador = new VariableEntero();
    private VariableString tipoMusica = new VariableString();
    private VariableString tipoCine = new VariableString();
    private VariableString usuarioTwitter = new VariableString();
    private VariableString fechaNacimiento = new VariableString();
    
    public SrvPdaPerfilPublico(){
    	
    }
    
    /**
     * pNumHijos goes into the hijos holder. The date is stored in the text form produced by
     * Conversiones.convertirFechaAString, which getFechaNacimiento parses back through
     * convertirStringAFecha.
     */
    public SrvPdaPerfilPublico(String pTextoLibre,
    								int pRangoEdad,
    								String pAficiones,
    								int pSexo,
    								int pPais,
    								int pEstadoCivil,
    								int pNivelEstudios,
    								int pNivelIngresos,
    								int pProfesion,
    								String pIdiomas,
    								int pNumHijos,
    								int pHoroscopo,
    								int pFumador,
    								String pTipoMusica,
    								String pTipoCine,
    								String pUsuarioTwitter,
    								Date pFechaNacimiento){
    	
    	textoLibre.setValorString(pTextoLibre);
    	rangoEdad.setValorEntero(pRangoEdad);
    	aficiones.setValorString(pAficiones);
    	sexo.setValorEntero(pSexo);
    	pais.setValorEntero(pPais);
    	estadoCivil.setValorEntero(pEstadoCivil);
    	nivelEstudios.setValorEntero(pNivelEstudios);
    	nivelIngresos.setValorEntero(pNivelIngresos);
    	profesion.setValorEntero(pProfesion);
    	idiomas.setValorString(pIdiomas);
    	hijos.setValorEntero(pNumHijos);
    	horoscopo.setValorEntero(pHoroscopo);
    	fumador.setValorEntero(pFumador);    
    	tipoMusica.setValorString(pTipoMusica);
    	tipoCine.setValorString(pTipoCine);
    	usuarioTwitter.setValorString(pUsuarioTwitter);
    	fechaNacimiento.setValorString(Conversiones.convertirFechaAString(pFechaNacimiento));
    }
    
    public String getTextoLibre() {
		return textoLibre.getValorString();
	}

    /**
     * Numeric getters return the raw int. A value of Integer.MIN_VALUE is what comprobarNulos
     * counts as missing.
     */
    public int getRangoEdad() {
		return rangoEdad.getValorEntero();
	}

    public String getAficiones() {
		return aficiones.getValorString();
	}
    
    public int getSexo() {
		return sexo.getValorEntero();
	}
    
    public int getPais() {
		return pais.getValorEntero();
	}
    
    public int getEstadoCivil() {
		return estadoCivil.getValorEntero();
	}
    
    public int getNivelEstudios() {
		return nivelEstudios.getValorEntero();
	}
    
    public int getNivelIngresos() {
		return nivelIngresos.getValorEntero();
	}
    
    public int getProfesion() {
		return profesion.getValorEntero();
	}
    
    public String getIdiomas() {
		return idiomas.getValorString();
	}
    
    public int getHijos() {
		return hijos.getValorEntero();
	}
    
    public int getHoroscopo() {
		return horoscopo.getValorEntero();
	}
    
    public int getFumador() {
		return fumador.getValorEntero();
	}
    
    public String getTipoMusica() {
		return tipoMusica.getValorString();
	}
    
    public String getTipoCine() {
		return tipoCine.getValorString();
	}
    
    public String getUsuarioTwitter() {
		return usuarioTwitter.getValorString();
	}
    
    /**
     * Parses the stored text through Conversiones on each call; getFechaNacimientoStr returns the
     * same text without parsing.
     */
    public Date getFechaNacimiento() {
		return Conversiones.convertirStringAFecha(fechaNacimiento.getValorString());
	}
    
    public String getFechaNacimientoStr() {
		return fechaNacimiento.getValorString();
	}
    
    /**
     * Writes the seventeen fields into one byte list in this fixed order. The order sets their
     * position in the output but not their meaning, because decode dispatches on tags.
     */
    public byte[] encode(){
   	 
    	 ArrayList<Byte> dest = new ArrayList<Byte>();	 
    	 byte[] destCod = null;	 	 
    	 
    	 textoLibre.encode(dest, TEXTO_LIBRE_TAG);    	           
         rangoEdad.encode(dest, RANGO_EDAD_TAG);    	  
         aficiones.encode(dest, AFICIONES_TAG);  
         sexo.encode(dest, SEXO_TAG);  
         pais.encode(dest, PAIS_TAG); 
         estadoCivil.encode(dest, ESTADO_CIVIL_TAG);  
         nivelEstudios.encode(dest, NIVEL_ESTUDIOS_TAG);  
         nivelIngresos.encode(dest, NIVEL_INGRESOS_TAG);  
         profesion.encode(dest, PROFESION_TAG);  
         idiomas.encode(dest, IDIOMAS_TAG);         
         hijos.encode(dest, HIJOS_TAG);         
         horoscopo.encode(dest, HOROSCOPO_TAG);         
         fumador.encode(dest, FUMADOR_TAG); 
         tipoMusica.encode(dest, TIPO_MUSICA_TAG);  
         tipoCine.encode(dest, TIPO_CINE_TAG);  
         usuarioTwitter.encode(dest, USUARIO_TWITTER_TAG);  
         fechaNacimiento.encode(dest, FECHA_NACIMIENTO_TAG);
                              
         // When no field produced any bytes there is nothing to wrap, so null is returned in place
         // of a message.
         if (dest.size() == 0)
    	 {
    		 destCod = null;
    	 }
    	 else
    	 {         
    		 // The outer tag and length are added only after all the fields, because they cover
    		 // every byte already in the list.
    		 ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte) -72);
         
	         destCod = Conversiones.convertirListaArray(dest);
	         
	         dest.clear();
    	 }
         
         return destCod;
     }
    
   
   /**
    * Returns the bytes from encode combined with the message number by CabeceraMensaje, including
    * a null from an empty encode.
    */
   public byte[] encodeConNumeroDeMensaje(int numMensaje){
	    	
	    	return CabeceraMensaje.anadirNumMensajeAMensaje(encode(), numMensaje);
	    }
    
    /**
     * Reads the content length encoded at offset 6 and parses tag-value pairs until the offset
     * reaches offsetInicial plus that length. For example, a length of 30 whose encoding ends at
     * offset 8 keeps the loop running while the offset is below 38. The one-element list carries
     * the offset so that each decoder can move it forward.
     */
    private boolean decodeASN(byte[] dest){
    	
    	boolean todoOk = true; 
    	
    	// Saltar cabecera del mensaje
    	int off = 6; 
    	
    	ArrayList<Integer> offset = new ArrayList<Integer>();
    	offset.add(off);
    	
    	// Obtener tamaño datos
    	int longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);
    	int offsetInicial = offset.get(0);
    	
    	 // Boxed copy of the input, built once before the loop. The VariableEntero decoders here
    	 // take a Byte array, while the VariableString decoders take the primitive array. Both
    	 // arrays have the same positions, so one offset serves either kind.
    	 Byte destBytes[] = new Byte[dest.length];
         for (int i=0;i<dest.length;i++) destBytes[i] = dest[i];
    	
    	while (offset.get(0) < (longitudMensaje + offsetInicial)) 
    	{
    		// Reset for each field, so only the most recent field decides the result.
    		todoOk = true;
	        byte tag = dest[offset.get(0)];
	        offset.set(0, offset.get(0)+1);    	        
	                
	        if(tag == TEXTO_LIBRE_TAG)
	        {    	    	    		    		    	
	        	todoOk = textoLibre.decode(dest, offset);
	        }
	        else if (tag == RANGO_EDAD_TAG) 
	        {
	        	// Numeric fields read from the boxed copy at the shared offset.
	        	todoOk = rangoEdad.decode(destBytes,offset);
	        }
	        else if (tag == AFICIONES_TAG) 
	        {
	        	todoOk = aficiones.decode(dest, offset);
	        }
	        else if (tag == SEXO_TAG) 
	        {
	        	todoOk = sexo.decode(destBytes, offset);
	        }
	        else if (tag == PAIS_TAG) 
	        {
	        	todoOk = pais.decode(destBytes, offset);
	        }
	        else if (tag == ESTADO_CIVIL_TAG) 
	        {
	        	todoOk = estadoCivil.decode(destBytes, offset);
	        }
	        else if (tag == NIVEL_ESTUDIOS_TAG) 
	        {
	        	todoOk = nivelEstudios.decode(destBytes, offset);
	        }
	        else if (tag == NIVEL_INGRESOS_TAG) 
	        {
	        	todoOk = nivelIngresos.decode(destBytes, offset);
	        }
	        else if (tag == PROFESION_TAG) 
	        {
	        	todoOk = profesion.decode(destBytes, offset);
	        }
	        else if (tag == IDIOMAS_TAG) 
	        {
	        	todoOk = idiomas.decode(dest, offset);
	        }
	        else if (tag == HIJOS_TAG) 
	        {
	        	todoOk = hijos.decode(destBytes, offset);
	        }
	        else if (tag == HOROSCOPO_TAG) 
	        {
	        	todoOk = horoscopo.decode(destBytes, offset);
	        }
	        else if (tag == FUMADOR_TAG) 
	        {
	        	todoOk = fumador.decode(destBytes, offset);
	        }
	        else if (tag == TIPO_MUSICA_TAG) 
	        {
	        	todoOk = tipoMusica.decode(dest, offset);
	        }
	        else if (tag == TIPO_CINE_TAG) 
	        {
	        	todoOk = tipoCine.decode(dest, offset);
	        }
	        else if (tag == USUARIO_TWITTER_TAG) 
	        {
	        	todoOk = usuarioTwitter.decode(dest, offset);
	        }
	        else if (tag == FECHA_NACIMIENTO_TAG) 
	        {
	        	todoOk = fechaNacimiento.decode(dest, offset);
	        }	        
	        else
	        {
	        	// Unknown tags are skipped rather than ending the parse.
	        	ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
	        }	        
	        
	        
	        // The first failing field stops the loop, and false is returned.
	        if (!todoOk) break;	        	                    
        
        }
    		
    	return todoOk;
    }
    
    /**
     * Returns true only if parsing succeeds and the field check passes. Any exception during
     * parsing, such as reading past the end of the array, is swallowed and gives false, and
     * holders decoded before the failure keep their new values.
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
     * Text fields must be non-null and numeric fields must differ from Integer.MIN_VALUE. A field
     * whose tag never appears keeps its previous holder value, so the outcome also depends on that
     * earlier state.
     */
    private boolean comprobarNulos(){
    	
    	return (textoLibre.getValorString()!=null && 
    			rangoEdad.getValorEntero()!=Integer.MIN_VALUE && 
    			aficiones.getValorString()!=null  && 
    			sexo.getValorEntero()!=Integer.MIN_VALUE && 
    			pais.getValorEntero()!=Integer.MIN_VALUE && 
    			estadoCivil.getValorEntero()!=Integer.MIN_VALUE && 
    			nivelEstudios.getValorEntero()!=Integer.MIN_VALUE && 
    			nivelIngresos.getValorEntero()!=Integer.MIN_VALUE && 
    			profesion.getValorEntero()!=Integer.MIN_VALUE && 
    			idiomas.getValorString()!=null && 
    			hijos.getValorEntero()!=Integer.MIN_VALUE && 
    			profesion.getValorEntero()!=Integer.MIN_VALUE && 
    			horoscopo.getValorEntero()!=Integer.MIN_VALUE && 
    			fumador.getValorEntero()!=Integer.MIN_VALUE && 
    			tipoMusica.getValorString()!=null  && 
    			tipoCine.getValorString()!=null  && 
    			usuarioTwitter.getValorString()!=null
    			);
    }

	/**
	 * Each setter swaps in the caller's holder object, so later changes made through that holder
	 * show up in the getters and in encode.
	 */
	public void setTextoLibre(VariableString textoLibre) {
		this.textoLibre = textoLibre;
	}

	public void setRangoEdad(VariableEntero rangoEdad) {
		this.rangoEdad = rangoEdad;
	}

	public void setAficiones(VariableString aficiones) {
		this.aficiones = aficiones;
	}

	public void setSexo(VariableEntero sexo) {
		this.sexo = sexo;
	}

	public void setPais(VariableEntero pais) {
		this.pais = pais;
	}

	public void setEstadoCivil(VariableEntero estadoCivil) {
		this.estadoCivil = estadoCivil;
	}

	public void setNivelEstudios(VariableEntero nivelEstudios) {
		this.nivelEstudios = nivelEstudios;
	}

	public void setNivelIngresos(VariableEntero nivelIngresos) {
		this.nivelIngresos = nivelIngresos;
	}


	public void setProfesion(VariableEntero profesion) {
		this.profesion = profesion;
	}

	public void setIdiomas(VariableString idiomas) {
		this.idiomas = idiomas;
	}

	public void setHijos(VariableEntero hijos) {
		this.hijos = hijos;
	}

	public void setHoroscopo(VariableEntero horoscopo) {
		this.horoscopo = horoscopo;
	}

	public void setFumador(VariableEntero fumador) {
		this.fumador = fumador;
	}
	
	public void setTipoMusica(VariableString tipoMusica) {
		this.tipoMusica = tipoMusica;
	}
	
	public void setTipoCine(VariableString tipoCine) {
		this.tipoCine = tipoCine;
	}
}
