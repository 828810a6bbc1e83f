package selriVik;

import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.VariableString;

import java.util.ArrayList;

/**
 *Clase que nos transforma un registro info_lista en una sola cadena con formato ASN.1 y su correspondiente paso inverso
 */

public class SrvPdaUsuarioInfoLista {
	
	/**
	 * decodeASN compares these bytes one by one, so each tag in this message must be distinct.
	 */
	private final byte ALIAS_TAG= (byte)(0x81);
	private final byte FOTO_TAG= (byte)(0x82);
	private final byte NOMBRE_TAG=(byte)(0x83);
	private final byte EMPRESA_TAG=(byte)(0x84);
	private final byte CARGO_TAG=(byte)(0x85);
			
	private VariableString alias;
	private VariableString foto;
	private VariableString nombre;
	private VariableString empresa;
	private VariableString cargo;

	/**
	 * Constructor por defecto, sin valores y cercioramos que no hay nulos
	 */
	public SrvPdaUsuarioInfoLista(){
		super();
		this.alias=new VariableString();	
		this.foto=new VariableString();	
		this.nombre=new VariableString();	
		this.empresa=new VariableString();	
		this.cargo=new VariableString();	
	}
	/**
	 * Constructor con valores que nos pasan
	 */
	public SrvPdaUsuarioInfoLista(String pAlias, String pFoto, String pNombre, String pEmpresa, String pCargo){
		super();
		this.alias=new VariableString();	
		this.foto=new VariableString();	
		this.nombre=new VariableString();	
		this.empresa=new VariableString();	
		this.cargo=new VariableString();
		this.alias.setValorString(pAlias);
		this.foto.setValorString(pFoto);
		this.nombre.setValorString(pNombre);
		this.empresa.setValorString(pEmpresa);
		this.cargo.setValorString(pCargo);
	
	}
	
	
	public void setAlias(String pAlias){
		this.alias.setValorString(pAlias);
	}
	
	public String getAlias(){
		return this.alias.getValorString();
	}
	
	public void setFoto(String pFoto){
		this.foto.setValorString(pFoto);
	}
	
	public String getFoto(){
		return this.foto.getValorString();
	}
	
	public void setNombre(String pNombre){
		this.nombre.setValorString(pNombre);
	}
	
	public String getNombre(){
		return this.nombre.getValorString();
	}
	
	public void setEmpresa(String pEmpresa){
		this.empresa.setValorString(pEmpresa);
	}
	
	public String getEmpresa(){
		return this.empresa.getValorString();
	}
	
	public void setCargo(String pCargo){
		this.cargo.setValorString(pCargo);
	}

	public String getCargo(){
		return this.cargo.getValorString();
	}
	
	public void modificarDatos(String pAlias, String pFoto, String pNombre, String pEmpresa, String pCargo){
		this.alias.setValorString(pAlias);
		this.foto.setValorString(pFoto);
		this.nombre.setValorString(pNombre);
		this.empresa.setValorString(pEmpresa);
		this.cargo.setValorString(pCargo);
	}
	
	/**
	 * Transformamos en una cadena ASN.1 los atributos de la clase, devuelve null si no hay nada que codificar
	 */
	private byte[] encode (){

		byte[] destCod;
		ArrayList<Byte> dest = new ArrayList<Byte>();                         		
		this.alias.encode(dest, ALIAS_TAG);
		this.foto.encode(dest, FOTO_TAG);
		this.nombre.encode(dest, NOMBRE_TAG);
		this.empresa.encode(dest, EMPRESA_TAG);
		this.cargo.encode(dest, CARGO_TAG);
		// Null when every field encoded to nothing. Otherwise the fields are wrapped under outer
		// tag 0x94 and their total length.
		if (dest.size()==0)
			destCod=null;
		else{
			ASNPrimitivesTypesDecoder.addTagAndLength(dest,(byte)(0x94));
			destCod=Conversiones.convertirListaArray(dest);
			dest.clear();
		}
		return destCod;       

	}
	
	/**
	 * Encode con el numero de mensaje
	 * @param numMensaje numero de mensaje que se anade a la cabecera
	 * @return el mensaje codificado con su numero de mensaje
	 */
	public byte[] encodeConNumeroDeMensaje (int numMensaje){
		return CabeceraMensaje.anadirNumMensajeAMensaje(encode(), numMensaje);                                

	}

	/**
	 * Decode que llama al verdadero metodo particular y comprueba que no haya ningun atributo de la clase a null
	 * @param dest	El mensaje codificado en ASN.1, ordenado en TLV
	 * @return True si todo va bien, false si ha fallado algo por el medio o falta algun valor
	 */
	
	public boolean decode (byte[] dest){

		// Starts false so that an exception leaves the result false. comprobarNulos runs only
		// after the parse itself succeeded.
		boolean todoOk = false;
		try{          			
			todoOk= this.decodeASN(dest);	
			if (todoOk){
				todoOk=this.comprobarNulos();
			}
		}catch(Exception e){

		}
		return todoOk ;
	}

	private boolean decodeASN (byte[] dest){
		boolean todoOk = true;

		// decodeBERLenght reads the content length starting at byte 6. The loop stops at
		// offsetInicial plus that length, even when dest holds more bytes.
		int off = 6;
		ArrayList<Integer> offset = new ArrayList<Integer>();
		offset.add(Integer.valueOf(off));

		int longitudMensaje= ASNPrimitivesTypesDecoder.decodeBERLenght(dest, offset);                                               
		int offsetInicial = offset.get(0).intValue();

		Byte[] destBytes=new Byte[dest.length];
		for (int i=0;i<dest.length;i++)
			destBytes[i]=Byte.valueOf(dest[i]);

		while (offset.get(0).intValue()<longitudMensaje+offsetInicial){
			todoOk=true;

			// Reads the tag and steps over it, so the matching decoder starts at the field's
			// length.
			byte tag = dest[offset.get(0).intValue()];
			offset.set(0,offset.get(0).intValue()+1);

			// Despite the stepped indentation, this is a flat else-if chain. The final else
			// belongs to the CARGO_TAG test and catches every unmatched tag.
			if (tag==(byte)ALIAS_TAG)
				todoOk = alias.decode(dest, offset);
			else if(tag==(byte)FOTO_TAG)
					todoOk = foto.decode(dest, offset);
				else if(tag==(byte)NOMBRE_TAG)
						todoOk = nombre.decode(dest, offset);
					else if(tag==(byte)EMPRESA_TAG)
							todoOk=empresa.decode(dest, offset);
						else if(tag==(byte)CARGO_TAG)
								todoOk=cargo.decode(dest, offset);
			else 
				ASNPrimitivesTypesDecoder.bypassTag(dest, offset);
			
			// The first failing field stops the parse, and later fields are not read.
			if (!todoOk)
				break;

		}

		return todoOk;
	}

	/**
	 * Only detects null values. A field left over from an earlier decode or set through a setter
	 * passes.
	 */
	private boolean comprobarNulos(){
		/*Se irá comprobando que no está en NULL ninguna variable. Este método
		 * sólo se llama desde decode, tras decodeASN*/
		if (this.alias.getValorString()==null)
			return false;
		if (this.foto.getValorString()==null)
			return false;
		if(this.nombre.getValorString()==null)
			return false;
		if(this.empresa.getValorString()==null)
			return false;
		if (this.cargo.getValorString()==null)
				return false;
		return true;
	}
	
}
