/*
 * Holds a user's alias, photo, name, company and position as five string fields, and converts them
 * to and from bytes. The constructor, the setters or modificarDatos fill the fields.
 * encodeConNumeroDeMensaje then writes them under tags 0x81 to 0x85, passes them to
 * addTagAndLength with 0xB5 and adds the message number through CabeceraMensaje. decode parses
 * tagged fields from index 6 into the same objects and accepts the result only if all five are
 * non-null.
 */
package ralleNo;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableString;

import java.util.ArrayList;

import selriVik.CabeceraMensaje;
import selriVik.Conversiones;

public class SrvCliAliasConFoto {    
    /**
     * The tag values run 0x81 to 0x85 in field order. decodeASN maps each one back to its field.
     */
    private final byte ALIAS_TAG = (byte)0x81;
    private final byte FOTO_TAG = (byte)0x82;
    private final byte NOMBRE_TAG = (byte)0x83;
    private final byte EMPRESA_TAG = (byte)0x84;
    private final byte CARGO_TAG = (byte)0x85;
    private VariableString alias;
    private VariableString foto;
    private VariableString nombre;
    private VariableString empresa;
    private VariableString cargo;

    /**
     * No values are set here. decode or the setters fill the fields later.
     */
    public SrvCliAliasConFoto()
    {
        alias = new VariableString();
        foto = new VariableString();
        nombre = new VariableString();
        empresa = new VariableString();
        cargo = new VariableString();
    }

    public SrvCliAliasConFoto(String pAlias, String pFoto, String pNombre, String pEmpresa, String pCargo)
    {
        alias = new VariableString();
        foto = new VariableString();
        nombre = new VariableString();
        empresa = new VariableString();
        cargo = new VariableString();
        alias.setValorString(pAlias);
        foto.setValorString(pFoto);
        nombre.setValorString(pNombre);
        empresa.setValorString(pEmpresa);
        cargo.setValorString(pCargo);
    }

    /**
     * Each setter changes one field in place, so the next encode picks up the new value.
     */
    public void setAlias(String pAlias)
    {
        alias.setValorString(pAlias);
    }

    public String getAlias()
    {
        return alias.getValorString();
    }

    public void setFoto(String pFoto)
    {
        foto.setValorString(pFoto);
    }

    public String getFoto()
    {
        return foto.getValorString();
    }

    public void setNombre(String pNombre)
    {
        nombre.setValorString(pNombre);
    }

    public String getNombre()
    {
        return nombre.getValorString();
    }

    public void setEmpresa(String pEmpresa)
    {
        empresa.setValorString(pEmpresa);
    }

    public String getEmpresa()
    {
        return empresa.getValorString();
    }

    public void setCargo(String pCargo)
    {
        cargo.setValorString(pCargo);
    }

    public String getCargo()
    {
        return cargo.getValorString();
    }

    /**
     * Overwrites all five fields at once, the same as calling each setter in turn. Passing null
     * for one leaves that field null, and comprobarNulos would then reject a decoded copy of it.
     */
    public void modificarDatos(String pAlias, String pFoto, String pNombre, String pEmpresa, String pCargo)
    {
        alias.setValorString(pAlias);
        foto.setValorString(pFoto);
        nombre.setValorString(pNombre);
        empresa.setValorString(pEmpresa);
        cargo.setValorString(pCargo);
    }
    
    private byte[] encode()
    {
        // The append order fixes the byte layout. Decoding matches by tag, so it accepts the
        // fields in any order.
        ArrayList<Byte> dest = new ArrayList(); 
        alias.encode(dest, ALIAS_TAG);
        foto.encode(dest, FOTO_TAG);
        nombre.encode(dest, NOMBRE_TAG);
        empresa.encode(dest, EMPRESA_TAG);
        cargo.encode(dest, CARGO_TAG);
        byte[] destCod = null; 
        // Gives null when no field wrote bytes. encodeConNumeroDeMensaje passes that on to
        // CabeceraMensaje.
        if(dest.size()!=0)
        {    
            ASNPrimitivesTypesDecoder.addTagAndLength(dest, (byte)0xB5);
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
     * True only when parsing succeeds and all five strings are non-null. Any exception is caught
     * and turned into false. Fields are not reset first, so values set earlier survive for tags
     * the message lacks.
     */
    public boolean decode(byte[] dest)
    {
        boolean todoOk = false;
        try
        {
            if((todoOk = decodeASN(dest))== true)
                todoOk = comprobarNulos();
        }
        catch(Exception e){}
        return todoOk;
    }

    private boolean decodeASN(byte[] dest)
    {
        // Decoding begins at index 6. The loop then reads tags until the offset reaches the
        // position after the length plus the decoded length.
        int off = 6;
        // El offset va en una lista para que los decodificadores puedan avanzarlo
        ArrayList<Integer>offset = new ArrayList();
        offset.add(off);
        boolean todoOk = true;
        int longitudMensaje = ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);
        int offsetInicial = offset.get(0);
        // Every field here is a string and decodes from the raw array, so this boxed copy is built
        // but not read by this class's loop.
        Byte[] dest1 = new Byte[dest.length];
        for(int i=0;i<dest.length;i++)
        {
            dest1[i] = dest[i];
        }
        while((offset.get(0))<(longitudMensaje + offsetInicial))
        {
            // Each tag's result is judged on its own, and the first failure stops the loop.
            // Unknown tags are skipped with bypassTag. A zero length leaves true for
            // comprobarNulos to decide.
            todoOk = true;
            byte tag = dest[offset.get(0)];
            offset.set(0, offset.get(0)+1);
            if(tag == ALIAS_TAG)
                todoOk = alias.decode(dest, offset);
            else if(tag == FOTO_TAG)
                todoOk = foto.decode(dest, offset);
            else if(tag == NOMBRE_TAG)
                todoOk = nombre.decode(dest, offset);
            else if(tag == EMPRESA_TAG)
                todoOk = empresa.decode(dest, offset);
            else if(tag == CARGO_TAG)
                todoOk = cargo.decode(dest, offset);
            else
                ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
            if(todoOk==false)
                break;
        }
        return todoOk;
    }

    private boolean comprobarNulos()
    {
        // Every field is required, so a message without any one of them fails decode.
        return  (alias.getValorString() != null) && 
                (foto.getValorString() != null) && 
                (nombre.getValorString() != null) && 
                (empresa.getValorString() != null) && 
                (cargo.getValorString() != null);
    }
}
