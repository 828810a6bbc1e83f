/*
 * Holds one optional string field, decoded from a length followed by a printable string and
 * encoded as a tag byte followed by the string.
 */
package quaroLin;

import java.util.ArrayList;

public class VariableString
{
	private String valorString;
	
	public VariableString ()
	{
		this.valorString = null;
	}

	/**
	 * Always returns true; decoder errors are not caught here and reach the caller.
	 */
	public boolean decode (byte[] dest, ArrayList<Integer> offset)
	{
		int longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);

		//Pasarle la longitud del campo
		this.valorString = ASNPrimitivesTypesDecoder.decodePrintableString(dest, offset, longitudMensaje);
		
		return true;
	}
	
	
	public boolean encode (ArrayList<Byte> dest, byte tag)
	{
		if (dest == null || this.esNulo())
			return false;
		else
		{
			dest.add(tag);
			ASNPrimitivesTypesDecoder.encodePrintableString(this.valorString, dest);
		}
		
		
		return true;
	}
	
	/**
	 * Turns an empty string into null as a side effect. After this call, encode writes nothing for
	 * an empty string and getValorString returns null.
	 */
	public boolean esNulo ()
	{
		if (this.valorString != null)
		{
			if (this.valorString.length() == 0)
				this.valorString = null;
			else
				return false;
		}
		else
			return true;
		
		return true;
	}
	
	public String getValorString ()
	{
		return this.valorString;
	}
	
	public void setValorString (String valorString)
	{
		this.valorString = valorString;
	}
	
}
