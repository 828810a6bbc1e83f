/*
 * Builds and parses a message holding three server address strings as tagged fields inside one
 * outer 0xBA tag with a length. encode writes each field with its own tag, then wraps the bytes in
 * the outer tag and length. decode reads the length six bytes into the buffer, walks the tagged
 * fields until that length is used up, and then requires all three values to be set.
 */
package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableString;

import java.util.ArrayList;

/*
SrvPdaDatosIPsServidores ::= [ 58 ]  Cabecera  /* "BA"
Contenidos  ::= 
	{      # contenidos
		ipServidorSexto      VARCHAR,      # texto
		ipServidorChat       VARCHAR,      # texto
		ipServidorImagenes   VARCHAR       # texto
	}  
*/
public class SrvPdaDatosIPsServidores
{
	/**
	 * decodeASN compares each field's tag byte against these three constants to pick the target
	 * field.
	 */
	private final byte IP_SERVIDOR_SEXTO_TAG = (byte)0xA8;
	private final byte IP_SERVIDOR_CHAT_TAG = (byte)0xA5;
	private final byte IP_SERVIDOR_IMAGENES_TAG = (byte)0xA1;

	private VariableString ipServidorSexto;
	private VariableString ipServidorChat;
	private VariableString ipServidorImagenes;

	/**
	 * The values stay as freshly created until decode fills them.
	 */
	public SrvPdaDatosIPsServidores()
	{
		this.ipServidorSexto = new VariableString();
		this.ipServidorChat = new VariableString();
		this.ipServidorImagenes = new VariableString();
	}

	public SrvPdaDatosIPsServidores(String pIPServidorSexto, String pIPServidorChat, String pIPServidorImagenes)
	{
		this.ipServidorSexto = new VariableString();
		this.ipServidorChat = new VariableString();
		this.ipServidorImagenes = new VariableString();

		this.ipServidorSexto.setValorString(pIPServidorSexto);
		this.ipServidorChat.setValorString(pIPServidorChat);
		this.ipServidorImagenes.setValorString(pIPServidorImagenes);
	}

	public byte[] encode()
	{
		byte[] destCod;
		ArrayList<Byte> dest = new ArrayList<Byte>();
		
		ipServidorSexto.encode(dest, IP_SERVIDOR_SEXTO_TAG);
		ipServidorChat.encode(dest, IP_SERVIDOR_CHAT_TAG);
		ipServidorImagenes.encode(dest, IP_SERVIDOR_IMAGENES_TAG);

		// If none of the three field encodings appended a byte, this returns null instead of an
		// empty array.
		if(dest.size() == 0)
		{
			destCod = null;
		}
		else
		{
			// The outer tag and length are added only after the fields are written, because the
			// length depends on their total size.
			ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte)0xBA);
			destCod = Conversiones.convertirListaArray(dest);

			dest.clear();
		}

		return destCod;
	}

	public byte[] encodeConNumeroDeMensaje(int numMensaje)
	{
		// When encode() returns null, that null is passed straight on to anadirNumMensajeAMensaje.
		return CabeceraMensaje.anadirNumMensajeAMensaje(encode(), numMensaje);
	}

	private boolean decodeASN(byte[] dest)
	{
		boolean todoOk = true;
		byte tag;
		int off = 6;
		int longitudMensaje;
		// A one-element list holds the read position so that decodeBERLenght and each field
		// decoder can advance it in place.
		ArrayList<Integer> offset = new ArrayList<Integer>();
		int offsetInicial;
		offset.add(Integer.valueOf(off));

		longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);
		//offset ya se ha incrementado automáticamente en la llamada la función decodeBERLenght
		offsetInicial = offset.get(0).intValue();
		// The loop ends once the bytes counted by the length, starting right after the length
		// field, are consumed.
		while(offset.get(0).intValue() < (longitudMensaje + offsetInicial)) {
			todoOk = true;
			tag = dest[offset.get(0).intValue()];
			offset.set(0, offset.get(0).intValue() + 1);
			if (tag==IP_SERVIDOR_SEXTO_TAG) {
				todoOk = ipServidorSexto.decode(dest,offset);
			} else if (tag==IP_SERVIDOR_CHAT_TAG) {
				todoOk = ipServidorChat.decode(dest,offset);
			} else if (tag==IP_SERVIDOR_IMAGENES_TAG) {
				todoOk = ipServidorImagenes.decode(dest,offset);
			} else {
				ASNPrimitivesTypesDecoder.bypassTag(dest,offset); 
			} 
			// si hay fallo se sale del bucle para devolver el error
			if (!todoOk) break;
		}//fin del while
		return todoOk;
	}

	public boolean decode(byte[] dest)
	{
		// Any exception during parsing gives false. A well-formed message that lacks any of the
		// three fields also fails, through comprobarNulos.
		boolean todoOk = false;
		try
		{			
			todoOk = decodeASN(dest);

			if(todoOk)
			{
				todoOk = comprobarNulos();
			}
		}
		catch(Exception e)
		{

		}

		return todoOk;
	}

	private boolean comprobarNulos()
	{
		return (this.ipServidorSexto.getValorString() != null && this.ipServidorChat.getValorString() != null && this.ipServidorImagenes.getValorString() != null);
	}

	public String getIPServidorSexto() {
		return ipServidorSexto.getValorString();
	}

	public String getIPServidorChat() {
		return ipServidorChat.getValorString();
	}

	public String getIPServidorImagenes() {
		return ipServidorImagenes.getValorString();
	} 

}
