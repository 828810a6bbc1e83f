/*
 * Builds and parses the modify-user-data message: user id, name, surnames, photo, password, a
 * show-name flag and a visible profile type, each held in a wrapper and written under its own tag.
 * encode appends the fields, wraps them in an outer tag and length, and encodeConNumeroDeMensaje
 * adds the message number through CabeceraMensaje. decode calls decodeASN to fill the wrappers by
 * tag starting at index 6, then comprobarNulos requires every field except the profile type. The
 * boolean flag travels as the integer 1 or 0.
 */
package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import elbeTia.Enumerados;

import java.util.ArrayList;

public class PdaSrvModificarDatosUsuario {
	/**
	 * decodeASN matches these in an if-else chain, so if two tags ever shared a value, only the
	 * first branch would ever be taken.
	 */
	private final byte ID_USUARIO_TAG = (byte) 0xa9;
	private final byte NOMBRE_TAG = (byte) 0xa5;
	private final byte APELLIDOS_TAG = (byte) 0x88;
	private final byte FOTO_TAG = (byte) 0xa3;
	private final byte PASS_TAG = (byte) 0xa6;
	private final byte MOSTRAR_NOMBRE_TAG = (byte) 0xa2;
	private final byte TIPO_PERFIL_VISIBLE_TAG = (byte) 0x82;

	
	private VariableEntero idUsuario;
	private VariableString nombre;
	private VariableString apellidos;
	private VariableString foto;
	private VariableString pass;
	private VariableEntero mostrarNombre;
	private VariableEntero tipoPerfilVisible;

	
	public PdaSrvModificarDatosUsuario(){
		idUsuario = new VariableEntero();
		nombre = new VariableString();
		apellidos = new VariableString();
		foto = new VariableString();
		pass = new VariableString();
		mostrarNombre = new VariableEntero();
		tipoPerfilVisible = new VariableEntero();
	}
	
	/**
	 * pMostrarNombre is turned into 1 for true and 0 for false, which getMostrarNombre reads back.
	 */
	public PdaSrvModificarDatosUsuario(int pIdUsuario, String pNombre, String pApellidos, String pFoto, String pPass, boolean pMostrarNombre, int pTipoPerfilVisible)
	{
		idUsuario = new VariableEntero();
		nombre = new VariableString();
		apellidos = new VariableString();
		foto = new VariableString();
		pass = new VariableString();
		mostrarNombre = new VariableEntero();
		tipoPerfilVisible = new VariableEntero();
		idUsuario.setValorEntero(pIdUsuario);
		nombre.setValorString(pNombre);
		apellidos.setValorString(pApellidos);
		foto.setValorString(pFoto);
		pass.setValorString(pPass);
		if (pMostrarNombre == true)
		{
			mostrarNombre.setValorEntero(1);
		}
		else
		{
			mostrarNombre.setValorEntero(0);
		}
		tipoPerfilVisible.setValorEntero(pTipoPerfilVisible);
	}
	
	// GETTERS
	public int getIdUsuario(){
		return idUsuario.getValorEntero();
	}

	
	public String getNombre(){
		return nombre.getValorString();
	}
	
	public String getApellidos(){
		return apellidos.getValorString();
	}
	public String getFoto(){
		return foto.getValorString();
	}
	
	public String getPass(){
		return pass.getValorString();
	}
	
	/**
	 * Only 1 counts as true, so 0, a missing value or any other decoded number gives false.
	 */
	public boolean getMostrarNombre(){
		return mostrarNombre.getValorEntero() == 1;
	}

	/**
	 * When no profile type was set or received, the wrapper holds Integer.MIN_VALUE and
	 * SIN_PERFIL's value is returned instead; an exception while reading also leaves that default.
	 */
	public int getTipoPerfilVisible(){
		//Si el recibido no es nulo leo ese, si no el que establezco por defecto
		int t = Enumerados.TipoPerfil.SIN_PERFIL.valor;
		if(tipoPerfilVisible.getValorEntero() != Integer.MIN_VALUE)
		{
	        try
	        {
	            t = tipoPerfilVisible.getValorEntero();
	        }
	        catch (Exception e)
	        {
	        }
		}
        return t;
	}
	//COD
	public byte[] encode(){
		ArrayList<Byte> dest = new ArrayList<Byte>();
		byte[] destCod;
	
	    //Int identificador de usuario
	    idUsuario.encode(dest, (byte) ID_USUARIO_TAG);
	    //nombre
	    nombre.encode(dest, (byte) NOMBRE_TAG);
	    //apellidos
	    apellidos.encode(dest, (byte) APELLIDOS_TAG);
	    //foto 
	    foto.encode(dest, (byte) FOTO_TAG);                                                  
	    //pass 
	    pass.encode(dest, (byte) PASS_TAG);
	    //mostrarNombre
	    mostrarNombre.encode(dest, (byte) MOSTRAR_NOMBRE_TAG);
	    //tipo_Perfil
	    tipoPerfilVisible.encode(dest, (byte) TIPO_PERFIL_VISIBLE_TAG);
	
	    // EXTERNAL TAG
	    if(dest.size() == 0){
	    	destCod = null;
	    }
	    else{
	    	// If no field produced any bytes, null is returned; otherwise the outer tag and length
	    	// are prepended and the list is cleared after copying.
	    	ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte) 0xd1);
	    	destCod = Conversiones.convertirListaArray(dest);
	    	dest.clear();
	    }
	    return destCod;        
	  }
	
	public byte[] encodeConNumeroDeMensaje(int numMensaje)
	{
		return CabeceraMensaje.anadirNumMensajeAMensaje(encode(), numMensaje);
	}
	
	/**
	 * The length decoded at index 6 bounds the loop: with a length of 30 and the cursor at 8
	 * afterwards, fields are read while the cursor is below 38.
	 */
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
		// The integer wrappers decode from a boxed Byte[] copy, while the string wrappers read the
		// original array.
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
			// Each branch advances the shared cursor past its field, and unmatched tags are
			// skipped with bypassTag.
			if (tag == ID_USUARIO_TAG)
			{
				todoOk = idUsuario.decode(dest1, offset);
			}
			else if (tag == NOMBRE_TAG)
			{
				todoOk = nombre.decode(dest, offset);
			}
			else if (tag == APELLIDOS_TAG)
			{
				todoOk = apellidos.decode(dest, offset);
			}
			else if (tag == FOTO_TAG)
			{
				todoOk = foto.decode(dest, offset);
			}
			else if (tag == PASS_TAG)
			{
				todoOk = pass.decode(dest, offset);
			}
			else if (tag == MOSTRAR_NOMBRE_TAG)
			{
				todoOk = mostrarNombre.decode(dest1, offset);
			}
			else if (tag == TIPO_PERFIL_VISIBLE_TAG)
			{
				todoOk = tipoPerfilVisible.decode(dest1, offset);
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
	
	/**
	 * Any exception during parsing is caught and reported as false, so callers only ever see a
	 * boolean.
	 */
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
	
	//Comprobar los atributos que no deben ser nulos
	private boolean comprobarNulos()
	{
		// tipoPerfilVisible is not required, which is why getTipoPerfilVisible has to handle
		// Integer.MIN_VALUE.
		return (idUsuario.getValorEntero() != Integer.MIN_VALUE) && (nombre.getValorString() != null) && (apellidos.getValorString() != null) && (foto.getValorString() != null) && (pass.getValorString() != null) && (mostrarNombre.getValorEntero() != Integer.MIN_VALUE);
	}
}
