/*
 * Builds and parses the message that changes a group's state for a user: user id, password, group
 * id, modification type, its value and an IMEI, held in tagged wrappers. encode appends the six
 * fields and an outer tag and length, and encodeConNumeroDeMensaje adds the message number through
 * CabeceraMensaje. decode uses decodeASN to fill the wrappers by tag from index 6, then
 * comprobarNulos requires all six. The getters read the same wrappers, with a fallback only for
 * the modification type.
 */
package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import java.util.ArrayList;

/**
 * 
 * Clase para modificar el estado de un grupo
 *
 */
public class PdaSrvModificarEstadoDeGrupo {
	/**
	 * Public integer codes; NO_DEFINIDO is also what getTipoModificacion returns when reading its
	 * wrapper throws.
	 */
	public static final int NO_DEFINIDO = 0;
	public static final int SILENCIAR = 1;
	public static final int BLOQUEAR = 2;
	public static final int BORRAR = 3;
	
	/**
	 * decodeASN compares each incoming byte against these in an if-else chain; a value shared by
	 * two tags would make the later branch unreachable.
	 */
	private final byte ID_USUARIO_TAG = (byte) 0x87;
	private final byte PASS_TAG = (byte) 0x83;
	private final byte ID_GRUPO_TAG = (byte) 0x89;
	private final byte TIPO_MODIFICACION_TAG = (byte) 0x86;
	private final byte VALOR_TIPO_MODIFICACION_TAG = (byte) 0x81;
	private final byte IMEI_TAG = (byte) 0x8b;
	
	private VariableEntero idUsuario;
	private VariableString pass;
	private VariableEntero idGrupo;
	private VariableEntero tipoModificacion;
	private VariableEntero valorTipoModificacion;
	private VariableString imei;
	
	
	public PdaSrvModificarEstadoDeGrupo(){
		idUsuario = new VariableEntero();
		pass = new VariableString();
		idGrupo = new VariableEntero();
		tipoModificacion = new VariableEntero();
		valorTipoModificacion = new VariableEntero();
		imei = new VariableString();
	}
	
	public PdaSrvModificarEstadoDeGrupo(int pIdUsuario, String pPass, int pIdGrupo, int pTipoModificacion, int pValorTipoModificacion, String pImei)
	{
		idUsuario = new VariableEntero();
		pass = new VariableString();
		idGrupo = new VariableEntero();
		tipoModificacion = new VariableEntero();
		valorTipoModificacion = new VariableEntero();
		imei = new VariableString();
		idUsuario.setValorEntero(pIdUsuario);
		pass.setValorString(pPass);
		idGrupo.setValorEntero(pIdGrupo);
		tipoModificacion.setValorEntero(pTipoModificacion);
		valorTipoModificacion.setValorEntero(pValorTipoModificacion);
		imei.setValorString(pImei);
	}
	
	// GETTERS
	public int getIdUsuario(){
		return idUsuario.getValorEntero();
	}
	
	public String getPass(){
		return pass.getValorString();
	}
	
	public int getIdGrupo(){
		return idGrupo.getValorEntero();
	}
	
	/**
	 * The NO_DEFINIDO fallback applies only on an exception; a successfully read value is returned
	 * even if it matches none of the codes.
	 */
	public int getTipoModificacion(){
		int tipoMod = NO_DEFINIDO;
        try
        {
            tipoMod = tipoModificacion.getValorEntero();
        }
        catch (Exception e)
        {
        	
        }
        return tipoMod;
	}
	
	public int getValorTipoModificacion(){
		return valorTipoModificacion.getValorEntero();
	}
	
	/**
	 * Treats exactly 1 as true; 0, Integer.MIN_VALUE or any other value gives false.
	 */
	public boolean getValorTipoModificacionBool(){
		return valorTipoModificacion.getValorEntero() == 1;
	}

	
	public String getImei(){
		return imei.getValorString();
	}
	
