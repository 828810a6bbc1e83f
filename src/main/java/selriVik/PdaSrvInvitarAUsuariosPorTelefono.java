/*
 * Builds and parses the invite-by-phone message, which carries user id, password, name, language,
 * phone and app type as tagged wrapper fields. encodeConNumeroDeMensaje serializes them, adds an
 * outer tag and length, and passes the bytes to CabeceraMensaje for the message number. decode
 * reverses this: decodeASN reads the outer length from index 6, fills each wrapper whose tag it
 * recognises and skips the rest, then comprobarNulos requires all fields except the app type. Both
 * directions read and write the same wrapper objects.
 */
package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;
import quaroLin.VariableString;

import elbeTia.Enumerados;

import java.util.ArrayList;

/**
 * Clase invitar por telefono
 *
 */
public class PdaSrvInvitarAUsuariosPorTelefono {
	/**
	 * TELEFONO_TAG and NOMBRE_TAG reuse the byte values the mail variant gives its address and
	 * names fields; inside this class all six must stay distinct constants because they are switch
	 * labels.
	 */
	private final byte ID_USUARIO_TAG = (byte) 0x85;
	private final byte PASS_TAG = (byte) 0x82;
	private final byte IDIOMA_TAG = (byte) 0x80;
	private final byte TELEFONO_TAG = (byte) 0x8a;
	private final byte NOMBRE_TAG = (byte) 0x8c;
	private final byte TIPO_APP_SPOT_TAG = (byte) 0x89;
		
	private VariableEntero idUsuario;
	private VariableString pass;
	private VariableString nombre;
	private VariableEntero idioma;
	private VariableString telefono;
	private VariableEntero tipoAppSpot;
	
	
	public PdaSrvInvitarAUsuariosPorTelefono(){
		idUsuario = new VariableEntero();
		pass = new VariableString();
		nombre = new VariableString();
		idioma = new VariableEntero();
		telefono = new VariableString();
		tipoAppSpot = new VariableEntero();
	}
	
	/**
	 * The argument order differs from the mail variant: phone, then name, then language. Mixing up
	 * the two String parameters compiles silently and swaps the values.
	 */
	public PdaSrvInvitarAUsuariosPorTelefono(int pIdUsuario, String pPass, String pTelefono, String pnombre, int pIdioma, Enumerados.TipoAppSpotlinker pTipoAppSpot)
	{
		idUsuario = new VariableEntero();
		pass = new VariableString();
		nombre = new VariableString();
		idioma = new VariableEntero();
		telefono = new VariableString();
		tipoAppSpot = new VariableEntero();
		idUsuario.setValorEntero(pIdUsuario);
		pass.setValorString(pPass);
		nombre.setValorString(pnombre);
		idioma.setValorEntero(pIdioma);
		telefono.setValorString(pTelefono);
		tipoAppSpot.setValorEntero(pTipoAppSpot.valor);
	}
	
	// GETTERS
	public int getIdUsuario(){
		return idUsuario.getValorEntero();
	}
	
	public String getPass(){
		return pass.getValorString();
	}
	
	/**
	 * Returns the same wrapper as getTelefono, so both getters always agree.
	 */
	public String getCorreoOTelefono(){
		return telefono.getValorString();
	}
	
	public String getTelefono(){
		return telefono.getValorString();
	}
	
	/**
	 * Falls back to the ESPANOL value only when reading the wrapper throws.
	 */
	public int getIdioma(){
		int t = Enumerados.Idiomas.ESPANOL.valor;
        try
        {
            t = idioma.getValorEntero();
        }
        catch (Exception e)
        {
        	
        }
        return t;
	}
	
	public int getTipoAppSpot(){
		int tipoAppSpot = Enumerados.TipoAppSpotlinker.SPOTLINKER.valor;
        try
        {
            tipoAppSpot = this.tipoAppSpot.getValorEntero();
        }
        catch (Exception e)
        {
        	
        }
        return tipoAppSpot;
	}

	//COD
	private byte[] encode(){
	ArrayList<Byte> dest = new ArrayList<Byte>();
	byte[] destCod;

    //Int identificador de usuario
    idUsuario.encode(dest, (byte) ID_USUARIO_TAG);
    //pass
    pass.encode(dest, (byte) PASS_TAG);
    //nombre
    nombre.encode(dest, (byte) NOMBRE_TAG);
    //idioma 
    idioma.encode(dest, (byte) IDIOMA_TAG);                                                  
    //telefono
    telefono.encode(dest, (byte)TELEFONO_TAG);
    //tipo de App SpotLinker
    tipoAppSpot.encode(dest, (byte) TIPO_APP_SPOT_TAG);

    // EXTERNAL TAG
    if(dest.size() == 0){
    	destCod = null;
    }
    else{
    	// The outer tag and the length of everything already in the list go in front of the
    	// fields, so this runs only after every field has been appended.
    	ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte) 0x5c);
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
			// Tags not listed go to bypassTag, which moves the cursor past that element so that
			// unknown fields do not stop parsing.
			switch (tag)
			{
			case ID_USUARIO_TAG:
				todoOk = idUsuario.decode(dest1, offset);
				break;
				case PASS_TAG:
					todoOk = pass.decode(dest, offset);
					break;
				case IDIOMA_TAG:
					todoOk = idioma.decode(dest1, offset);
					break;
				case TELEFONO_TAG:
					todoOk = telefono.decode(dest, offset);
					break;
				case NOMBRE_TAG:
					todoOk = nombre.decode(dest, offset);
					break;
				case TIPO_APP_SPOT_TAG:
					todoOk = tipoAppSpot.decode(dest1, offset);
					break;
				default:
					ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
					break;
			}
			if (todoOk == false)
				break;
		}
		return todoOk;
	}
	
	//Comprobar los atributos que no deben ser nulos
	private boolean comprobarNulos()
	{
		// Five fields are required; the app type is not, so a message without it still decodes
		// successfully.
		return (idUsuario.getValorEntero() != Integer.MIN_VALUE) && (pass.getValorString() != null) && (telefono.getValorString() != null) && (nombre.getValorString() != null) && (idioma.getValorEntero() != Integer.MIN_VALUE);
	}
}
