package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import java.util.ArrayList;

/**
 * Message to change the professional profile of a user. idUsuario is a VariableEntero with tag
 * 0x88 and pass uses 0x89. The eight profile texts use 0x80 to 0x87 in declaration order, and
 * enlaceLinkedin and usuarioTwitter use 0x8A and 0x8B. All fields are wrapped in outer tag 0xD2.
 */
public class PdaSrvModificarPerfilProfesional {
	private final byte ID_USUARIO_TAG = (byte)0x88;
	private final byte PASS_TAG = (byte)0x89;
	private final byte EMPRESA_TAG = (byte)0x80;
	private final byte SECTOR_TAG = (byte)0x81;
	private final byte PUESTO_ACTUAL_TAG = (byte)0x82;
	private final byte ESTUDIOS_TAG = (byte)0x83;
	private final byte PUESTOS_ANTERIORES_TAG = (byte)0x84;
	private final byte WEBS_TAG = (byte)0x85;
	private final byte ZONA_TAG = (byte)0x86;
	private final byte TEXTO_LIBRE_TAG = (byte)0x87;
	/**
	 * Tags 0x80 to 0x8B are all taken. A new field needs a tag outside that range, or decodeASN
	 * will route its bytes to an existing field.
	 */
	private final byte ENLACE_LINKEDIN_TAG = (byte)0x8A;
	private final byte USUARIO_TWITTER_TAG = (byte)0x8B;
	private VariableEntero idUsuario;
	private VariableString pass;
	private VariableString empresa;
	private VariableString sector;
	private VariableString puestoActual;
	private VariableString estudios;
	private VariableString puestosAnteriores;
	private VariableString webs;
	private VariableString zona;
	private VariableString textoLibre;
	private VariableString enlaceLinkedin;
	private VariableString usuarioTwitter;
	
	
	public PdaSrvModificarPerfilProfesional(){
		idUsuario = new VariableEntero();
		pass = new VariableString();
		empresa = new VariableString();
		sector = new VariableString();
		puestoActual = new VariableString();
		estudios = new VariableString();
		puestosAnteriores = new VariableString();
		webs = new VariableString();
		zona = new VariableString();
		textoLibre = new VariableString();
		enlaceLinkedin = new VariableString();
		usuarioTwitter = new VariableString();
	}
	
	
	public PdaSrvModificarPerfilProfesional (int pIdUsuario, String pPass, String pEmpresa, String pSector, String pPuestoActual, String pEstudios, String pPuestosAnteriores, String pWebs, String pZona, String pTextoLibre, String pEnlaceLinkedin, String pUsuarioTwitter){
		idUsuario = new VariableEntero();
		pass = new VariableString();
		empresa = new VariableString();
		sector = new VariableString();
		puestoActual = new VariableString();
		estudios = new VariableString();
		puestosAnteriores = new VariableString();
		webs = new VariableString();
		zona = new VariableString();
		textoLibre = new VariableString();
		enlaceLinkedin = new VariableString();
		usuarioTwitter = new VariableString();
		
		idUsuario.setValorEntero(pIdUsuario);
		pass.setValorString(pPass);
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
	
	
	public int getIdUsuario(){
		return idUsuario.getValorEntero();
	}
	
	public String getPass(){
		return pass.getValorString();
	}
	
	public String getEmpresa(){
		return empresa.getValorString();
	}
	
	public String getSector(){
		return sector.getValorString();
	}
	
	public String getPuestoActual(){
		return puestoActual.getValorString();
	}
	
	public String getEstudios(){
		return estudios.getValorString();
	}
	
	public String getPuestosAnteriores(){
		return puestosAnteriores.getValorString();
	}
	
	public String getWebs(){
		return webs.getValorString();
	}
	
	public String getZona(){
		return zona.getValorString();
	}
	
	public String getTextoLibre(){
		return textoLibre.getValorString();
	}
	
	public String getEnlaceLinkedin(){
		return enlaceLinkedin.getValorString();
	}
	
	public String getUsuarioTwitter(){
		return usuarioTwitter.getValorString();
	}
	
	
	/**
	 * Codifica la clase del mensaje en formato ASN.1 BER
	 */
	public byte[] encode(){
		ArrayList<Byte> dest = new ArrayList<Byte>();
		byte[] destCod;
		
		idUsuario.encode(dest,ID_USUARIO_TAG);
		pass.encode(dest,PASS_TAG);
		empresa.encode(dest,EMPRESA_TAG);
		sector.encode(dest,SECTOR_TAG);
		puestoActual.encode(dest,PUESTO_ACTUAL_TAG);
		estudios.encode(dest,ESTUDIOS_TAG);
		puestosAnteriores.encode(dest,PUESTOS_ANTERIORES_TAG);
		webs.encode(dest,WEBS_TAG);
		zona.encode(dest,ZONA_TAG);
		textoLibre.encode(dest,TEXTO_LIBRE_TAG);
		enlaceLinkedin.encode(dest, ENLACE_LINKEDIN_TAG);
		// usuarioTwitter is always encoded, but comprobarNulos does not require it on decoding.
		usuarioTwitter.encode(dest, USUARIO_TWITTER_TAG);
		
		// With no encoded fields the result is null, and no outer tag is added.
		if (dest.size()==0){
			destCod=null;
		}
		else{
			ASNPrimitivesTypesDecoder.addTagAndLength(dest,(byte)0xD2);
			destCod = Conversiones.convertirListaArray(dest);
			dest.clear();
		}
		return destCod;
	}

	/**
	 * Codifica la clase del mensaje y añade el numero de mensaje.
	 */
	public byte[] encodeConNumeroDeMensaje(int numMensaje){
		return CabeceraMensaje.anadirNumMensajeAMensaje(this.encode(), numMensaje);
	}
	
	
	private boolean decodeASN(byte[] dest){
		boolean todoOk = true;
		int longitudMensaje = 0;
		
		//Como la clase va a leer los 6 primeros bytes que no le pertenecen debemos decirle
		//que desplace la lectura el numero que se ocupa la cabecera
		int off = 6;
		ArrayList<Integer> offset = new ArrayList<Integer>();
		offset.add(off);
		
		//Obtenemos la longitud del mensaje.
		longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);
		//Ahora obtenemos en que byte empieza nuestro mensaje.
		int offsetInicial = offset.get(0);
		
		//En esta linea hacemos una coversion del formato byte[] a Byte[].
		//Las clases variableXX necesitan de Byte[].
		Byte[] dest1 = new Byte[dest.length];
		for (int i=0;i<dest.length;i++){
			dest1[i]=dest[i];
		}
		
		//Este bucle debe recorrer el bloque de bytes desde el offset inicial hasta la longitud del mensaje
		//ya que solo hemos de leer los bits que nos atañen.
		while (offset.get(0)<longitudMensaje+offsetInicial){
			todoOk = true;
			// Each tag is read as exactly one byte, followed by that field's length and value.
			byte tag = dest[offset.get(0)];
			offset.set(0, offset.get(0)+1);
			
			//Bien, ahora con este if-else leeremos el campo adecuado y su contenido,
			//si no lo reconocemos lo ignoramos y seguimos.
			if (tag == ID_USUARIO_TAG){
				// idUsuario is the only integer field, so it alone decodes from the Byte[] copy.
				todoOk = idUsuario.decode(dest1, offset);
			}
			else if(tag == PASS_TAG){
				todoOk = pass.decode(dest, offset);
			}
			else if(tag == EMPRESA_TAG){
				todoOk = empresa.decode(dest, offset);
			}
			else if(tag == SECTOR_TAG){
				todoOk = sector.decode(dest, offset);
			}
			else if(tag == PUESTO_ACTUAL_TAG){
				todoOk = puestoActual.decode(dest, offset);
			}
			else if(tag == ESTUDIOS_TAG){
				todoOk = estudios.decode(dest, offset);
			}
			else if(tag == PUESTOS_ANTERIORES_TAG){
				todoOk = puestosAnteriores.decode(dest, offset);
			}
			else if(tag == WEBS_TAG){
				todoOk = webs.decode(dest, offset);
			}
			else if(tag == ZONA_TAG){
				todoOk = zona.decode(dest, offset);
			}
			else if(tag == TEXTO_LIBRE_TAG){
				todoOk = textoLibre.decode(dest, offset);
			}
			else if(tag == ENLACE_LINKEDIN_TAG){
				todoOk = enlaceLinkedin.decode(dest, offset);
			}
			else if(tag == USUARIO_TWITTER_TAG){
				todoOk = usuarioTwitter.decode(dest, offset);
			}
			else{
				// Unknown tags are skipped, so extra fields from a sender do not fail the message.
				ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
			}
			
			// Parsing stops at the first failing field, and the fields after it are not read.
			if (!todoOk){
				break;
			}
		}
		return todoOk;
	}

	
	/**
	 * Decodifica un mensaje de formato ASN.1 BER
	 */
	public boolean decode(byte[] dest){
		boolean todoOk = false;
		try{
			todoOk = decodeASN(dest);
			if (todoOk){
				todoOk = comprobarNulos();
			}
		}
		catch(Exception e){}
		return todoOk;
	}

	
	/**
	 * Este método comprueba que ninguno de los campos, salvo usuarioTwitter, es nulo.
	 * Es decir, nos tiene que haber llegado todo bien.
	 */
	private boolean comprobarNulos(){
		// usuarioTwitter is left out, so a message without it decodes as valid. getUsuarioTwitter
		// then returns whatever the unset field holds, or a value left from an earlier decode on a
		// reused instance. An idUsuario equal to Integer.MIN_VALUE counts as missing.
		return idUsuario.getValorEntero()!=Integer.MIN_VALUE && pass.getValorString() != null && empresa.getValorString() != null && sector.getValorString() != null && puestoActual.getValorString() != null
				&& estudios.getValorString() != null && puestosAnteriores.getValorString() != null && webs.getValorString() != null && zona.getValorString() != null && textoLibre.getValorString() != null
				&& enlaceLinkedin.getValorString() != null;
	}
	
}
