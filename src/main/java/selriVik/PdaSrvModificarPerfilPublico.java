/*
 * Carries a user's public profile (id, password and seventeen descriptive fields) and converts it
 * to and from a tagged binary message. Each field sits in a VariableEntero or VariableString
 * holder that is filled either by the full constructor or by decode. encode writes every field as
 * a tagged element in a fixed order and wraps the result under one message tag, and
 * encodeConNumeroDeMensaje adds a message number through CabeceraMensaje. decode reads the body
 * from byte 6, dispatches on each element's tag, skips unknown tags and then checks that the
 * required fields were filled.
 */
package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import java.util.ArrayList;
import java.util.Date;

public class PdaSrvModificarPerfilPublico {

	/**
	 * Each tag byte identifies one field on the wire; encode writes and decodeASN matches the same
	 * constant, so changing a value breaks compatibility with the other side.
	 */
	private final byte ID_USUARIO_TAG=(byte)0x71;
	private final byte PASS_TAG=(byte)0x75;	 
	private final byte TEXTO_LIBRE_TAG=(byte)0x83;	 
	private final byte RANGO_EDAD_TAG=(byte)0x82;	 
	private final byte AFICIONES_TAG=(byte)0x81;	 
	private final byte SEXO_TAG=(byte)0x80;	 
	private final byte PAIS_TAG=(byte)0x84;	 
	private final byte ESTADO_CIVIL_TAG=(byte)0x85;
	private final byte NIVEL_ESTUDIOS_TAG=(byte)0x87;
	private final byte NIVEL_INGRESOS_TAG=(byte)0x86;
	private final byte PROFESION_TAG=(byte)0x8A;
	private final byte IDIOMAS_TAG=(byte)0x89;
	private final byte HIJOS_TAG=(byte)0x88;
	private final byte HOROSCOPO_TAG=(byte)0x8C;
	private final byte FUMADOR_TAG=(byte)0x8D;
	private final byte TIPO_MUSICA_TAG=(byte)0x8E;
	private final byte TIPO_CINE_TAG=(byte)0x8F;
	private final byte USUARIO_TWITTER_TAG=(byte)0x9A;
	private final byte FECHA_NACIMIENTO_TAG=(byte)0x95;
	
	/**
	 * Integer holders report Integer.MIN_VALUE and string holders report null when comprobarNulos
	 * should treat the field as not received.
	 */
	private VariableEntero idUsuario;	 
	private VariableString pass;	 
	private VariableString textoLibre;	 
	private VariableEntero rangoEdad;	 
	private VariableString aficiones;	 
	private VariableEntero sexo;	 
	private VariableEntero pais;	 
	private VariableEntero estadoCivil;
	private VariableEntero nivelEstudios;
	private VariableEntero nivelIngresos;
	private VariableEntero profesion;
	private VariableString idiomas;
	private VariableEntero hijos;
	private VariableEntero horoscopo;
	private VariableEntero fumador;
	private VariableString tipoMusica;
	private VariableString tipoCine;
	private VariableString usuarioTwitter;
	private VariableString fechaNacimiento;
	
	/**
	 * Leaves every holder empty so a later decode call can fill it; getters called before decode
	 * return whatever an empty holder reports.
	 */
	public PdaSrvModificarPerfilPublico(){
		idUsuario=new VariableEntero();
		pass=new VariableString();
		textoLibre=new VariableString();
		rangoEdad=new VariableEntero();
		aficiones=new VariableString();
		sexo=new VariableEntero();
		pais=new VariableEntero();
		estadoCivil=new VariableEntero();
		nivelEstudios=new VariableEntero();
		nivelIngresos=new VariableEntero();
		profesion=new VariableEntero();
		idiomas=new VariableString();
		hijos=new VariableEntero();
		horoscopo=new VariableEntero();
		fumador=new VariableEntero();
		tipoMusica=new VariableString();
		tipoCine=new VariableString();
		usuarioTwitter=new VariableString();
		fechaNacimiento=new VariableString();
	}
	
