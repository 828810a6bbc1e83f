/*
 * Carries one integer test type under tag 0x88. The constructor sets it, and encode writes it and
 * adds the outer tag 0xF1 for sending. decode parses tagged fields from index 6 into it and then
 * checks that it is not Integer.MIN_VALUE.
 */
package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;

import java.util.ArrayList;

public class PdaSrvPruebas
{
	private final byte TIPO_PRUEBA_TAG = (byte) 0x88;
	
	private VariableEntero tipoPrueba;
	
	public PdaSrvPruebas(int pTipoPrueba)
	{
		tipoPrueba = new VariableEntero();
		tipoPrueba.setValorEntero(pTipoPrueba);
	}
	
	public byte[] encode()
	{
		ArrayList<Byte> dest = new ArrayList<Byte>();
		tipoPrueba.encode(dest, TIPO_PRUEBA_TAG);
		byte[] destCod;
		if(dest.size() == 0)
		{
			destCod = null;
		}
		else
		{
			ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte)0xF1);  //SEQ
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
	 * Exceptions during parsing are swallowed and give false.
	 */
	public boolean decode(byte[] dest)
	{
		boolean todoOk = false;
		try {
			todoOk = decodeASN(dest);
			if(todoOk)
			{
				todoOk = comprobarNulos();
			}
		} catch (Exception e) {}
		return todoOk;
	}
	
	private boolean decodeASN(byte[] dest)
	{
		boolean todoOk = true;
		int off = 6;
		ArrayList<Integer> offset = new ArrayList<Integer>();
		offset.add(off);
		int longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);
		int offsetInicial = offset.get(0);
		// VariableEntero.decode takes this boxed copy, while tags are read from the raw array.
		Byte[] dest1 = new Byte[dest.length];
		for(int i = 0; i < dest.length; i++)
		{
			dest1[i] = dest[i];
		}
		byte tag;
		while(offset.get(0) < offsetInicial + longitudMensaje)
		{
			todoOk = true;
			tag = dest[offset.get(0)];
			offset.set(0, offset.get(0) + 1);
			if(tag == TIPO_PRUEBA_TAG)
			{
				todoOk = tipoPrueba.decode(dest1, offset);
			}
			else //No sabemos que TAG, hay un lapsus linguae en el mensaje, ignoramos por si podemos continuar
			{
				// Unknown tags are skipped and never cause failure, so a message without this tag
				// still passes if the value was set by the constructor.
				ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
			}
			if(!todoOk)
			{
				break;
			}
		}
		return todoOk;
	}

	private boolean comprobarNulos()
	{
		return tipoPrueba.getValorEntero() != Integer.MIN_VALUE;
	}
}
