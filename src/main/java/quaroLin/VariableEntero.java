/*
 * Holds one optional int field of a message, with Integer.MIN_VALUE standing for no value. The
 * field is decoded from a length followed by an integer and encoded as a tag byte followed by the
 * integer. esValido checks the value against an allowed list if one is set, and otherwise against
 * optional bounds; decode and encode both refuse values that fail it.
 */
package quaroLin;

import java.util.ArrayList;

public class VariableEntero
{
	/**
	 * Integer.MIN_VALUE marks null here and in both bounds, so that number can never be held as a
	 * value or used as a bound.
	 */
	private int valorEntero;
	private int valorMaximo;
	private int valorMinimo;
	private int[] enumeracion;
	
	public VariableEntero ()
	{
		this.valorEntero = Integer.MIN_VALUE;	//Establecemos NULL
		this.valorMaximo = Integer.MIN_VALUE;
		this.valorMinimo = Integer.MIN_VALUE;
		this.enumeracion = null;
	}
	
	public VariableEntero (int[] listaValores)
	{
		this.valorEntero = Integer.MIN_VALUE;	//Establecemos NULL
		this.valorMaximo = Integer.MIN_VALUE;
		this.valorMinimo = Integer.MIN_VALUE;
		this.enumeracion = listaValores;
	}

	/**
	 * Unboxes the input into a byte[] first, so a null element throws and the catch turns it into
	 * false. A decoded value that fails esValido is reset to null, and false is returned.
	 */
	public boolean decode (Byte[] dest, ArrayList<Integer> offset)
	{
		try
		{
			byte[] d = new byte[dest.length];
			for (int i = 0; i < dest.length; ++i)
				d[i] = dest[i];
			
			int longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(d, offset);
			this.valorEntero = ASNPrimitivesTypesDecoder.decodeInteger(d, offset, longitudMensaje);
			
			if (!this.esValido())
			{
				String strASN = "";
				for (int i = 0; i < dest.length; ++i)
					strASN += dest[i].toString() + "-";
				
				this.valorEntero = Integer.MIN_VALUE;	//Mensaje no válido
			}
			else
				return true;
		}
		catch (Exception e)
		{
			//No se podrá decodificar
		}
		
		return false;
	}
	
	/**
	 * If encodeInteger throws, the tag byte already appended stays in dest while false is
	 * returned.
	 */
	public boolean encode (ArrayList<Byte> dest, byte tag)
	{
		try
		{
			if (dest == null || this.esNulo() || !this.esValido())
				return false;
			
			int valor = this.valorEntero;
			dest.add(tag);
			ASNPrimitivesTypesDecoder.encodeInteger(valor, dest);
			return true;
		}
		catch (Exception e)
		{
			//no se podrá codificar, que le vamos a hacer
			return false;
		}
	}
	
	/**
	 * The list takes precedence over the bounds: with list {2,4}, 3 fails whatever the bounds are.
	 * With only min 1 and max 10, both 11 and 0 fail. A null value always passes.
	 */
	public boolean esValido ()
	{
		boolean resultado = true;
		
		if (this.valorEntero != Integer.MIN_VALUE)	//Si tiene un valor
		{
			int valor = this.valorEntero;
			
			if (this.enumeracion != null)
			{
				resultado = false;
				for (int i = 0; i < this.enumeracion.length; ++i)
				{
					if (valor == this.enumeracion[i])
					{
						resultado = true;
						break;
					}
				}
			}
			else if (this.valorMaximo != Integer.MIN_VALUE || this.valorMinimo != Integer.MIN_VALUE)
			{
				if (this.valorMaximo != Integer.MIN_VALUE && valor > this.valorMaximo)
					resultado = false;
				else if (this.valorMinimo != Integer.MIN_VALUE && valor < this.valorMinimo)
					resultado = false;
			}
		}
		
		return resultado;
	}
	
	public boolean esNulo ()
	{
		if (this.valorEntero == Integer.MIN_VALUE)
			return true;
		else
			return false;
	}
	
	public int getValorEntero ()
	{
		return this.valorEntero;
	}
	
	public void setValorEntero (int valor)
	{
		this.valorEntero = valor;
	}
	
	public int getValorMaximo ()
	{
		return this.valorMaximo;
	}
	
	public void setValorMaximo (int valor)
	{
		this.valorMaximo = valor;
	}
	
	public int getValorMinimo ()
	{
		return this.valorMinimo;
	}
	
	public void setValorMinimo (int valor)
	{
		this.valorMinimo = valor;
	}
	
	public int[] getEnumeracion ()
	{
		return this.enumeracion;
	}
	
	public void setEnumeracion (int[] listaValores)
	{
		this.enumeracion = listaValores;
	}
	
	public VariableEntero (int valorMinimo, int valorMaximo)
	{
		this.valorEntero = Integer.MIN_VALUE;	//Establecemos NULL
		this.valorMaximo = valorMaximo;
		this.valorMinimo = valorMinimo;
		this.enumeracion = null;
	}
}