	//COD
	public byte[] encode(){
		ArrayList<Byte> dest = new ArrayList<Byte>();
		byte[] destCod;
		
	    //Int identificador de usuario
	    idUsuario.encode(dest, (byte) ID_USUARIO_TAG);
	    //pass
	    pass.encode(dest, (byte) PASS_TAG);
	    //id grupo           
	    idGrupo.encode(dest, (byte) ID_GRUPO_TAG);                                                  
	    //Tipo modificacion
	    tipoModificacion.encode(dest, (byte)TIPO_MODIFICACION_TAG);
	    //Valor tipo modificacion
	    valorTipoModificacion.encode(dest, (byte) VALOR_TIPO_MODIFICACION_TAG);
	    //Imei
	    imei.encode(dest, (byte) IMEI_TAG);
	    
	    // EXTERNAL TAG
	    if(dest.size() == 0){
	    	destCod = null;
	    }
	    else{
	    	// Runs only if some field wrote bytes; the outer tag and total length are prepended,
	    	// then the list is copied to an array and cleared.
	    	ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte) 0x21);
	    	destCod = Conversiones.convertirListaArray(dest);
	    	dest.clear();
	    }
	    return destCod;        
	  }

	public byte[] encodeConNumeroDeMensaje(int numMensaje)
	{
		return CabeceraMensaje.anadirNumMensajeAMensaje(encode(), numMensaje);
	}
	// DECOD
	public boolean decode(byte[] dest){
		boolean todoOk = false;
		try
		{
			todoOk = decodeASN(dest);
			if (todoOk == true)
			{
				todoOk = comprobarNulos();
			}
		}
		catch (Exception e)
		{
        	
		}
		return todoOk;
	}
	
	private boolean decodeASN(byte[] dest)
	{
		boolean todoOk = true;
		int off = 6;

		// Decodificamos la longitud de todo el mensaje
		ArrayList<Integer> offset = new ArrayList<Integer>();
		offset.add(off);
		int longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(dest,
				offset);
		int offsetInicial = offset.get(0);
		// decodificar los diferentes tipos de variables de cada atributo a partir de sus tags
		byte tag;
		// The integer wrappers take this boxed Byte[] copy; the string wrappers decode straight
		// from dest.
		Byte[] dest1 = new Byte[dest.length];
		for (int i = 0; i < dest.length; i++)
		{
			dest1[i] = dest[i];
		}
		// X + OFFSET INICIAL, es que se ha acabado el mensaje
		while (offset.get(0) < longitudMensaje + offsetInicial)
		{
			todoOk = true;
			tag = dest[offset.get(0)];
			// Avanzar el offset
			offset.set(0, offset.get(0) + 1);
			// The cursor has already moved past the tag byte, so each decoder starts at the
			// field's length.
			if (tag == ID_USUARIO_TAG)
			{
				todoOk = idUsuario.decode(dest1, offset);
			}
			else if (tag == PASS_TAG)
			{
				todoOk = pass.decode(dest, offset);
			}
			else if (tag == ID_GRUPO_TAG)
			{
				todoOk = idGrupo.decode(dest1, offset);
			}
			else if (tag == TIPO_MODIFICACION_TAG)
			{
				todoOk = tipoModificacion.decode(dest1, offset);
			}
			else if (tag == VALOR_TIPO_MODIFICACION_TAG)
			{
				todoOk = valorTipoModificacion.decode(dest1, offset);
			}
			else if (tag == IMEI_TAG)
			{
				todoOk = imei.decode(dest, offset);
			}
			else
			{
				ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
			}
			if (todoOk == false)
				break;
		}
		return todoOk;
	}
	
	//Comprobar los atributos que no deben ser nulos
	private boolean comprobarNulos()
	{
		// All six fields are required: strings must be non-null and integers must differ from
		// Integer.MIN_VALUE, so a message missing any tag fails decode.
		return (pass.getValorString() != null) && (idUsuario.getValorEntero() != Integer.MIN_VALUE) && (idGrupo.getValorEntero() != Integer.MIN_VALUE) && (tipoModificacion.getValorEntero() != Integer.MIN_VALUE) 
				&& (valorTipoModificacion.getValorEntero() != Integer.MIN_VALUE) && (imei.getValorString() != null);
	}
}