	/**
	 * The birth date is stored as text produced by Conversiones.convertirFechaAString and turned
	 * back into a Date only when getFechaNacimiento is called.
	 */
	public PdaSrvModificarPerfilPublico(int pIdUsuario,String pPass,String pTextoLibre,int pRangoEdad,String pAficiones,int pSexo,
			int pPais, int pEstadoCivil, int pNivelEstudios, int pNivelIngresos, int pProfesion, String pIdiomas, int pNumHijos, int pHoroscopo, int pFumador,
			String pTipoMusica, String pTipoCine, String pUsuarioTwitter, java.util.Date pFechaNacimiento){
		idUsuario=new VariableEntero();
		pass=new VariableString();
		textoLibre=new VariableString();
		rangoEdad=new VariableEntero();
		aficiones=new VariableString();
		sexo=new VariableEntero();
		pais=new VariableEntero();
		estadoCivil=new VariableEntero();
		nivelEstudios=new VariableEntero();
		nivelIngresos=new VariableEntero();
		profesion=new VariableEntero();
		idiomas=new VariableString();
		hijos=new VariableEntero();
		horoscopo=new VariableEntero();
		fumador=new VariableEntero();
		tipoMusica=new VariableString();
		tipoCine=new VariableString();
		usuarioTwitter=new VariableString();
		fechaNacimiento=new VariableString();
		idUsuario.setValorEntero(pIdUsuario);
		pass.setValorString(pPass);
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
	
	public int getIdUsuario(){
		return idUsuario.getValorEntero();
	}
	
	public String getPass(){
		return pass.getValorString();
	}
	
	public String getTextoLibre(){
		return textoLibre.getValorString();
	}
	
	public int getRangoEdad(){
		return rangoEdad.getValorEntero();
	}
	
	public String getAficiones(){
		return aficiones.getValorString();
	}
	
	public int getSexo(){
		return sexo.getValorEntero();
	}
	
	public int getPais(){
		return pais.getValorEntero();
	}
	
	public int getEstadoCivil(){
		return estadoCivil.getValorEntero();
	}

	public int getNivelEstudios(){
		return nivelEstudios.getValorEntero();
	}
	
	public int getNivelIngresos(){
		return nivelIngresos.getValorEntero();
	}
	
	public int getProfesion(){
		return profesion.getValorEntero();
	}
	
	public String getIdiomas(){
		return idiomas.getValorString();
	}
	
	public int getHijos(){
		return hijos.getValorEntero();
	}
	
	public int getHoroscopo(){
		return horoscopo.getValorEntero();
	}
	
	public int getFumador(){
		return fumador.getValorEntero();
	}
	
	public String getTipoMusica(){
		return tipoMusica.getValorString();
	}
	
	public String getTipoCine(){
		return tipoCine.getValorString();
	}
	
	public String getUsuarioTwitter(){
		return usuarioTwitter.getValorString();
	}
	
	public java.util.Date getFechaNacimiento(){
		// A missing birth date returns a fixed fallback Date from the deprecated year-month-day
		// constructor instead of null, so callers never receive null here.
		if(fechaNacimiento.getValorString()==null){
			return new Date(0,0,1);
		}
		else {
			return Conversiones.convertirStringAFecha(fechaNacimiento.getValorString());
		}
	}
	
	/**
	 * Fields are appended in declaration order, each under its own tag; decodeASN does not depend
	 * on this order because it dispatches on tags.
	 */
	public byte[] encode(){
		byte[] destCod;
		ArrayList<Byte> dest =new ArrayList<Byte>();
		idUsuario.encode(dest,ID_USUARIO_TAG);
		pass.encode(dest,PASS_TAG);
		textoLibre.encode(dest,TEXTO_LIBRE_TAG);
		rangoEdad.encode(dest,RANGO_EDAD_TAG);
		aficiones.encode(dest,AFICIONES_TAG);
		sexo.encode(dest,SEXO_TAG);
		pais.encode(dest,PAIS_TAG);
		estadoCivil.encode(dest,ESTADO_CIVIL_TAG);
		nivelEstudios.encode(dest,NIVEL_ESTUDIOS_TAG);
		nivelIngresos.encode(dest,NIVEL_INGRESOS_TAG);
		profesion.encode(dest,PROFESION_TAG);
		idiomas.encode(dest,IDIOMAS_TAG);
		hijos.encode(dest,HIJOS_TAG);
		horoscopo.encode(dest,HOROSCOPO_TAG);
		fumador.encode(dest,FUMADOR_TAG);
		tipoMusica.encode(dest,TIPO_MUSICA_TAG);
		tipoCine.encode(dest,TIPO_CINE_TAG);
		usuarioTwitter.encode(dest,USUARIO_TWITTER_TAG);
		fechaNacimiento.encode(dest,FECHA_NACIMIENTO_TAG);
		// An empty list means no field wrote anything, and then null is returned instead of a bare
		// message tag, so callers must handle null.
		if(dest.size()==0){
			destCod=null;
		}
		else{
			ASNPrimitivesTypesDecoder.addTagAndLength(dest,(byte)0xce);//Etiqueta del mensaje
			destCod= Conversiones.convertirListaArray(dest);
			// Clearing the list after conversion leaves the returned array as the only holder of
			// the encoded bytes.
			dest.clear();
		}
		return destCod;
	}
	
	
	
	//Devuelve el mensaje con su numero de secuencia a mayores
	public byte[] encodeConNumeroDeMensaje(int numMensaje){
		// encode() may return null, and that value is passed to CabeceraMensaje unchanged.
		return CabeceraMensaje.anadirNumMensajeAMensaje(encode(),numMensaje);
	}
	
	
	/**
	 * Parses the message body field by field and returns false as soon as one field's decoder
	 * fails; it does not check whether required fields are present.
	 */
	private boolean decodeASN(byte[] dest){
		boolean todoOk=true;
		// Parsing starts at byte offset 6, where the body length is read. The offset is a
		// one-element list so that every decoder call can advance the same shared position.
		int off=6;
		ArrayList<Integer> offset = new ArrayList<Integer>();
		offset.add(off);
		int longitudMensaje=ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset); //Inicialmente offset vale 6
		// The loop treats the offset left by decodeBERLenght as the start of the body, so the body
		// ends at offsetInicial + longitudMensaje.
		int offsetInicial=offset.get(0); 
		// Integer holders decode from this boxed copy and string holders from the raw array; both
		// arrays hold the same bytes and share the same offset.
		Byte[] dest1=  new Byte[dest.length];
		for(int i=0; i<dest.length;i++){
			dest1[i]=dest[i];
		}
		
		// With a zero-length body the loop never runs and the method returns true, so only
		// comprobarNulos can then reject the message.
		while (offset.get(0)<offsetInicial+longitudMensaje){
			// Reset on every element so that an unknown tag, which is skipped, does not keep a
			// previous result.
			todoOk=true;
			byte tag = dest[offset.get(0)];
			// The tag byte is consumed here, so each decoder starts at the element's length.
			offset.set(0,offset.get(0)+1);
			
			if(tag==ID_USUARIO_TAG){
				todoOk=idUsuario.decode(dest1, offset);
			}
			else if(tag==PASS_TAG){
				todoOk=pass.decode(dest, offset);
			}
			else if(tag==TEXTO_LIBRE_TAG){
				todoOk=textoLibre.decode(dest, offset);
			}
			else if(tag==RANGO_EDAD_TAG){
				todoOk=rangoEdad.decode(dest1, offset);
			}
			else if(tag==AFICIONES_TAG){
				todoOk=aficiones.decode(dest, offset);
			}
			else if(tag==SEXO_TAG){
				todoOk=sexo.decode(dest1, offset);
			}
			else if(tag==PAIS_TAG){
				todoOk=pais.decode(dest1, offset);
			}
			else if(tag==ESTADO_CIVIL_TAG){
				todoOk=estadoCivil.decode(dest1, offset);
			}
			else if(tag==NIVEL_ESTUDIOS_TAG){
				todoOk=nivelEstudios.decode(dest1, offset);
			}
			else if(tag==NIVEL_INGRESOS_TAG){
				todoOk=nivelIngresos.decode(dest1, offset);
			}
			else if(tag==PROFESION_TAG){
				todoOk=profesion.decode(dest1, offset);
			}
			else if(tag==IDIOMAS_TAG){
				todoOk=idiomas.decode(dest, offset);
			}
			else if(tag==HIJOS_TAG){
				todoOk=hijos.decode(dest1, offset);
			}
			else if(tag==HOROSCOPO_TAG){
				todoOk=horoscopo.decode(dest1, offset);
			}
			else if(tag==FUMADOR_TAG){
				todoOk=fumador.decode(dest1, offset);
			}
			else if(tag==TIPO_MUSICA_TAG){
				todoOk=tipoMusica.decode(dest, offset);
			}
			else if(tag==TIPO_CINE_TAG){
				todoOk=tipoCine.decode(dest, offset);
			}
			else if(tag==USUARIO_TWITTER_TAG){
				todoOk=usuarioTwitter.decode(dest, offset);
			}
			else if(tag==FECHA_NACIMIENTO_TAG){
				todoOk=fechaNacimiento.decode(dest, offset);
			}
			else{
				// Unknown tags are skipped rather than rejected, which lets a message carry extra
				// fields without failing.
				ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
			}
			
			if(!todoOk){
				break;
			}
		} 
		return todoOk;
	}
	
	
	/**
	 * Returns true only if every element decodes and the required fields are present. Any
	 * exception, such as reading past the end of a truncated array, is swallowed and gives false.
	 */
	public boolean decode(byte[] dest){
		boolean todoOk=false;
		try{
			todoOk=decodeASN(dest);
			if(todoOk){
				todoOk=comprobarNulos();
			}
		}
		catch(Exception e){}
		return todoOk;
		
	}

	/**
	 * The Twitter user and the birth date are not checked here, so a message without them still
	 * decodes successfully.
	 */
	private boolean comprobarNulos(){
		return (idUsuario.getValorEntero()!=Integer.MIN_VALUE && pass.getValorString()!=null &&
				textoLibre.getValorString()!=null && rangoEdad.getValorEntero()!=Integer.MIN_VALUE &&
				aficiones.getValorString()!=null && sexo.getValorEntero()!=Integer.MIN_VALUE &&
				pais.getValorEntero()!=Integer.MIN_VALUE && estadoCivil.getValorEntero()!=Integer.MIN_VALUE &&
				nivelEstudios.getValorEntero()!=Integer.MIN_VALUE && nivelIngresos.getValorEntero()!=Integer.MIN_VALUE &&
				profesion.getValorEntero()!=Integer.MIN_VALUE && idiomas.getValorString()!=null && 
				hijos.getValorEntero()!=Integer.MIN_VALUE && profesion.getValorEntero()!=Integer.MIN_VALUE &&
				horoscopo.getValorEntero()!=Integer.MIN_VALUE && fumador.getValorEntero()!=Integer.MIN_VALUE &&
				tipoMusica.getValorString()!=null && tipoCine.getValorString()!=null);
	}

}
