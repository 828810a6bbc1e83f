/*
 * Builds and parses a message that carries a user id, a room id, a conditions id and an accepted
 * flag, each as a tagged integer field. encode appends the four fields in a fixed order to a byte
 * list and wraps them with the envelope byte 0x30. encodeConNumeroDeMensaje passes that result and
 * a message number to CabeceraMensaje. decode walks the tagged fields from index 6 into the same
 * four holders, then rejects the result if any holder still reads Integer.MIN_VALUE.
 */
package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableEntero;

import java.util.ArrayList;

public class PdaSrvAceptarCondicionesDeSala 
{
    /**
     * Tag bytes for each field; decodeASN matches incoming tags against these same constants, so
     * encode and decode must keep agreeing on them.
     */
    private final byte ID_USUARIO_TAG = (byte) 0x85;
    private final byte ID_SALA_TAG = (byte) 0x80;
    private final byte ID_CONDICIONES_TAG = (byte) 0x87;
    private final byte CONDICIONES_ACEPTADAS_TAG = (byte) 0x89;
    
    private VariableEntero idUsuario = new VariableEntero();
    private VariableEntero idSala = new VariableEntero();
    private VariableEntero idCondiciones = new VariableEntero();
    private VariableEntero condicionesAceptadas = new VariableEntero();
    
    public PdaSrvAceptarCondicionesDeSala()
    {
        
    }
    
    public PdaSrvAceptarCondicionesDeSala(int pIdUsuario, int pIdSala, int pIdCondiciones, boolean pCondicionesAceptadas)
    {
        idUsuario.setValorEntero(pIdUsuario);
        idSala.setValorEntero(pIdSala);
        idCondiciones.setValorEntero(pIdCondiciones);
                
        // The flag travels as an integer: true is stored as 1 and false as 0.
        if(pCondicionesAceptadas)
        {
            condicionesAceptadas.setValorEntero(1);
        }
        else
        {
            condicionesAceptadas.setValorEntero(0);
        }
    }
    
    public int getIdUsuario()
    {
        return idUsuario.getValorEntero();
    }
    
    public int getIdSala()
    {
        return idSala.getValorEntero();
    }    
    
    public int getIdCondiciones()
    {
        return idCondiciones.getValorEntero();
    }     
    
    public boolean getCondicionesAceptadas()
    {
        // Only exactly 1 reads as true; a decoded value of 2, for example, yields false.
        return (condicionesAceptadas.getValorEntero() == 1);
    }    
    
    public byte[] encode()
    {          
        ArrayList<Byte> dest = new ArrayList<Byte>();
        byte[] destCod = null;
                
        idUsuario.encode(dest, ID_USUARIO_TAG);  
        idSala.encode(dest, ID_SALA_TAG);
        idCondiciones.encode(dest, ID_CONDICIONES_TAG);  
        condicionesAceptadas.encode(dest, CONDICIONES_ACEPTADAS_TAG);
        
        // With no field bytes the method returns null rather than an envelope that holds nothing.
        if (dest.size() == 0)
            destCod = null;
        else                
        {
            ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte) 0x30);
            destCod = Conversiones.convertirListaArray(dest);            
            dest.clear();
        }
        
        return destCod;
    }     
    
    public byte[] encodeConNumeroDeMensaje(int numMensaje)
    {
        return CabeceraMensaje.anadirNumMensajeAMensaje(encode(), numMensaje);
    }    
    
    private boolean decodeASN(byte[] dest) 
    {
        boolean todoOk = true;
        // Parsing starts at index 6, so bytes 0 to 5 are never read here.
        int of = 6;
        // A one-element list serves as a mutable cursor that the length reader and every field
        // decoder advance in place.
        ArrayList<Integer> offset = new ArrayList<Integer>();
        offset.add(of);

        int longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);
        // The cursor after the length marks the first content byte; with length 12 read and the
        // cursor at 8, the loop stops once it reaches 20.
        int offsetInicial = offset.get(0);
        // The integer decoders take a boxed Byte array, so the raw bytes are copied into one.
        Byte[] dest2 = new Byte[dest.length];

        for (int i = 0; i < dest.length; i++) 
        {
            dest2[i] = dest[i];
        }

        while (offset.get(0) < longitudMensaje + offsetInicial) {
            todoOk = true;
            byte tag = dest[offset.get(0)];
            offset.set(0, offset.get(0) + 1);

            // Each tag byte selects its holder; unrecognised tags are skipped with bypassTag
            // instead of failing the message.
            if (tag == ID_USUARIO_TAG) 
            {
                todoOk = idUsuario.decode(dest2, offset);
            }
            else if(tag == ID_SALA_TAG)
            {
                todoOk = idSala.decode(dest2, offset);
            }
            else if(tag == ID_CONDICIONES_TAG)
            {
                todoOk = idCondiciones.decode(dest2, offset);
            }            
            else if(tag == CONDICIONES_ACEPTADAS_TAG)
            {
                todoOk = condicionesAceptadas.decode(dest2, offset);
            }            
            else 
                ASNPrimitivesTypesDecoder.bypassTag(dest, offset);

            // The first field that fails to decode stops the loop, and false is returned.
            if (!todoOk) 
            {
                break;
            }
        }

        return todoOk;
    }
    
    
    public boolean decode(byte[] dest) {
        boolean todoOk = false;

        try {
            todoOk = decodeASN(dest);

            if (todoOk) {
                todoOk = comprobarNulos();
            }

        } catch (Exception e) {

        }

        return todoOk;
    }    
    
    private boolean comprobarNulos()
    {
        boolean todoOk = true;        
                
        // Integer.MIN_VALUE counts as "not set", so all four fields must have been decoded.
        if(idUsuario.getValorEntero() == Integer.MIN_VALUE || idSala.getValorEntero() == Integer.MIN_VALUE ||
           idCondiciones.getValorEntero() == Integer.MIN_VALUE || condicionesAceptadas.getValorEntero() == Integer.MIN_VALUE)
        {
            todoOk = false;
        }
        
        return todoOk;
    }      
    
}
